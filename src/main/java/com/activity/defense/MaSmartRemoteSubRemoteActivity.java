/*
 * Wireless-remote screen for one remote channel: one fragment container switches between a learn
 * view and a cloud view, and two buttons open the task and rule screens for the channel. The host
 * and channel ids come from the launching intent. They are handed to whichever fragment is shown
 * and to each launched screen, along with the index of the current view as SUB_DEV_TYPE.
 * selectFragment keeps the index, the button colours and the shown fragment in step. onCreate
 * seeds the index with -1 so that the first call to show the learn view is not skipped.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quarevex.MaSmartRemoteCloudFragment;
import com.quarevex.MaSmartRemoteLearnFragment;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;

//无线遥控
public class MaSmartRemoteSubRemoteActivity extends MaBaseFragmentActivity {

    private String m_strDevId;                          //主机设备id
    private String m_strSubDevId;                       //遥控器通道id
    private Button m_btnLearn;                          //学习按钮
    private Button m_btnCloud;                          //云遥按钮
    /**
     * Each fragment is created on its first selection and reused, so switching back shows the same
     * instance.
     */
    private MaSmartRemoteLearnFragment m_smartRemoteLearnFragment;
    private MaSmartRemoteCloudFragment m_smartRemoteCloudFragment;
    /**
     * Holds 0 for learn, 1 for cloud and -1 before the first selection.
     */
    private int m_s32SelectFragment;
    private final int SELECT_FRAGMENT_LEARN = 0;        //选中学习
    private final int SELECT_FRAGMENT_CLOUD = 1;        //选中云遥

    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.btn_learn: //学习
                {
                    selectFragment(SELECT_FRAGMENT_LEARN);
                }
                break;
                case R.id.btn_cloud: //云遥
                {
                    selectFragment(SELECT_FRAGMENT_CLOUD);
                }
                break;
                case R.id.btn_task: //事件
                {
                    Intent intent = new Intent(MaSmartRemoteSubRemoteActivity.this, MaSmartRemoteSubRemoteKeyTaskActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("SUB_DEV_ID", m_strSubDevId);
                    // Sends the index of the view shown at tap time; for example, it is 1 after
                    // the cloud button was tapped.
                    intent.putExtra("SUB_DEV_TYPE", m_s32SelectFragment);
                    startActivity(intent);
                }
                break;
                case R.id.btn_rule: //规则
                {
                    Intent intent = new Intent(MaSmartRemoteSubRemoteActivity.this, MaSmartRemoteSubRemoteKeyRuleActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("SUB_DEV_ID", m_strSubDevId);
                    intent.putExtra("SUB_DEV_TYPE", m_s32SelectFragment);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_remote);

        setBackButton();
        setTitle(R.string.wireless_remote);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");

        // The learn and cloud buttons are kept because selectFragment recolours them; the task and
        // rule buttons need only their listener.
        m_btnLearn = ButtonUtil.setButtonListener(this, R.id.btn_learn, m_onClickListener);
        m_btnCloud = ButtonUtil.setButtonListener(this, R.id.btn_cloud, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_task, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_rule, m_onClickListener);

        m_s32SelectFragment = -1;
        selectFragment(SELECT_FRAGMENT_LEARN);
    }

    // fragment切换
    private void selectFragment(int s32Type)
    {
        // Any value other than the two constants does nothing.
        switch (s32Type)
        {
            case SELECT_FRAGMENT_LEARN: //学习
            {
                // Selecting the view already shown returns at once, so tapping the active button
                // repeats no transaction.
                if (m_s32SelectFragment == SELECT_FRAGMENT_LEARN)
                {
                    return;
                }
                if (m_smartRemoteLearnFragment == null)
                {
                    m_smartRemoteLearnFragment = new MaSmartRemoteLearnFragment();
                }
                // The ids are set again on every switch, before the fragment is placed in the
                // container.
                m_smartRemoteLearnFragment.setDevId(m_strDevId);
                m_smartRemoteLearnFragment.setSubDevId(m_strSubDevId);
                // replace removes whatever the container held; commitAllowingStateLoss lets the
                // switch run even after the state was saved, though that change may then be lost
                // on restore.
                getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment, m_smartRemoteLearnFragment).commitAllowingStateLoss();
                m_btnLearn.setBackgroundResource(R.color.theme);
                m_btnCloud.setBackgroundResource(R.color.actionsheet_gray);
                // Recorded only after the swap, so the early return above compares against what is
                // really shown.
                m_s32SelectFragment = SELECT_FRAGMENT_LEARN;
            }
            break;
            case SELECT_FRAGMENT_CLOUD: //云遥
            {
                if (m_s32SelectFragment == SELECT_FRAGMENT_CLOUD)
                {
                    return;
                }
                if (m_smartRemoteCloudFragment == null)
                {
                    m_smartRemoteCloudFragment = new MaSmartRemoteCloudFragment();
                }
                m_smartRemoteCloudFragment.setDevId(m_strDevId);
                m_smartRemoteCloudFragment.setSubDevId(m_strSubDevId);
                // Same swap as the learn branch, with the button colours reversed below.
                getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment, m_smartRemoteCloudFragment).commitAllowingStateLoss();
                m_btnLearn.setBackgroundResource(R.color.actionsheet_gray);
                m_btnCloud.setBackgroundResource(R.color.theme);
                m_s32SelectFragment = SELECT_FRAGMENT_CLOUD;
            }
            break;
            default:
                break;
        }
    }

}
