/*
 * Checks an update server for a newer app build with a GET that carries the customer id, the
 * platform and the current version code, then posts the reply text to the caller's Handler. The
 * single instance inherits its base class's authorization flow. If no access token is stored, or
 * the server rejects the token, the request type is saved and authorization starts. The receiver
 * registered on the first attempt reruns the GET once a successful token-update broadcast arrives.
 * The caller's Handler lives in the shared base field, so a later call replaces the handler that
 * earlier replies go to.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.MaApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 应用更新工具类
 */
public class AppUpdateUtil extends BaseAuthorizationUtil {   // 单例

    /**
     * Volatile, so the double-checked locking in getSingleton cannot hand a partly built instance
     * to another thread.
     */
    private static volatile AppUpdateUtil m_appUpdateUtil;             // 应用单例

    /**
     * 请求类型：更新App
     */
    private final int REQ_UPDATE_APP = 1;

    /**
     * Set just before registration, so only the first authorization attempt registers the receiver
     * and later attempts reuse it.
     */
    private boolean m_bIsRegisterBroadcastReceiver;         // 是否注册广播接收器

    /**
     * 获取服务单例
     *
     * @return 单例
     */
    public static AppUpdateUtil getSingleton() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (m_appUpdateUtil == null) {
            synchronized (AppUpdateUtil.class) {
                if (m_appUpdateUtil == null) {
                    m_appUpdateUtil = new AppUpdateUtil();
                }
            }
        }
        return m_appUpdateUtil;
    }
    /**************************************************************************************
     * 方法 ： reqAuthorizationCode
     * 功能 ： 请求授权码
     **************************************************************************************/
    @Override
    protected void reqAuthorizationCode() {
        // The receiver is registered before the base flow starts, so it is already listening when
        // the token broadcast can be sent.
        if (!m_bIsRegisterBroadcastReceiver) {
            registerBroadcastReceiver();
        }
        super.reqAuthorizationCode();
    }
    /**************************************************************************************
     * 方法 ： 注册广播接收器
     **************************************************************************************/
    private void registerBroadcastReceiver() {
        m_bIsRegisterBroadcastReceiver = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ACCESS_TOKEN_UPDATE");
        MaApplication.getContext().registerReceiver(m_broadcastReceiver, filter);
    }
    /**************************************************************************************
     * 方法 ： m_broadcastReceiver
     * 功能 ： 广播接收器
     **************************************************************************************/
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a successful update reruns the request; after a failed broadcast the pending
            // update check is dropped and the handler gets no message.
            if ("ACTION_ACCESS_TOKEN_UPDATE".equals(intent.getAction())) {   // accessToken更新广播
                if (intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false)) {   // 更新成功

                    // The saved request type picks the follow-up request; saveTempData in the base
                    // class stored it before authorization began.
                    switch (getReqType()) {   // 请求类型
                        case REQ_UPDATE_APP:
                            reqUpdateAppReq();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };
    /**************************************************************************************
     * 方法 ： 请求更新
     * 功能 ： 请求更新
     * 参数 ： m_handler   Handler类
     **************************************************************************************/
    public void reqUpdateAppReq(Handler m_handler) {
        // Stored in the base class field that sendJsonMessage reads when the reply arrives.
        this.m_handler = m_handler;
        // With no stored token the update check waits: saveTempData records the type and starts
        // authorization, and the broadcast receiver resumes the check.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {   // 没有accessToken，先请求授权
            saveTempData(REQ_UPDATE_APP, 0, null);
        } else {   // 已有accessToken

            reqUpdateAppReq();
        }
    }
    /**************************************************************************************
     * 方法 ： 实际请求服务器信息
     * 功能 ： 实际请求服务器信息
     **************************************************************************************/
    @SuppressLint("StaticFieldLeak")
    private void reqUpdateAppReq() {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                HttpClient client = new DefaultHttpClient();
                try {
                    // The URI is built on the worker thread, so server address, customer id and
                    // version are read fresh on each request.
                    HttpGet get = new HttpGet(createAppUpdateUri());
                    HttpResponse response = client.execute(get);
                    int s32Code = response.getStatusLine().getStatusCode();
                    if (s32Code == HttpStatus.SC_OK) {   // 返回成功
                        return EntityUtils.toString(response.getEntity(), "utf-8");
                    } else if (s32Code == HttpStatus.SC_UNAUTHORIZED) {   // 授权认证失败，需要重新请求授权码

                        // A 401 restarts authorization and falls through to return null, so the
                        // handler gets nothing for this attempt; the receiver reissues the request
                        // after a new token arrives.
                        saveTempData(REQ_UPDATE_APP, 0, null);
                    } else {   // 其他情况
                        // Other statuses are parsed as a JSON error body; invalid_token restarts
                        // authorization, while any other error returns null. A body that is not
                        // JSON, or has no error field, throws and goes to the catch.
                        String body = EntityUtils.toString(response.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(body);
                        String error = jsonObject.getString("error");
                        if ("invalid_token".equals(error)) {   // accessToken失效

                            saveTempData(REQ_UPDATE_APP, 0, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception yields "{}", which is not empty, so the handler still receives
                    // a message holding an empty JSON object.
                    return "{}";
                } finally {
                    // Runs on every path, including the early returns, so the client's connections
                    // are released.
                    client.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread; the null from the 401 and error paths is dropped by
                // sendJsonMessage.
                sendJsonMessage(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**************************************************************************************
     * 方法 ： createAppUpdateUri
     * 功能 ： 创建检查更新连接
     **************************************************************************************/
    private String createAppUpdateUri() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://").append(SharedPreferencesUtil.getUpdateSvrIp()).append(":").append(SharedPreferencesUtil.getUpdateSvrPort()).append("/httpUpdate/app/updater.php")
                .append("?").append("opt").append("=").append("UpdateAppReq")
                .append("&").append("customId").append("=").append("c" + SharedPreferencesUtil.getLoginCustomId())
                .append("&").append("type").append("=").append("Android")
                .append("&").append("currVersion").append("=").append(AppUtil.getVersionCode());
        return builder.toString();
    }



    /**************************************************************************************
     * 方法 ： createAppDownloadUri
     * 功能 ： 根据路径创建下载连接
     **************************************************************************************/
    public String createAppDownloadUri(String uri) {
        return "http://" + SharedPreferencesUtil.getUpdateSvrIp() + ":" + SharedPreferencesUtil.getUpdateSvrPort() + uri;
    }
}
