package com.activity.wpro.slidingmenu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.activity.defense.MaBaseFragmentActivity;

import java.util.HashMap;

/**
 * A device screen with a side menu listing the devices (WpDevListFragment): the layout set with
 * setContentView is the content, the one set with setBehindContentView the menu. Picking a device
 * in the menu hands its data to updateDevData.
 */
public abstract class SlidingFragmentActivity extends MaBaseFragmentActivity {
    /**
     * Which devices the menu lists: 1 the alarm hosts, 0 the video devices
     */
    public int ACTIVITY_TYPE;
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

    public void toggle() {
        m_slidingMenu.toggle();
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

    /**
     * Id of the device the screen shows
     */
    public abstract String getDevId();

    /**
     * Takes the shown device's data from the menu's list once the menu exists
     */
    public abstract void initDevDate();

    /**
     * Shows another device, picked in the menu
     */
    public abstract void updateDevData(HashMap<String, Object> mapDevData);
}
