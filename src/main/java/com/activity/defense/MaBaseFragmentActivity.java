package com.activity.defense;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sdspyalarmv2.R;

/**
 * Base of the screens that hold support fragments: the shared title bar (ib_left back button, tv_title title).
 */
public class MaBaseFragmentActivity extends FragmentActivity {

    /**
     * 设置返回按钮: the title bar's left button closes the screen
     */
    protected void setBackButton() {
        View vBack = findViewById(R.id.ib_left);
        if (vBack != null) {
            vBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The title also goes to the title bar's text view.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before setContentView there is no title bar yet (and no window content to make)
        if (getWindow().peekDecorView() == null) {
            return;
        }
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }
}
