// Stand-in for the SegmentedControl view of com.github.RobertApikyan:SegmentedControl (not served by the registries
// here). Its segments are its child views.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnSegmentChangeListener;
import unnamed.SegmentItem;

public class SegmentedControl extends LinearLayout {

    private final List<OnSegmentChangeListener> listeners = new ArrayList<>();
    private int selected = -1;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Segments here are the child views from the layout; the library makes its segments from
        // its segments attribute or from addSegments.
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSegment(index);
                }
            });
        }
    }

    public void addOnSegmentSelectListener(OnSegmentChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * The old segment is told it lost the selection, then the new one that it has it; selecting
     * the selected segment again reports a reselection.
     */
    public void setSelectedSegment(int index) {
        int old = selected;
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        for (OnSegmentChangeListener listener : new ArrayList<>(listeners)) {
            if (old >= 0 && old != index) {
                listener.onSegmentChanged(new SegmentItem(old), false, false);
            }
            listener.onSegmentChanged(new SegmentItem(index), true, old == index);
        }
    }
}
