// Stand-in for Bigkoo Android-PickerView's OnOptionsSelectListener (not served by Maven Central). The app
// imports the picker types from package unnamed, so the stand-ins live here and the callers stay as written.
package unnamed;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
