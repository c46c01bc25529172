// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener), which no registry serves: gets the
// positions picked in an OptionsPickerView (one level is used: the later two are 0).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
