// Stand-in for Bigkoo Android-PickerView's TimePickerBuilder (not served by Maven Central), with the builder
// calls the app makes, under the names it calls them (setDialogMode, setRangeDate).
package unnamed;

import android.content.Context;

import java.util.Calendar;

public class TimePickerBuilder {
    final Context context;
    final OnTimeSelectListener timeSelectListener;
    OnTimeSelectChangeListener timeSelectChangeListener;
    boolean[] type = new boolean[]{true, true, true, false, false, false};
    boolean dialogMode;
    Calendar date;
    Calendar startDate;
    Calendar endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        this.timeSelectChangeListener = listener;
        return this;
    }

    /**
     * Which wheels show: year, month, day, hours, minutes, seconds.
     */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /**
     * The library's builder names this method isDialog.
     */
    public TimePickerBuilder setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /**
     * The library spells this method setRangDate.
     */
    public TimePickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
