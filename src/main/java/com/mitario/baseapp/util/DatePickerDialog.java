package com.mitario.baseapp.util;

import android.app.Activity;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Lets the user pick a date, starting from the given calendar's date, and hands the picked date
 * back with the id the caller gave.
 */
public class DatePickerDialog {

    /** Receives the picked date (time of day kept from the start calendar) and the caller's id. */
    public interface SetDateTimeInterface {
        void dateTimeSet(GregorianCalendar date, int id);
    }

    public static void showDialog(Activity activity, final int id, final GregorianCalendar start,
                                  final SetDateTimeInterface setDateTimeInterface) {
        new android.app.DatePickerDialog(activity, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                GregorianCalendar date = (GregorianCalendar) start.clone();
                date.set(year, month, dayOfMonth);
                if (setDateTimeInterface != null) {
                    setDateTimeInterface.dateTimeSet(date, id);
                }
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
    }
}
