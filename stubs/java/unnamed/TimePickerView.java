// Stand-in for Bigkoo Android-PickerView's TimePickerView (not served by Maven Central): one NumberPicker
// wheel per field chosen by setType, kept inside the range date; confirm reads the wheels and hands the date to
// OnTimeSelectListener.
package unnamed;

import android.widget.NumberPicker;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener timeSelectListener;
    private final OnTimeSelectChangeListener timeSelectChangeListener;
    private final Calendar current = Calendar.getInstance();
    private final Calendar startDate;
    private final Calendar endDate;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    TimePickerView(TimePickerBuilder builder) {
        super(builder.context, builder.dialogMode);
        timeSelectListener = builder.timeSelectListener;
        timeSelectChangeListener = builder.timeSelectChangeListener;
        startDate = builder.startDate;
        endDate = builder.endDate;
        if (builder.date != null) {
            current.setTimeInMillis(builder.date.getTimeInMillis());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < builder.type.length && builder.type[i]) {
                final int field = FIELDS[i];
                wheels[i] = addWheel();
                wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        setField(field, newVal);
                        updateWheels();
                        if (timeSelectChangeListener != null) {
                            timeSelectChangeListener.onTimeSelectChanged(current.getTime());
                        }
                    }
                });
            }
        }
        updateWheels();
    }

    private void setField(int field, int value) {
        int day = current.get(Calendar.DAY_OF_MONTH);
        if (field == Calendar.DAY_OF_MONTH) {
            current.set(field, value);
            return;
        }
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.set(field, field == Calendar.MONTH ? value - 1 : value);
        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private void updateWheels() {
        if (startDate != null && current.before(startDate)) {
            current.setTimeInMillis(startDate.getTimeInMillis());
        }
        if (endDate != null && current.after(endDate)) {
            current.setTimeInMillis(endDate.getTimeInMillis());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] == null) {
                continue;
            }
            int value = current.get(FIELDS[i]);
            int min = 0;
            int max = 59;
            switch (FIELDS[i]) {
                case Calendar.YEAR:
                    min = startDate != null ? startDate.get(Calendar.YEAR) : 1900;
                    max = endDate != null ? endDate.get(Calendar.YEAR) : 2100;
                    break;
                // Month and day always span the whole year and month here; the library narrows
                // them in the range's first and last year, while here a value outside the range
                // snaps back to its limit.
                case Calendar.MONTH:
                    min = 1;
                    max = 12;
                    value++;
                    break;
                case Calendar.DAY_OF_MONTH:
                    min = 1;
                    max = current.getActualMaximum(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.HOUR_OF_DAY:
                    max = 23;
                    break;
            }
            wheels[i].setMinValue(min);
            wheels[i].setMaxValue(max);
            wheels[i].setValue(value);
        }
    }

    @Override
    protected void returnData() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                setField(FIELDS[i], wheels[i].getValue());
            }
        }
        updateWheels();
        if (timeSelectListener != null) {
            // The date keeps the milliseconds of the starting time; the library parses the wheels'
            // text back into a date, so its milliseconds are zero.
            timeSelectListener.onTimeSelect(current.getTime(), clickView);
        }
    }
}
