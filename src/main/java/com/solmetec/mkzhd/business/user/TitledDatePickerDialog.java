/*
 * Date picker dialog whose title stays fixed: setDialogTitle stores the title, and onDateChanged
 * sets it again after the base class handles each date change.
 */
package com.solmetec.mkzhd.business.user;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class TitledDatePickerDialog extends DatePickerDialog {
    
    /**
     * Null until setDialogTitle is called, so before that onDateChanged passes null to setTitle.
     */
    private CharSequence title;

    public TitledDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public void setDialogTitle(CharSequence title) {
        this.title = title;
        setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        setTitle(title);
    }
}
