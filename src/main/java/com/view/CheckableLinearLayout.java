package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of a single-choice device list: icon, alias over id, and a check box that follows the
 * checked state a ListView in choice mode sets on its rows.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private ImageView m_ivIcon;
    private TextView m_tvAlias;
    private TextView m_tvId;
    private CheckBox m_cbCheck;

    public CheckableLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int s32Pad = (int) (8 * getResources().getDisplayMetrics().density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(s32Pad, s32Pad, s32Pad, s32Pad);

        m_ivIcon = new ImageView(context);
        addView(m_ivIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout llText = new LinearLayout(context);
        llText.setOrientation(VERTICAL);
        llText.setPadding(s32Pad, 0, s32Pad, 0);
        m_tvAlias = new TextView(context);
        m_tvId = new TextView(context);
        llText.addView(m_tvAlias);
        llText.addView(m_tvId);
        addView(llText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // The row handles the touch; the box only shows the state
        m_cbCheck = new CheckBox(context);
        m_cbCheck.setClickable(false);
        m_cbCheck.setFocusable(false);
        addView(m_cbCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImageResource(int s32ResId) {
        m_ivIcon.setImageResource(s32ResId);
    }

    public void setBindDevAlias(String strAlias) {
        m_tvAlias.setText(strAlias);
    }

    public void setBindDevId(String strDevId) {
        m_tvId.setText(strDevId);
        m_tvId.setVisibility(View.VISIBLE);
    }

    public void setBindDevIdGone() {
        m_tvId.setVisibility(View.GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        m_cbCheck.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return m_cbCheck.isChecked();
    }

    @Override
    public void toggle() {
        m_cbCheck.toggle();
    }
}
