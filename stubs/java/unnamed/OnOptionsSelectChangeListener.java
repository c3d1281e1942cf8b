// Stand-in for Bigkoo Android-PickerView's OnOptionsSelectChangeListener (not served by Maven Central). The
// app imports the picker types from package unnamed, so the stand-ins live here and the callers stay as written.
package unnamed;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
