// Stand-in for Bigkoo Android-PickerView's OnTimeSelectChangeListener (not served by Maven Central). The app
// imports the picker types from package unnamed, so the stand-ins live here and the callers stay as written.
package unnamed;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
