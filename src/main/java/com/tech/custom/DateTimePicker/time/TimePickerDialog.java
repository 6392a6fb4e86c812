package com.tech.custom.DateTimePicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.widget.TimePicker;

/**
 * Time picker dialog: OK (or, with close-on-single-tap, picking a minute) gives the hour (0-23)
 * and minute to the listener.
 */
public class TimePickerDialog extends DialogFragment {
    private OnTimeSetListener m_onTimeSetListener;
    private int m_s32Hour;
    private int m_s32Minute;
    private boolean m_bIs24HourMode;
    private boolean m_bIsVibrate = true;
    private boolean m_bIsCloseOnSingleTapMinute;
    private RadialPickerLayout m_pickerLayout;

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int s32Hour, int s32Minute,
                                               boolean bIs24HourMode, boolean bIsVibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.m_onTimeSetListener = listener;
        dialog.m_s32Hour = s32Hour;
        dialog.m_s32Minute = s32Minute;
        dialog.m_bIs24HourMode = bIs24HourMode;
        dialog.m_bIsVibrate = bIsVibrate;
        return dialog;
    }

    public void setVibrate(boolean bIsVibrate) {
        m_bIsVibrate = bIsVibrate;
    }

    public void setCloseOnSingleTapMinute(boolean bIsClose) {
        m_bIsCloseOnSingleTapMinute = bIsClose;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        m_pickerLayout = new RadialPickerLayout(getActivity(), m_s32Hour, m_s32Minute, m_bIs24HourMode);
        m_pickerLayout.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                boolean bIsMinute = minute != m_s32Minute;
                m_s32Hour = hourOfDay;
                m_s32Minute = minute;
                if (m_bIsVibrate) {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                if (m_bIsCloseOnSingleTapMinute && bIsMinute) {
                    onTimeSet();
                    dismiss();
                }
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setView(m_pickerLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_s32Hour = m_pickerLayout.getHours();
                        m_s32Minute = m_pickerLayout.getMinutes();
                        onTimeSet();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void onTimeSet() {
        if (m_onTimeSetListener != null) {
            m_onTimeSetListener.onTimeSet(m_pickerLayout, m_s32Hour, m_s32Minute);
        }
    }
}
