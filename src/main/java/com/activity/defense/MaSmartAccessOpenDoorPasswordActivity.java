/*
 * Issues a temporary door-opening password for one access unit and shows it with its validity
 * period. onCreate reads the AccessInfo from the Intent, wires the apply button and a right-hand
 * "记录" button, and decides once whether server times are UTC by comparing the stored server
 * version with 1002. Pressing apply sends a request with the unit's id. m_handler then shows the
 * password and its period when ret is 0, and a tip for -1, -2 or any other code. The record button
 * opens MaSmartAccessPasswordApplyRecordActivity with the same AccessInfo.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.AccessUtil;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 门禁主机：临时密码开门界面
 */
public class MaSmartAccessOpenDoorPasswordActivity extends MaBaseActivity {
    private AccessInfo m_accessInfo;
    private LoadingDialog m_dialogWait;
    /**
     * True when the stored server version is above 1002 (1003, for example). In that case begin
     * and end times pass through DateUtil.utc2Local; at 1002 or below they are shown as received.
     */
    private boolean m_bIsUtcDate;
    private TextView m_tvPassword;
    private TextView m_tvExplain;

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right: {
                    Bundle bundle = new Bundle();
                    // Passed under the same key that the record screen reads in its onCreate.
                    bundle.putSerializable("IT_DATA_KEY", m_accessInfo);
                    Intent intent = new Intent(MaSmartAccessOpenDoorPasswordActivity.this, MaSmartAccessPasswordApplyRecordActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
                case R.id.btn_apply_password: {
                    // Uses the unit's id, not its unitId; the dialog is closed by m_handler once a
                    // usable reply arrives.
                    AccessUtil.getSingleton().reqMakeTemporaryPassword(m_handler, m_accessInfo.id);
                    m_dialogWait.show();
                }
                break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String strResult = (String) message.obj;
            LogUtil.d("handleMessage result:" + strResult);
            // The dialog is dismissed only after this check, so a reply with another what or with
            // empty text leaves it showing.
            if (message.what != 4661 || TextUtils.isEmpty(strResult)) {
                return false;
            }
            m_dialogWait.dismiss();
            try {
                JSONObject jResult = new JSONObject(strResult);
                // ret, pwd, beginTime and endTime are all read from this "response" object.
                JSONObject jsonResult = jResult.getJSONObject("response");
                switch (jsonResult.getInt("ret")) {
                    case 0: {//成功
                        String pwd = jsonResult.getString("pwd");
                        // An empty pwd keeps whatever password text is already on screen.
                        if (!TextUtils.isEmpty(pwd)) {
                            m_tvPassword.setText(pwd);
                        }
                        String strUtcBeginTime = jsonResult.getString("beginTime");
                        String strUtcEndTime = jsonResult.getString("endTime");
                        // For example, with server version 1003 both times are converted to local
                        // time; with 1002 the raw strings are joined into the explanation.
                        String strLocalBeginTime = m_bIsUtcDate ? DateUtil.utc2Local(strUtcBeginTime) : strUtcBeginTime;
                        String strLocalEndTime = m_bIsUtcDate ? DateUtil.utc2Local(strUtcEndTime) : strUtcEndTime;
                        StringBuilder sbExplain = new StringBuilder();
                        sbExplain.append("有效期: ").append(strLocalBeginTime).append("至").append(strLocalEndTime);
                        m_tvExplain.setText(sbExplain.toString());
                        break;
                    }
                    case -1: {//没有权限
                        ToastUtil.showTips("您没有开门权限");
                        break;
                    }
                    case -2: {//当天申请密码过多
                        ToastUtil.showTips("当天申请密码过多，请使用后或者隔天再申请");
                        break;
                    }
                    default: {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        break;
                    }
                }
            } catch (Exception e) {
                // A missing beginTime or endTime throws after the password was already set, so the
                // new password can appear next to the previous explanation.
                e.printStackTrace();
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_access_open_door_password);
        setBackButton();
        setTitle(R.string.access_password_opening);
        m_dialogWait = new LoadingDialog(this);

        Intent intent = getIntent();
        m_accessInfo = (AccessInfo) intent.getSerializableExtra("IT_DATA_KEY");

        ButtonUtil.setButtonListener(this, R.id.btn_apply_password, m_onClickListener);
        Button btn = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btn.setText("记录");
        btn.setVisibility(View.VISIBLE);

        m_tvPassword = (TextView) findViewById(R.id.tv_password);
        m_tvExplain = (TextView) findViewById(R.id.tv_explain);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        // Falls back to the id when the name is empty or is the literal text "null".
        tvName.setText(TextUtils.isEmpty(m_accessInfo.name) || "null".equals(m_accessInfo.name) ? m_accessInfo.id : m_accessInfo.name);

        // Read once at creation; m_handler uses it for every later reply.
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
    }

    @Override
    public void onDestroy() {
        // Dismissed here so that a dialog still waiting on a reply does not outlive the activity.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }
}
