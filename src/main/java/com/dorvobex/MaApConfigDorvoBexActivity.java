/*
 * Collects a Wi-Fi name and password, checks them, and then posts them as JSON over HTTP to the
 * device on a background thread, but only while the phone is joined to a network whose name starts
 * with the device prefix. DevConnectThread builds the nested PostBody, sends it and reports the
 * outcome as a message to DevWifiConfigHandler. That handler re-enables the button, dismisses the
 * loading dialog and shows a toast, and on success it also closes the screen. m_bIsSetWifi is
 * shared between the worker and the activity and decides whether a failure message is still sent.
 */
package com.dorvobex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.google.gson.Gson;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.NetworkManager;
import com.view.LoadingDialog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class MaApConfigDorvoBexActivity extends MaBaseActivity {
    private EditText m_etSsid;
    private EditText m_etPsw;
    private TextView m_tvPlayButtonTips;
    private Button m_btnConfig;

    private DevWifiConfigHandler m_devWifiConfigHandler;
    private NetworkManager m_networkManager;
    private LoadingDialog m_loadingDialog;

    /**
     * Set by the worker once the device reports success; while it is true, the worker sends no
     * failure message.
     */
    private boolean m_bIsSetWifi;
    /**
     * Message codes the worker posts to DevWifiConfigHandler; they only need to differ from each
     * other inside that handler.
     */
    private static final int SET_WIFI_SUCCESS = 555;
    private static final int SET_WIFI_FAILED = 666;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_config_en_zhi);
        setBackButton();
        setTitle(R.string.ap_config_dorvobex);

        m_etSsid = (EditText) findViewById(R.id.et_ssid);
        m_etPsw = (EditText) findViewById(R.id.et_psd);
        m_tvPlayButtonTips = (TextView) findViewById(R.id.tv_prompt);
        m_btnConfig = (Button) findViewById(R.id.btn_play_voice);

        // Touching either field clears the last validation tip; returning false lets the EditText
        // still take focus and open the keyboard.
        m_etPsw.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_tvPlayButtonTips.setText("");
                return false;
            }
        });

        m_etSsid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_tvPlayButtonTips.setText("");
                return false;
            }
        });

        m_btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard from whichever view holds focus before the result is
                // shown.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                String ssid = m_etSsid.getText().toString();
                String psd = m_etPsw.getText().toString();
                // Validation stops at the first failing rule: empty name, then empty password,
                // then either one longer than 24 characters. For example, a valid name with a
                // 25-character password shows only the length tip.
                if (TextUtils.isEmpty(ssid)) {
                    m_tvPlayButtonTips.setText(R.string.sound_recognition_ssid_empty);
                } else if (TextUtils.isEmpty(psd)) {
                    m_tvPlayButtonTips.setText(R.string.setting_wifi_password_empty);
                } else if (ssid.length() > 24 || psd.length() > 24) {
                    m_tvPlayButtonTips.setText(R.string.sound_recognition_psd_and_ssid_length);
                } else {
                    //判断当前wifi是否是设备热点
                    String currentSSID = m_networkManager.getCurrentSSID();
                    // The request is only sent while the phone is on the device's own hotspot; on
                    // any other network only a toast is shown.
                    if (currentSSID.startsWith("IPC-")) {
                        // The button stays disabled and the dialog stays visible until the handler
                        // gets a success or failure message, so a second request cannot start
                        // meanwhile.
                        m_btnConfig.setEnabled(false);
                        m_loadingDialog.show();
                        new Thread(new DevConnectThread()).start();
                    } else
                        ToastUtil.showTips(R.string.ap_config_dorvobex_change_device);
                }
            }
        });

        // Created after the click listener is set, which works because the listener reads it only
        // on a click, after onCreate has returned.
        m_devWifiConfigHandler = new DevWifiConfigHandler();
        m_networkManager = new NetworkManager();
        WifiManager mWifiManager = m_networkManager.getWifiManager();
        // Prefills the name with the network the phone is on, unless that network is the device
        // hotspot itself.
        if (mWifiManager.isWifiEnabled() && NetworkManager.isWifiConnected()) {
            String currentSSID = m_networkManager.getCurrentSSID();
            //当wifi已经配置时，自动填充
            if (!currentSSID.startsWith("IPC-")) {
                m_etSsid.setText(currentSSID);
            }
        }

        m_loadingDialog = new LoadingDialog(this);
    }

    /**
     * Created in onCreate with no looper given, so it runs on the main thread and can touch the
     * views that the worker thread does not.
     */
    private class DevWifiConfigHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_WIFI_SUCCESS:
                    m_btnConfig.setEnabled(true);
                    m_loadingDialog.dismiss();
                    ToastUtil.showTips(R.string.ap_config_set_finish);
                    // Only success closes the screen; on failure the user stays with the entered
                    // values.
                    finish();
                    break;
                case SET_WIFI_FAILED:
                    m_btnConfig.setEnabled(true);
                    m_loadingDialog.dismiss();
                    ToastUtil.showTips(R.string.smartconfig_esptouch_failed);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs off the main thread because execute blocks, for up to the 5-second connect limit and
     * then the 5-second read limit.
     */
    public class DevConnectThread implements Runnable {
        public void run() {
            try {
                Thread.sleep(1000);
                PostBody mPostBodyBean = new PostBody();
                // The body is built bottom-up: credentials and DHCP settings go into ModifyAp,
                // ModifyAp goes into Data, and Data goes into the top-level body. Gson then
                // serialises the whole tree.
                mPostBodyBean.setDev(1);
                mPostBodyBean.setCh(0);
                mPostBodyBean.setType(1);
                PostBody.DataBean mDataBean = new PostBody.DataBean();
                PostBody.DataBean.ModifyApBean mModifyApBean = new PostBody.DataBean.ModifyApBean();
                PostBody.DataBean.ModifyApBean.STACfgBean mSTACfgBean = new PostBody.DataBean.ModifyApBean.STACfgBean();
                PostBody.DataBean.ModifyApBean.IpAddrCfgBean mIpAddrCfgBean = new PostBody.DataBean.ModifyApBean.IpAddrCfgBean();
                mIpAddrCfgBean.setDhcp(1);
                mSTACfgBean.setSsid(m_etSsid.getText().toString());
                mSTACfgBean.setPsk(m_etPsw.getText().toString());
                mSTACfgBean.setMac("");
                mSTACfgBean.setAuthType(6);
                mModifyApBean.setSTACfg(mSTACfgBean);
                mModifyApBean.setIpAddrCfg(mIpAddrCfgBean);
                mDataBean.setModifyAp(mModifyApBean);
                mPostBodyBean.setData(mDataBean);

                String post_json = new Gson().toJson(mPostBodyBean);

                // Encoded as UTF-8 to match the charset declared in the Content-Type header.
                StringEntity jsonEntity = new StringEntity(post_json, "UTF-8");

                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                HttpPost httpPost = new HttpPost("http://192.168.10.1:80/digest/frmSwitchSTAPara");
                httpPost.addHeader("Content-Type", "application/json;charset=utf-8");
                httpPost.setEntity(jsonEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                // Success needs both HTTP 200 and a parsed reply whose result is 0. Any other
                // status or a non-zero result falls through to the failure check below, and a body
                // Gson cannot map throws into the catch.
                if (responseCode == HttpStatus.SC_OK) {
                    String strResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    LogUtil.e("==929=response_xmlV2==" + strResponse);
                    if (strResponse != null) {
                        PostResponse mPostResponse = new Gson().fromJson(strResponse, PostResponse.class);
                        if (mPostResponse != null && mPostResponse.getResult() == 0) {
                            m_devWifiConfigHandler.sendEmptyMessage(SET_WIFI_SUCCESS);
                            m_bIsSetWifi = true;
                        }
                    }
                } else {
                    LogUtil.e("ResponseCode:" + responseCode);
                    LogUtil.e("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                }

                // Covers every path above that recorded no success, including a null or non-zero
                // reply.
                if (!m_bIsSetWifi)
                    m_devWifiConfigHandler.sendEmptyMessage(SET_WIFI_FAILED);
            } catch (Exception e) {
                if (!m_bIsSetWifi)
                    m_devWifiConfigHandler.sendEmptyMessage(SET_WIFI_FAILED);
                e.printStackTrace();
            }
        }
    }

}
