package com.activity.wpro.slidingmenu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.activity.defense.MaMainBaseActivity;

/**
 * The main screen with a side menu (the settings page): the layout set with setContentView is the
 * content, the one set with setBehindContentView the menu.
 */
public abstract class MainSlidingFragmentActivity extends MaMainBaseActivity {
    private SlidingMenu m_slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_slidingMenu = new SlidingMenu(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int s32LayoutId) {
        setContentView(getLayoutInflater().inflate(s32LayoutId, null));
    }

    @Override
    public void setContentView(View view) {
        m_slidingMenu.setContent(view);
        super.setContentView(m_slidingMenu);
    }

    public void setBehindContentView(int s32LayoutId) {
        m_slidingMenu.setMenu(getLayoutInflater().inflate(s32LayoutId, null));
    }

    public SlidingMenu getSlidingMenu() {
        return m_slidingMenu;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open menu first
        if (keyCode == KeyEvent.KEYCODE_BACK && m_slidingMenu.isMenuShowing()) {
            m_slidingMenu.showContent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
