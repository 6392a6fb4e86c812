/*
 * Sends contract-image and device-policy requests to a server over HTTP, holding each request back
 * until an access token is stored locally. A public entry point stores the caller's Handler, then
 * either starts the request at once or records its type and arguments with saveTempData. A
 * broadcast receiver, registered the first time reqAuthorizationCode runs, later reads that record
 * back through getReqType and getReqData and replays the matching private request. Each private
 * request runs on the AsyncTask thread pool and hands the response text, or null on any failure,
 * to sendJsonMessage on the main thread. A 401 reply or an "invalid_token" error saves the request
 * again so it can be replayed the same way.
 */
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
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.tech.util.LogUtil;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Replays through the receiver work only if the Object[] layout passed to saveTempData for a
 * request type matches the casts in onReceive for that type.
 */
public class ContractUtil extends BaseAuthorizationUtil {
    //ContractUtil单例
    private static volatile ContractUtil m_contractUtil;

    /**
     * Ensures the receiver is registered once per instance; it is set inside
     * registerBroadcastReceiver and never cleared, so nothing here ever unregisters the receiver.
     */
    private boolean m_bIsRegisterBroadcastReceiver; //是否注册广播接收器标志

    /**
     * These codes are the keys shared by saveTempData calls and the switch in onReceive; a new
     * request type needs a distinct value in both places.
     */
    private final int REQ_GET_USER_CONTRACT_IMG_BIN = 1;    //请求类型：获取用户合同图片
    private final int REQ_UPDATE_USER_CONTRACT = 2; //请求类型：更新用户合同
    private final int REQ_DELETE_USER_CONTRACT = 3; //请求类型：删除用户合同
    private final int REQ_GET_DEV_POLICY_INFO = 4;  //请求类型：获取设备策略信息
    private final int REQ_SET_DEV_POLICY_INFO = 5;  //请求类型：设置设备策略信息

