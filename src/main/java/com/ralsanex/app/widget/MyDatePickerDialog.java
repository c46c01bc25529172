package com.ralsanex.app.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * A date picker dialog that reports the chosen date to its OnDateSetListener (month is 0-based).
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public MyDatePickerDialog(Context context, final OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, (view, y, m, d) -> listener.onDateSet(view, y, m, d), year, monthOfYear, dayOfMonth);
    }

    /**
     * The picker, e.g. to set its minimum date before showing.
     */
    public DatePicker getDatePickerStart() {
        return getDatePicker();
    }
}
