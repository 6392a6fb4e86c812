package com.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sdspyalarmv2.R;

/**
 * Shown while the talk key is held. It takes neither touch nor focus, so the key keeps getting
 * the press and its release.
 */
public class TalkBackDialog extends Dialog {

    public TalkBackDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_talkback);
        TextView tvTalkback = (TextView) findViewById(R.id.tv_talkback);
        tvTalkback.setText(R.string.video_talkback_speaking);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
