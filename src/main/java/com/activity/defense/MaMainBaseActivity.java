/*
 * Base of the main screens. In onCreate it loads the signed-in account, user type, area, custom id
 * and request mark, and exposes them through getters; subclasses see these values only after
 * calling super.onCreate. The back key sends the task to the background instead of closing the
 * screen, and finish plays a zoom animation.
 */
package com.activity.defense;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.MaApplication;
import com.sdspyalarmv2.R;
import com.util.SharedPreferencesUtil;

/**
 * @ingroup ActivityDefense
 * @fn MaMainBaseActivity
 * @brief 主界面基础接口
 * @class MaMainBaseActivity
 */
public abstract class MaMainBaseActivity extends MaBaseFragmentActivity {
    protected int m_s32UserType;
    protected int m_s32ReqMarkMain;
    protected String m_strAccount;
    protected int m_s32AreaId;
    protected int m_s32LoginCustomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        m_strAccount = MaApplication.getAccount();
        m_s32UserType = SharedPreferencesUtil.getUserType();
        m_s32AreaId = SharedPreferencesUtil.getAreaId();
        m_s32LoginCustomId = SharedPreferencesUtil.getLoginCustomId();
        // 用户类型8使用子标记，其他使用主标记
        m_s32ReqMarkMain = (m_s32UserType == 8) ? SharedPreferencesUtil
                .getMarkSub() : SharedPreferencesUtil.getMarkMain();
    }

    // /*
    // ** 描述: Activity 按键监听
    // **
    // ** 参数: keyCode:键盘值 ，event:KeyEvent
    // ** 返回: 是否消费KeyEvent
    // ** 备注:无
    // */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键返回到桌面，不退出activity
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            moveTaskToBack(false);
            return true;
        }
        return false;
    }

    // /*
    // ** 描述:关闭当前Activity，并设置退出动画
    // **
    // ** 参数:无
    // ** 返回:无
    // ** 备注:无
    // */
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so the zoom animation replaces the default exit transition.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    // /*
    // ** 描述: 获取用户类型
    // **
    // ** 参数: 无
    // ** 返回: m_s32UserType 用户类别
    // ** 备注:无
    // */
    public int getUserType() {
        return m_s32UserType;
    }

    public int getReqMarkMain() {
        return m_s32ReqMarkMain;
    }

    public String getAccount() {
        return m_strAccount;
    }

    public int getAreaId() {
        return m_s32AreaId;
    }

    public int getLoginCustomId() {
        return m_s32LoginCustomId;
    }

}
