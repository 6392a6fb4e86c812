package com.view.calendarview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.Spinner;

import com.sdspyalarmv2.R;
import com.view.calendarview.doim.CustomDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a day, and a channel when the device has more than one. OK hands both to the listener
 * (channel 0-based); cancel just closes.
 */
public class CalendarDialog extends Dialog {
    private final int m_s32Chs;
    private CustomDate m_customDate = new CustomDate();
    private Spinner m_spinnerCh;
    private onCallBackListener m_onCallBackListener;

    public interface onCallBackListener {
        void onPositiveButton(CustomDate date, int s32Ch);
    }

    public CalendarDialog(Context context, int s32Chs) {
        super(context, R.style.BaseDialogStyle);
        m_s32Chs = s32Chs;
    }

    public void setOnCallBackListener(onCallBackListener listener) {
        m_onCallBackListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar);

        CalendarView calendarView = (CalendarView) findViewById(R.id.cv_calendar);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                m_customDate = new CustomDate(year, month + 1, dayOfMonth);
            }
        });

        // Channels are offered only when there are two or more, shown 1-based
        m_spinnerCh = (Spinner) findViewById(R.id.spinner_ch);
        if (m_s32Chs > 1) {
            List<String> listCh = new ArrayList<String>();
            for (int i = 0; i < m_s32Chs; i++) {
                listCh.add("CH" + (i + 1));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item, listCh);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_spinnerCh.setAdapter(adapter);
        } else {
            m_spinnerCh.setVisibility(View.GONE);
        }

        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int s32Ch = m_s32Chs > 1 ? m_spinnerCh.getSelectedItemPosition() : 0;
                if (m_onCallBackListener != null) {
                    m_onCallBackListener.onPositiveButton(m_customDate, s32Ch);
                }
                dismiss();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
