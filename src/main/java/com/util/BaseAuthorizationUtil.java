/*
 * Base for server clients that need an access token: it fetches an authorization code, trades it
 * for a token, saves the token and announces the result with an ACTION_ACCESS_TOKEN_UPDATE
 * broadcast. A subclass calls saveTempData with the request it wanted to make, which stores the
 * request type, data type and data in fields and then starts reqAuthorizationCode. Each stage runs
 * its HTTP call on the AsyncTask thread pool and hands its result to the next stage in
 * onPostExecute on the main thread: code, then token, then parseData. Every attempt ends in
 * exactly one broadcast, true or false. Subclasses listen for it, read the saved request type,
 * resend, and deliver replies to m_handler through sendJsonMessage.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.MaApplication;
import com.tech.util.LogUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务基础类
 */
public abstract class BaseAuthorizationUtil {

    /**
     * Set by saveTempData and read by subclass receivers after the token broadcast to choose which
     * request to resume; only one pending request is held, so a second saveTempData call
     * overwrites the first.
     */
    private int m_s32ReqType;        // 请求类型

    private int m_s32ReqDataType;    // 请求数据类型
    private Object[] m_arrayReqData; // 请求数据

    /**
     * Main-thread handler that replies are posted to; subclasses set it when a request is made.
     */
    protected Handler m_handler;     // 主线程的handler用于回馈数据
    /**************************************************************************************
     * 方法 ： getReqAuthorizationCode
     * 功能 ： 获取请求授权连接
     **************************************************************************************/
    private String getReqAuthorizationCode() {
        StringBuilder builder = new StringBuilder();
        // Uses the same server address and port as the token and resource URLs; client id, state
        // and redirect URI are fixed query values, and the same redirect URI is sent again in the
        // token request.
        builder.append("http://").append(SharedPreferencesUtil.getTrdPartySvrIp()).append(":").append(SharedPreferencesUtil.getTrdPartySvrPort()).append("/oauth2/3rdPartyAuth.php")
                .append("?").append("response_type").append("=").append("code")
                .append("&").append("client_id").append("=").append("YOUR_CLIENT_ID")
                .append("&").append("state").append("=").append("xyz")
                .append("&").append("redirect_uri").append("=").append("https://www.getpostman.com/oauth2/callback");
        return builder.toString();
    }
    /**************************************************************************************
     * 方法 ： getReqAccessToken
     * 功能 ： 获取请求AccessToken连接
     **************************************************************************************/
    private String getReqAccessToken() {
        StringBuilder builder = new StringBuilder();
        // The redirect URI appears both in this query and in the JSON body of the token request.
        builder.append("http://").append(SharedPreferencesUtil.getTrdPartySvrIp()).append(":").append(SharedPreferencesUtil.getTrdPartySvrPort()).append("/oauth2/token.php")
                .append("?").append("redirect_uri").append("=").append("https://www.getpostman.com/oauth2/callback");
        return builder.toString();
    }
    /**************************************************************************************
     * 方法 ： getReqAccess
     * 功能 ： 获取请求访问连接
     **************************************************************************************/
    protected String getReqAccess() {
        StringBuilder builder = new StringBuilder();
        // Protected so subclasses can send resource requests to the same server.
        builder.append("http://").append(SharedPreferencesUtil.getTrdPartySvrIp()).append(":").append(SharedPreferencesUtil.getTrdPartySvrPort()).append("/3rdParty/Resource.php");
        return builder.toString();
    }
    /**************************************************************************************
     * 方法 ： 请求授权码
     * 功能 ： 请求授权码
     **************************************************************************************/
    @SuppressLint("StaticFieldLeak")
    protected void reqAuthorizationCode() {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // 5000 ms limits for connecting and for waiting on data, so an unreachable
                    // server fails the attempt within seconds instead of holding the worker.
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    HttpPost post = new HttpPost(getReqAuthorizationCode());
                    post.addHeader("Content-Type", "application/json");
                    HttpParams params = httpClient.getParams();
                    // Redirects are not followed, so the 302 reply itself comes back; if the
                    // client followed it, the Location header holding the code would never be
                    // seen. post.setParams receives the same client parameter object, which now
                    // carries this flag.
                    params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
                    post.setParams(params);
                    // The body holds the saved account and password, shaped as {version:1.0,
                    // session:{user:{userId, userPwd}}, request:{type:LoginRequest}}.
                    JSONObject jPost = new JSONObject();
                    jPost.put("version", "1.0");   // Version
                    JSONObject jSession = new JSONObject();
                    {   // session
                        JSONObject jUser = new JSONObject();   // user
                        {   // user
                            jUser.put("userId", MaApplication.getAccount());
                            jUser.put("userPwd", SharedPreferencesUtil.getPassword());
                        }
                        jSession.put("user", jUser);
                    }
                    jPost.put("session", jSession);
                    JSONObject jRequest = new JSONObject();
                    jRequest.put("type", "LoginRequest");   // 请求类型
                    jPost.put("request", jRequest);
                    post.setEntity(new StringEntity(jPost.toString(), "UTF-8"));
                    HttpResponse response = httpClient.execute(post);
                    int s32Code = response.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code:" + s32Code);

                    // A valid login is answered with a 302 whose Location carries the code; any
                    // other status is logged and ends in null.
                    if (s32Code == HttpStatus.SC_MOVED_TEMPORARILY) {   // 临时移动，授权码在Location中
                        Header location = response.getFirstHeader("Location");
                        if (location != null) {
                            String url = location.getValue();
                            // The code is the text between code= and &state. For
                            // .../callback?code=abc123&state=xyz, start points at code=, adding 5
                            // lands on a, and end points at &, giving abc123. If &state is absent,
                            // end is -1, substring throws, and the catch yields null.
                            int start = url.indexOf("code=");
                            int end = url.indexOf("&state");
                            return url.substring(start + "code=".length(), end);
                        }
                    } else {   // 其他情况
                        LogUtil.d("ResponseCode:" + s32Code);
                        LogUtil.d("Body:" + EntityUtils.toString(response.getEntity(), "utf-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                // Exceptions and replies other than 302 fall through to null, which reqAccessToken
                // treats as having no code.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Always called, even with null, so the failure broadcast still goes out from
                // reqAccessToken.
                reqAccessToken(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**************************************************************************************
     * 方法 ： reqAccessToken
     * 功能 ： 请求AccessToken
     * 参数 ： s  授权码
     **************************************************************************************/
    @SuppressLint("StaticFieldLeak")
    private void reqAccessToken(String s) {
        // An empty or null code broadcasts failure at once without a second request, so a waiting
        // receiver still hears an outcome.
        if (TextUtils.isEmpty(s)) {   // 授权码无效
            sendAccessTokenUpdateBroadcast(false);
            return;
        }

        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    HttpPost post = new HttpPost(getReqAccessToken());
                    // Client id and secret are joined by a colon and Base64-encoded for HTTP Basic
                    // authentication; NO_WRAP keeps the value on one line, because a line break
                    // would break the header.
                    byte[] authorization = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes();
                    String authorizationEncode = Base64.encodeToString(authorization, Base64.NO_WRAP);
                    post.addHeader("Authorization", "Basic " + authorizationEncode);
                    post.addHeader("Content-Type", "application/json");
                    JSONObject jPost = new JSONObject();
                    // The body asks for the authorization_code grant, passing the code from the
                    // first stage and the same redirect URI used to get it.
                    jPost.put("code", s);
                    jPost.put("redirect_uri", "https://www.getpostman.com/oauth2/callback");
                    jPost.put("grant_type", "authorization_code");
                    post.setEntity(new StringEntity(jPost.toString()));
                    HttpResponse response = httpClient.execute(post);
                    int s32Code = response.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code:" + s32Code);

                    // Only a 200 body is passed on; any other status is logged and yields null,
                    // which parseData reports as failure.
                    if (s32Code == HttpStatus.SC_OK) {   // 返回成功
                        return EntityUtils.toString(response.getEntity(), "utf-8");
                    } else {   // 其他情况
                        LogUtil.d("ResponseCode:" + s32Code);
                        LogUtil.d("Body:" + EntityUtils.toString(response.getEntity(), "utf-8"));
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
                // Runs on the main thread, so saving the token and sending the broadcast both
                // happen there.
                parseData(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**************************************************************************************
     * 方法 ： parseData
     * 功能 ： 处理数據
     **************************************************************************************/
    private void parseData(String s) {
        // Stays false unless a non-empty access_token string is found, so null input, bad JSON and
        // a missing field all broadcast failure.
        boolean bIsAccessTokenObtain = false;   // 获取AccessToken成功

        if (!TextUtils.isEmpty(s)) {
            JSONObject json;
            String accessToken = "";
            try {
                json = new JSONObject(s);
                // getString throws when the field is missing, leaving accessToken empty.
                accessToken = json.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(accessToken)) {   // 获取AccessToken成功
                bIsAccessTokenObtain = true;
                // Saved before the broadcast, so receivers that resend at once read the new token
                // from preferences.
                SharedPreferencesUtil.saveAccessToken(accessToken);
            }
        }
        sendAccessTokenUpdateBroadcast(bIsAccessTokenObtain);
    }
    /**************************************************************************************
     * 方法 ： sendAccessTokenUpdateBroadcast
     * 功能 ： 发送accessToken更新广播
     * 参数 ： isAccessTokenObtain  是否获取到了accessToken
     **************************************************************************************/
    private void sendAccessTokenUpdateBroadcast(boolean isAccessTokenObtain) {
        // AppUpdateUtil's receiver matches this action and extra name; the boolean extra is true
        // only when a token was saved.
        Intent intent = new Intent("ACTION_ACCESS_TOKEN_UPDATE");
        intent.putExtra("IT_ACCESS_TOKEN_UPDATE", isAccessTokenObtain);
        // Sent through the application context, so every receiver registered for this action hears
        // it.
        MaApplication.getContext().sendBroadcast(intent);
    }
    /**************************************************************************************
     * 方法 ： saveTempData
     * 功能 ： 临时保存数据并请求授权码
     * 参数 ： reqType 请求类型
     *        reqDataType 请求数据类型
     *        objects  请求数据
     **************************************************************************************/
    protected void saveTempData(int reqType, int reqDataType, Object[] objects) {
        // The fields are set before reqAuthorizationCode runs, so they are in place when the
        // broadcast arrives; subclasses may override reqAuthorizationCode, as AppUpdateUtil does
        // to register its receiver first.
        setReqType(reqType);
        setReqDataType(reqDataType);
        setReqData(objects);

        reqAuthorizationCode();
    }
    /**************************************************************************************
     * 方法 ： sendJsonMessage
     * 功能 ： 发送Json字符串消息
     **************************************************************************************/
    protected void sendJsonMessage(String s) {
        // Reads m_handler when the reply arrives, so a handler set by a later request also
        // receives this reply.
        sendJsonMessage(m_handler, s);
    }

    /** Sends the reply to the given handler, such as the one that asked for it. */
    protected void sendJsonMessage(Handler handler, String s) {
        // Null or empty replies and a missing handler are dropped with no message; each delivered
        // message carries the raw JSON text in obj and the fixed what value 4661 for the handler
        // to match.
        if (!TextUtils.isEmpty(s) && handler != null) {
            Message message = new Message();
            message.obj = s;
            message.what = 4661;
            handler.sendMessage(message);
        }
    }
    /**************************************************************************************
     * 方法 ： setReqType
     * 功能 ： 设置请求类型
     * 参数 ： reqType 请求类型
     **************************************************************************************/
    protected void setReqType(int reqType) {
        m_s32ReqType = reqType;
    }
    /**************************************************************************************
     * 方法 ： getReqType
     * 功能 ： 获取请求类型
     * 返回值 ： m_s32ReqType
     **************************************************************************************/
    protected int getReqType() {
        return m_s32ReqType;
    }
    /**************************************************************************************
     * 方法 ： setReqDataType
     * 功能 ： 设置请求数据类型
     * 参数 ： reqDataType 请求数据类型
     **************************************************************************************/
    protected void setReqDataType(int reqDataType) {
        m_s32ReqDataType = reqDataType;
    }
    /**************************************************************************************
     * 方法 ： getReqDataType
     * 功能 ： 获取请求数据类型
     * 返回值 ： m_s32ReqDataType
     **************************************************************************************/
    protected int getReqDataType() {
        return m_s32ReqDataType;
    }
    /**************************************************************************************
     * 方法 ： setReqData
     * 功能 ： 设置请求数据
     * 参数 ： reqData  请求数据
     **************************************************************************************/
    protected void setReqData(Object[] reqData) {
        m_arrayReqData = reqData;
    }
    /**************************************************************************************
     * 方法 ： getReqData
     * 功能 ： 获取请求数据
     * 返回值 ： m_arrayReqData
     **************************************************************************************/
    protected Object[] getReqData() {
        // Returns the array reference given to saveTempData, which may be null, as AppUpdateUtil
        // passes.
        return m_arrayReqData;
    }
}
