// Stand-in for Bigkoo Android-PickerView's OptionsPickerView (not served by Maven Central): one NumberPicker
// wheel over the first-level options (IPickerViewData text, else toString), shown at the bottom of the
// activity; confirm hands the chosen index to OnOptionsSelectListener.
package unnamed;

import android.widget.NumberPicker;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener optionsSelectListener;
    private final NumberPicker wheel;

    OptionsPickerView(OptionsPickerBuilder builder) {
        super(builder.context, false);
        optionsSelectListener = builder.optionsSelectListener;
        final OnOptionsSelectChangeListener changeListener = builder.optionsSelectChangeListener;
        wheel = addWheel();
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (changeListener != null) {
                    changeListener.onOptionsSelectChanged(newVal, 0, 0);
                }
            }
        });
    }

    /**
     * Takes only one list; the library also takes second and third lists for linked wheels.
     */
    public void setPicker(List<T> optionsItems) {
        String[] labels = new String[optionsItems.size()];
        for (int i = 0; i < labels.length; i++) {
            T item = optionsItems.get(i);
            // The library's wheel also shows Integer items below 10 with a leading zero.
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(0);
    }

    @Override
    protected void returnData() {
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, clickView);
        }
    }
}
