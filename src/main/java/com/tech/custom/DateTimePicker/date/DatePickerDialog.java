package com.tech.custom.DateTimePicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog: OK (or, with close-on-single-tap, picking a day) gives the date to the
 * listener. The month is 0-based, as in Calendar.
 */
public class DatePickerDialog extends DialogFragment {
    private OnDateSetListener m_onDateSetListener;
    private int m_s32Year;
    private int m_s32Month;
    private int m_s32Day;
    private boolean m_bIsVibrate = true;
    private boolean m_bIsCloseOnSingleTapDay;
    private int m_s32MinYear = 1900;
    private int m_s32MaxYear = 2100;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int month, int day);
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int s32Year, int s32Month,
                                               int s32Day, boolean bIsVibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.m_onDateSetListener = listener;
        dialog.m_s32Year = s32Year;
        dialog.m_s32Month = s32Month;
        dialog.m_s32Day = s32Day;
        dialog.m_bIsVibrate = bIsVibrate;
        return dialog;
    }

    public void setVibrate(boolean bIsVibrate) {
        m_bIsVibrate = bIsVibrate;
    }

    public void setCloseOnSingleTapDay(boolean bIsClose) {
        m_bIsCloseOnSingleTapDay = bIsClose;
    }

    /**
     * The years offered, both included
     */
    public void setYearRange(int s32MinYear, int s32MaxYear) {
        if (s32MaxYear < s32MinYear) {
            throw new IllegalArgumentException("Year end must be larger than year start");
        }
        m_s32MinYear = s32MinYear;
        m_s32MaxYear = s32MaxYear;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker datePicker = new DatePicker(getActivity());
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(m_s32MinYear, Calendar.JANUARY, 1);
        datePicker.setMinDate(calendar.getTimeInMillis());
        calendar.set(m_s32MaxYear, Calendar.DECEMBER, 31);
        datePicker.setMaxDate(calendar.getTimeInMillis());
        datePicker.init(m_s32Year, m_s32Month, m_s32Day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                m_s32Year = year;
                m_s32Month = monthOfYear;
                m_s32Day = dayOfMonth;
                if (m_bIsVibrate) {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                if (m_bIsCloseOnSingleTapDay) {
                    onDateSet();
                    dismiss();
                }
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        datePicker.clearFocus();
                        m_s32Year = datePicker.getYear();
                        m_s32Month = datePicker.getMonth();
                        m_s32Day = datePicker.getDayOfMonth();
                        onDateSet();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void onDateSet() {
        if (m_onDateSetListener != null) {
            m_onDateSetListener.onDateSet(this, m_s32Year, m_s32Month, m_s32Day);
        }
    }
}
