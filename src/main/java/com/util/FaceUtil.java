package com.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.MaApplication;
import com.tech.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of face alarms from the third-party resource service, in the request style of
 * AccessUtil. The reply text goes to the handler as message 4661, with the data of the request
 * it answers: {"request":{"type":"GetAlarmImgBinReq","data":{"devId":...,"binId":...}},
 * "response":{"ret":0,"resultBin":"<base64 jpg>"}}.
 */
@SuppressLint("StaticFieldLeak")
public class FaceUtil extends BaseAuthorizationUtil {

    private static final int REQ_GET_ALARM_IMG_BIN = 1;

    private static volatile FaceUtil m_faceUtil;
    private boolean m_bIsRegisterBroadcastReceiver;
    // pictures asked for while there was no valid access token: {devId, picture id}
    private final List<String[]> m_listPending = new ArrayList<>();

    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_ACCESS_TOKEN_UPDATE".equals(intent.getAction())
                    && intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false)) {
                List<String[]> listReq;
                synchronized (m_listPending) {
                    listReq = new ArrayList<>(m_listPending);
                    m_listPending.clear();
                }
                for (String[] req : listReq) {
                    reqGetAlarmImgBin(req[0], req[1]);
                }
            }
        }
    };

    public static FaceUtil getSingleton() {
        if (m_faceUtil == null) {
            synchronized (FaceUtil.class) {
                if (m_faceUtil == null) {
                    m_faceUtil = new FaceUtil();
                }
            }
        }
        return m_faceUtil;
    }

    @Override
    protected void reqAuthorizationCode() {
        if (!m_bIsRegisterBroadcastReceiver) {
            m_bIsRegisterBroadcastReceiver = true;
            IntentFilter intentFilter = new IntentFilter("ACTION_ACCESS_TOKEN_UPDATE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MaApplication.getContext().registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                MaApplication.getContext().registerReceiver(m_broadcastReceiver, intentFilter);
            }
        }
        super.reqAuthorizationCode();
    }

    /**
     * Asks for one alarm picture of a device; without an access token the request waits for the
     * token first.
     */
    public void reqGetAlarmImgBin(Handler handler, String strDevId, String strPicId) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            parkRequest(strDevId, strPicId);
            return;
        }
        reqGetAlarmImgBin(strDevId, strPicId);
    }

    /**
     * Only the first parked request asks for a token; the others wait for the same one.
     */
    private void parkRequest(String strDevId, String strPicId) {
        boolean bIsFirst;
        synchronized (m_listPending) {
            bIsFirst = m_listPending.isEmpty();
            m_listPending.add(new String[]{strDevId, strPicId});
        }
        if (bIsFirst) {
            saveTempData(REQ_GET_ALARM_IMG_BIN, 0, null);
        }
    }

    private void reqGetAlarmImgBin(final String strDevId, final String strPicId) {
        // The reply goes to the handler of the screen that asked, even after another one has asked.
        final Handler handler = m_handler;
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpPost httpPost = new HttpPost(getReqAccess());
                    httpPost.addHeader("Content-Type", "application/json");
                    JSONObject rootObj = new JSONObject();
                    rootObj.put("version", "1.0");
                    JSONObject sessionObj = new JSONObject();
                    JSONObject userObj = new JSONObject();
                    userObj.put("userId", MaApplication.getAccount());
                    userObj.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    sessionObj.put("user", userObj);
                    rootObj.put("session", sessionObj);
                    JSONObject requestObj = new JSONObject();
                    requestObj.put("type", "GetAlarmImgBinReq");
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("devId", strDevId);
                    dataObj.put("binId", strPicId);
                    requestObj.put("data", dataObj);
                    rootObj.put("request", requestObj);
                    LogUtil.d("Post:" + requestObj.toString());
                    httpPost.setEntity(new StringEntity(rootObj.toString(), "UTF-8"));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32StatusCode = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32StatusCode);
                    if (s32StatusCode == HttpStatus.SC_OK) {
                        // the reply does not name the picture: the one asked for goes with it
                        JSONObject replyObj = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        replyObj.getJSONObject("request").put("data", dataObj);
                        return replyObj.toString();
                    } else if (s32StatusCode == HttpStatus.SC_UNAUTHORIZED) {
                        // token expired: ask again for this picture once a new token is there
                        parkRequest(strDevId, strPicId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                sendJsonMessage(handler, s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
