// Stand-in for Bigkoo Android-PickerView's OnTimeSelectListener (not served by Maven Central). The app
// imports the picker types from package unnamed, so the stand-ins live here and the callers stay as written.
package unnamed;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
