// Stand-in for Bigkoo Android-PickerView's com.contrarywind.interfaces.IPickerViewData (the library is not
// served by Maven Central): an option item that gives the text its wheel shows.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
