package com.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdspyalarmv2.R;

/**
 * Wait dialog: a spinning progress bar with an optional line of text below it.
 */
public class LoadingDialog extends Dialog {
    private ProgressBar m_pbLoading;
    private TextView m_tvText;
    private String m_strText;

    public LoadingDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        m_pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        m_pbLoading.setIndeterminate(true);
        m_tvText = (TextView) findViewById(R.id.tv_loading);
        updateText();
    }

    /**
     * Sets the text under the progress bar; null or empty hides it.
     */
    public void setText(String strText) {
        m_strText = strText;
        updateText();
    }

    private void updateText() {
        if (m_tvText == null) {
            return;
        }
        if (TextUtils.isEmpty(m_strText)) {
            m_tvText.setVisibility(View.GONE);
        } else {
            m_tvText.setText(m_strText);
            m_tvText.setVisibility(View.VISIBLE);
        }
    }
}
