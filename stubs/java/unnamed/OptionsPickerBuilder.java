// Stand-in for Bigkoo Android-PickerView's OptionsPickerBuilder (not served by Maven Central), with the
// builder calls the app makes, under the names it calls them (setSelectChangeListener).
package unnamed;

import android.content.Context;

public class OptionsPickerBuilder {
    final Context context;
    final OnOptionsSelectListener optionsSelectListener;
    OnOptionsSelectChangeListener optionsSelectChangeListener;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.optionsSelectListener = listener;
    }

    /**
     * The library names this method setOptionsSelectChangeListener.
     */
    public OptionsPickerBuilder setSelectChangeListener(OnOptionsSelectChangeListener listener) {
        this.optionsSelectChangeListener = listener;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<T>(this);
    }
}