    /**
     * 获取ContractUtil单例
     *
     * @return ContractUtil单例
     */
    public static ContractUtil getSingleton() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that pass the first unlocked check, and the second check stops two
        // threads that both saw null from each building one.
        if (m_contractUtil == null) {
            synchronized (ContractUtil.class) {
                if (m_contractUtil == null) {
                    m_contractUtil = new ContractUtil();
                }
            }
        }
        // The constructor is public, so instances built directly get their own receiver flag and
        // pending-request state, separate from this shared one.
        return m_contractUtil;
    }

    /**
     * ContractUtil构造函数
     */
    public ContractUtil() {
    }

    /**
     * 申请授权码，首次调用时注册广播接收器
     *
     */
    @Override
    protected void reqAuthorizationCode() {
        // Registration has to come before the parent's token request, so the receiver is already
        // listening when the token-update broadcast is sent.
        if (!m_bIsRegisterBroadcastReceiver) {
            registerBroadcastReceiver();
        }

        super.reqAuthorizationCode();
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadcastReceiver() {
        // The flag is set before the receiver is registered, so a repeated call does not register
        // the same receiver a second time.
        m_bIsRegisterBroadcastReceiver = true;

        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ACCESS_TOKEN_UPDATE");
        // From API 33 onward the export flag is passed; RECEIVER_NOT_EXPORTED means only
        // broadcasts from this app's own process and package can reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MaApplication.getContext().registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            MaApplication.getContext().registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }


    /**
     * 广播接收器（当access token更新提醒发生时）
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        // Runs on the main thread; each replay only starts an AsyncTask, so the network work stays
        // off this thread.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast with this action but no flag, or with
            // the flag false, replays nothing.
            if ("ACTION_ACCESS_TOKEN_UPDATE".equals(intent.getAction()) &&
                    intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false)) {
                // Reads the single pending request kept by the parent; a later saveTempData call
                // replaces an earlier one, so only the most recent deferred request is replayed.
                int nCurrentReqType = getReqType();

                // Calls the private overloads directly, not the public ones, so the replay skips
                // the empty-token check and keeps whatever m_handler was stored last.
                switch (nCurrentReqType) {
                    case REQ_GET_USER_CONTRACT_IMG_BIN:
                        reqGetUserContractImgBinReq((String)getReqData()[0]);
                        break;
                    case REQ_UPDATE_USER_CONTRACT:
                        // nPage was autoboxed to Integer when the array was built, so the
                        // (Integer) cast unboxes cleanly into the int parameter; a type mismatch
                        // would throw ClassCastException here on the main thread.
                        reqUpdateUserContractReq((String)getReqData()[0], (Integer)getReqData()[1], (String)getReqData()[2]);
                        break;
                    case REQ_DELETE_USER_CONTRACT:
                        reqDeleteUserContractReq((String)getReqData()[0], (Integer)getReqData()[1]);
                        break;
                    case REQ_GET_DEV_POLICY_INFO:
                        reqGetDevPolicyInfo((String)getReqData()[0]);
                        break;
                    case REQ_SET_DEV_POLICY_INFO:
                        reqSetDevPolicyInfo((JSONObject)getReqData()[0]);
                        break;
                    // Any other stored type, including one no branch here handles, is ignored
                    // without sending a result.
                    default:
                }
            }
        }
    };

    /**
     * 获取用户合同图片请求
     * @param handler   Handler
     * @param strUserId 用户ID
     */
    public void reqGetUserContractImgBinReq(Handler handler, String strUserId) {
        // m_handler lives on the shared singleton, so each public call replaces the Handler used
        // by every request still in flight or still pending.
        m_handler = handler;

        // With no token stored, nothing is sent and no result comes back; the request waits for a
        // token-update broadcast to replay it.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            //本地没有access token保存，暂时缓存请求数据
            saveTempData(REQ_GET_USER_CONTRACT_IMG_BIN, 0, new Object[]{strUserId});
        } else {
            //本地已有access token保存
            reqGetUserContractImgBinReq(strUserId);
        }
    }

    /**
     * 更新用户合同请求
     * @param handler   Handler
     * @param strUserId 用户ID
     * @param nPage     合同页码
     * @param strImgPath  合同图片路径
     */
    public void reqUpdateUserContractReq(Handler handler, String strUserId, int nPage, String strImgPath) {
        // Same pattern as the other entry points: store the Handler, then defer or run; the image
        // path is saved with the request, so the file must still exist when the request is
        // replayed.
        m_handler = handler;

        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            //本地没有access token保存，暂时缓存请求数据
            saveTempData(REQ_UPDATE_USER_CONTRACT, 0, new Object[]{strUserId, nPage, strImgPath});
        } else {
            //本地已有access token保存
            reqUpdateUserContractReq(strUserId, nPage, strImgPath);
        }
    }

    /**
     * 删除用户合同请求
     * @param handler   Handler
     * @param strUserId 用户ID
     * @param nPage     合同页码
     */
    public void reqDeleteUserContractReq(Handler handler, String strUserId, int nPage) {
        // The page number is boxed into the saved array and read back as Integer when onReceive
        // replays it.
        m_handler = handler;

        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            //本地没有access token保存，暂时缓存请求数据
            saveTempData(REQ_DELETE_USER_CONTRACT, 0, new Object[]{strUserId, nPage});
        } else {
            //本地已有access token保存
            reqDeleteUserContractReq(strUserId, nPage);
        }
    }

    /**
     * 获取设备策略信息请求
     * @param handler   Handler
     * @param strDevId  设备ID
     */
    public void reqGetDevPolicyInfo(Handler handler, String strDevId) {
        // The device id is the only saved argument, matching the single cast in the
        // REQ_GET_DEV_POLICY_INFO branch.
        m_handler = handler;

        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            //本地没有access token保存，暂时缓存请求数据
            saveTempData(REQ_GET_DEV_POLICY_INFO, 0, new Object[]{strDevId});
        } else {
            //本地已有access token保存
            reqGetDevPolicyInfo(strDevId);
        }
    }

    /**
     * 设置设备策略信息请求
     * @param handler   Handler
     * @param objData   策略信息
     */
    public void reqSetDevPolicyInfo(Handler handler, JSONObject objData) {
        // The JSONObject is saved by reference, so later changes the caller makes to it show up in
        // a replayed request.
        m_handler = handler;

        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            //本地没有access token保存，暂时缓存请求数据
            saveTempData(REQ_SET_DEV_POLICY_INFO, 0, new Object[]{objData});
        } else {
            //本地已有access token保存
            reqSetDevPolicyInfo(objData);
        }
    }

    /**
     * 获取用户合同图片请求
     * @param strUserId 用户ID
     */
    @SuppressLint("StaticFieldLeak")
    private void reqGetUserContractImgBinReq(final String strUserId) {
        // executeOnExecutor on THREAD_POOL_EXECUTOR lets several requests run in parallel instead
        // of waiting in the serial default queue.
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(final String... params) {
                //创建http客户端
                HttpClient httPClient = new DefaultHttpClient();
                // The 5000 ms connection timeout and 5000 ms read timeout mean a stalled server
                // makes execute throw, which ends in the catch block and a null result.
                try {

                    //设置请求超时时间和响应超时时间
                    httPClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
                    httPClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);

                    // The token is read into the URL when the request is built, so a request
                    // replayed after a token update picks up the new value.
                    HttpGet httpGet = new HttpGet(createGetUserContractImgBinReq(strUserId));

                    // A 200 returns the body as UTF-8 text; every other path falls through and
                    // returns null, so sendJsonMessage receives null for 401, for other error
                    // codes and for exceptions alike.
                    HttpResponse httpResponse = httPClient.execute(httpGet);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    if (HttpStatus.SC_OK == s32Code) {
                        //将返回的输入流转换成字符串
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (HttpStatus.SC_UNAUTHORIZED == s32Code) {
                        //当前Access Token过期问题，保存缓存数据
                        saveTempData(REQ_GET_USER_CONTRACT_IMG_BIN, 0, new Object[]{strUserId});
                    } else {
                        // Only non-200, non-401 replies reach this branch; a body that is not
                        // JSON, or JSON with no "error" key, throws, is caught below, and the
                        // request is not saved for retry.
                        String strResponseBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strResponseBody);
                        if ("invalid_token".equals(jsonObject.getString("error"))) {
                            //当前Access Token无效问题，保存缓存数据
                            saveTempData(REQ_GET_USER_CONTRACT_IMG_BIN, 0, new Object[]{strUserId});
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are only printed; the caller learns of failure only through the
                    // null result.
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including after return and after exceptions, so each
                    // task's client releases its connections.
                    httPClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String strResponseEntity) {
                // Runs on the main thread with the body text or null.
                sendJsonMessage(strResponseEntity);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 更新用户合同请求
     * @param strUserId 用户ID
     * @param nPage     合同页码
     * @param strImgPath  合同图片路径
     */
    @SuppressLint("StaticFieldLeak")
    private void reqUpdateUserContractReq(final String strUserId, final int nPage, final String strImgPath) {
        // The image upload runs on its own AsyncTask, like the other requests, so parallel uploads
        // can overlap.
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(final String... params) {
                //创建http客户端
                HttpClient httPClient = new DefaultHttpClient();
                try {

                    //设置请求超时时间和响应超时时间
                    httPClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
                    httPClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);

                    // The token and the target file name travel in the query string while the
                    // image travels in the multipart body.
                    HttpPost httpPost = new HttpPost(createUpdateUserContractReq(strUserId, nPage));

                    //将数据写入方法
                    FileBody fileBody = new FileBody(new File(BitmapUtil.compressImage(strImgPath)));
                    // The server receives the file in a single multipart part named "attach[]".
                    MultipartEntity multipartEntity = new MultipartEntity();
                    multipartEntity.addPart("attach[]", fileBody);
                    httpPost.setEntity(multipartEntity);

                    HttpResponse httpResponse = httPClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    // Logs only the status code, so neither the token in the URL nor the image
                    // content is logged here.
                    LogUtil.d("s32Code=" + s32Code);
                    if (HttpStatus.SC_OK == s32Code) {
                        //将返回的输入流转换成字符串
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (HttpStatus.SC_UNAUTHORIZED == s32Code) {
                        // Reading the entity here consumes it, so the 401 body can be logged but
                        // cannot be parsed afterwards in this branch.
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        //当前Access Token过期问题，保存缓存数据
                        saveTempData(REQ_UPDATE_USER_CONTRACT, 0, new Object[]{strUserId, nPage, strImgPath});
                    } else {
                        // For other codes, an "invalid_token" error field also saves the request,
                        // so both an expired token and a rejected token lead to the same replay
                        // path.
                        String strResponseBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strResponseBody);
                        if ("invalid_token".equals(jsonObject.getString("error"))) {
                            //当前Access Token无效问题，保存缓存数据
                            saveTempData(REQ_UPDATE_USER_CONTRACT, 0, new Object[]{strUserId, nPage, strImgPath});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httPClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String strResponseEntity) {
                sendJsonMessage(strResponseEntity);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 删除用户合同请求
     * @param strUserId 用户ID
     * @param nPage     合同页码
     */
    @SuppressLint("StaticFieldLeak")
    private void reqDeleteUserContractReq(final String strUserId, final int nPage) {
        // Unlike the two URL-based requests, the delete sends its parameters in a JSON body posted
        // to the bare getReqAccess address.
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(final String... params) {
                //创建http客户端
                HttpClient httPClient = new DefaultHttpClient();
                try {

                    //设置请求超时时间和响应超时时间
                    httPClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
                    httPClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);

                    // The token goes only in the JSON body here, not in the URL.
                    HttpPost httpPost = new HttpPost(getReqAccess());
                    //设置header
                    httpPost.addHeader("Content-Type", "application/json");

                    //创建json对象
                    JSONObject jsonObjectParent = new JSONObject();
                    // Builds the envelope
                    // {"version":"1.0","session":{"user":{"userId":...,"accessToken":...}},"request":{"type":...,"data":{...}}};
                    // the indentation follows the nesting.
                    jsonObjectParent.put("version", "1.0");

                        // The session userId here is the contract owner strUserId, while the
                        // device-policy requests put MaApplication.getAccount() there.
                        JSONObject jsonObjectSession = new JSONObject();
                            JSONObject jsonObjectUser  = new JSONObject();
                            jsonObjectUser.put("userId", strUserId);
                            jsonObjectUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                        jsonObjectSession.put("user", jsonObjectUser);
                    jsonObjectParent.put("session", jsonObjectSession);

                        JSONObject jsonObjectRequest = new JSONObject();
                        jsonObjectRequest.put("type", "DeleteUserContractReq");

                            // For user "u1" page 2, data becomes {"userId":"u1","page":2}; the
                            // page is written as a JSON number, not a string.
                            JSONObject jsonObjectData = new JSONObject();
                            jsonObjectData.put("userId", strUserId);
                            jsonObjectData.put("page", nPage);
                        jsonObjectRequest.put("data", jsonObjectData);
                    jsonObjectParent.put("request", jsonObjectRequest);

                    //只记录请求部分，不记录access token
                    LogUtil.d("Post:" + jsonObjectRequest.toString());
                    //将数据写入方法
                    StringEntity stringEntity = new StringEntity(jsonObjectParent.toString(), HTTP.UTF_8);
                    // The JSON text is encoded as UTF-8.
                    httpPost.setEntity(stringEntity);

                    // Status handling is the same three-way split as the other requests: 200
                    // returns the body, 401 saves for replay, and any other code is checked for
                    // "invalid_token".
                    HttpResponse httpResponse = httPClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (HttpStatus.SC_OK == s32Code) {
                        //将返回的输入流转换成字符串
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (HttpStatus.SC_UNAUTHORIZED == s32Code) {
                        // Consumes the 401 body for the log; the request is saved for replay
                        // regardless of what the body says.
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        //当前Access Token过期问题，保存缓存数据
                        saveTempData(REQ_DELETE_USER_CONTRACT, 0, new Object[]{strUserId, nPage});
                    } else {
                        // A plain-text or empty error body makes the JSONObject constructor throw,
                        // which skips the retry save and yields null.
                        String strResponseBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strResponseBody);
                        if ("invalid_token".equals(jsonObject.getString("error"))) {
                            //当前Access Token无效问题，保存缓存数据
                            saveTempData(REQ_DELETE_USER_CONTRACT, 0, new Object[]{strUserId, nPage});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Shuts down this task's own client; clients are never shared between tasks.
                    httPClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String strResponseEntity) {
                // Delivers the result through the parent class, whichever Handler m_handler holds
                // when the task finishes.
                sendJsonMessage(strResponseEntity);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取设备策略信息请求
     * @param strDevId 设备ID
     */
    @SuppressLint("StaticFieldLeak")
    private void reqGetDevPolicyInfo(final String strDevId) {
        // Uses the same JSON envelope as the delete request, with type "GetDevPolicyInfo" and data
        // {"devId": strDevId}.
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(final String... params) {
                //创建http客户端
                HttpClient httPClient = new DefaultHttpClient();
                try {

                    //设置请求超时时间和响应超时时间
                    httPClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
                    httPClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);

                    HttpPost httpPost = new HttpPost(getReqAccess());
                    //设置header
                    httpPost.addHeader("Content-Type", "application/json");

                    //创建json对象
                    JSONObject jsonObjectParent = new JSONObject();
                    jsonObjectParent.put("version", "1.0");

                        JSONObject jsonObjectSession = new JSONObject();
                            JSONObject jsonObjectUser  = new JSONObject();
                            // The session user is the app's current account, not taken from a
                            // parameter, so a replay after an account switch sends the new
                            // account.
                            jsonObjectUser.put("userId", MaApplication.getAccount());
                            // The token is read when the body is built inside doInBackground, so a
                            // replay after a token update uses the fresh token.
                            jsonObjectUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                        jsonObjectSession.put("user", jsonObjectUser);
                    jsonObjectParent.put("session", jsonObjectSession);

                        JSONObject jsonObjectRequest = new JSONObject();
                        jsonObjectRequest.put("type", "GetDevPolicyInfo");

                            JSONObject jsonObjectData = new JSONObject();
                            jsonObjectData.put("devId", strDevId);
                        jsonObjectRequest.put("data", jsonObjectData);
                    jsonObjectParent.put("request", jsonObjectRequest);
                    //只记录请求部分，不记录access token
                    LogUtil.d("Post:" + jsonObjectRequest.toString());

                    //将数据写入方法
                    StringEntity stringEntity = new StringEntity(jsonObjectParent.toString(), HTTP.UTF_8);
                    // StringEntity encodes the JSON text as UTF-8 to match the declared content
                    // type.
                    httpPost.setEntity(stringEntity);

                    // The request counts as successful only with status 200.
                    HttpResponse httpResponse = httPClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (HttpStatus.SC_OK == s32Code) {
                        //将返回的输入流转换成字符串
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (HttpStatus.SC_UNAUTHORIZED == s32Code) {
                        // Logged and then saved with just the device id, which is enough for
                        // onReceive to rebuild the whole request.
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        //当前Access Token过期问题，保存缓存数据
                        saveTempData(REQ_GET_DEV_POLICY_INFO, 0, new Object[]{strDevId});
                    } else {
                        String strResponseBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strResponseBody);
                        // getString throws if "error" is missing, so only bodies that carry an
                        // "error" key can trigger a retry.
                        if ("invalid_token".equals(jsonObject.getString("error"))) {
                            //当前Access Token无效问题，保存缓存数据
                            saveTempData(REQ_GET_DEV_POLICY_INFO, 0, new Object[]{strDevId});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after the return value has been computed, before the task's result is
                    // delivered.
                    httPClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String strResponseEntity) {
                // A null here means the request failed or was deferred for replay.
                sendJsonMessage(strResponseEntity);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 设置设备策略信息请求
     * @param objData 设备策略信息
     */
    @SuppressLint("StaticFieldLeak")
    private void reqSetDevPolicyInfo(final JSONObject objData) {
        // Posts the caller-built policy JSON inside the common envelope with type
        // "SetDevPolicyInfo".
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(final String... params) {
                //创建http客户端
                HttpClient httPClient = new DefaultHttpClient();
                try {

                    //设置请求超时时间和响应超时时间
                    httPClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
                    httPClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);

                    // The "charset" header is sent in addition to Content-Type; the body's UTF-8
                    // encoding comes from the StringEntity below.
                    HttpPost httpPost = new HttpPost(getReqAccess());
                    //设置header
                    httpPost.addHeader("Content-Type", "application/json");
                    httpPost.addHeader("charset", "UTF-8");

                    //创建json对象
                    JSONObject jsonObjectParent = new JSONObject();
                    jsonObjectParent.put("version", "1.0");

                        JSONObject jsonObjectSession = new JSONObject();
                            JSONObject jsonObjectUser  = new JSONObject();
                            jsonObjectUser.put("userId", MaApplication.getAccount());
                            jsonObjectUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                        jsonObjectSession.put("user", jsonObjectUser);
                    jsonObjectParent.put("session", jsonObjectSession);

                        JSONObject jsonObjectRequest = new JSONObject();
                        jsonObjectRequest.put("type", "SetDevPolicyInfo");
                        // objData is inserted as the data object unchanged, so the caller decides
                        // every field the server receives.
                        jsonObjectRequest.put("data", objData);
                    jsonObjectParent.put("request", jsonObjectRequest);

                    //只记录请求部分，不记录access token
                    LogUtil.d("Post:" + jsonObjectRequest.toString());
                    //将数据写入方法
                    StringEntity stringEntity = new StringEntity(jsonObjectParent.toString(), HTTP.UTF_8);
                    // The JSON is serialized at this point, so changes to objData after this line
                    // do not affect this request.
                    httpPost.setEntity(stringEntity);

                    // Because objData is saved by reference, a replay serializes whatever state it
                    // has at the time of the replay.
                    HttpResponse httpResponse = httPClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (HttpStatus.SC_OK == s32Code) {
                        //将返回的输入流转换成字符串
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (HttpStatus.SC_UNAUTHORIZED == s32Code) {
                        // Saves the same JSONObject reference so onReceive can cast
                        // getReqData()[0] back to JSONObject.
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        //当前Access Token过期问题，保存缓存数据
                        saveTempData(REQ_SET_DEV_POLICY_INFO, 0, new Object[]{objData});
                    } else {
                        String strResponseBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strResponseBody);
                        // A matching "invalid_token" error saves the request; any other error
                        // value ends the task with a null result.
                        if ("invalid_token".equals(jsonObject.getString("error"))) {
                            //当前Access Token无效问题，保存缓存数据
                            saveTempData(REQ_SET_DEV_POLICY_INFO, 0, new Object[]{objData});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The client is closed even when building the JSON or sending the request
                    // threw.
                    httPClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String strResponseEntity) {
                // Runs on the main thread once doInBackground returns.
                sendJsonMessage(strResponseEntity);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 创建获取用户合同图片请求
     * @param strUserId 用户ID
     * @return 请求URL
     */
    private String createGetUserContractImgBinReq(String strUserId) {
        // For user "u1" and token "T" this gives getReqAccess() +
        // "?opt=GetUserContractImgBinReq&userId=u1&page=-1&access_token=T"; values are appended
        // without encoding, so they must already be URL-safe.
        StringBuilder strBulider = new StringBuilder();
        strBulider.append(getReqAccess()).append("?")
                .append("opt=GetUserContractImgBinReq")
                .append("&userId=").append(strUserId)
                .append("&page=-1")
                .append("&access_token=").append(SharedPreferencesUtil.getAccessToken());

        // Called inside doInBackground, so the token is read on the worker thread when the request
        // starts.
        return strBulider.toString();
    }

    /**
     * 创建更新用户合同请求
     * @param strUserId 用户ID
     * @param nPage     合同页码
     * @return 请求URL
     */
    private String createUpdateUserContractReq(String strUserId, int nPage) {
        // For user "u1", page 2 and token "T" this gives getReqAccess() +
        // "?opt=UpdateUserContractReq&access_token=T&name=u1-2.jpg"; the name is always given a
        // .jpg suffix, whatever the source file is.
        StringBuilder strBulider = new StringBuilder();
        strBulider.append(getReqAccess()).append("?")
                .append("opt=UpdateUserContractReq")
                .append("&access_token=").append(SharedPreferencesUtil.getAccessToken())
                .append("&name=").append(strUserId).append("-").append(nPage).append(".jpg");

        // No userId or page parameters are sent apart from the composed name, so the user and page
        // reach the server only inside that file name.
        return strBulider.toString();
    }
}
