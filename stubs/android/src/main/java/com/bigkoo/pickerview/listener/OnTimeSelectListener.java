// Stand-in for Android-PickerView (com.bigkoo.pickerview): OnTimeSelectListener, told the confirmed date.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Called once the user confirms a date; v is the confirm button that was clicked. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
