/*
 * Sends door-access requests (grant info, opening a door, making and listing temporary passwords,
 * traffic records, room lists, do-not-disturb) to the endpoint returned by getReqAccess, and hands
 * each reply body to sendJsonMessage. Each public entry point stores the caller's Handler in
 * m_handler. If no access token is stored, it parks the request with saveTempData instead of
 * sending it; otherwise a private overload runs the HTTP call in an AsyncTask. An HTTP 401 or an
 * "invalid_token" error body parks the request the same way. The broadcast receiver is registered
 * only inside reqAuthorizationCode, so reqAuthorizationCode must run first before a token-update
 * broadcast can replay a parked request.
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
import com.tech.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The anonymous AsyncTasks and the receiver keep references to this process-wide singleton, and
 * the lint suppression covers that.
 */
@SuppressLint("StaticFieldLeak")
public class AccessUtil extends BaseAuthorizationUtil {

    /**
     * Volatile so the double-checked lock in getSingleton never lets another thread see a
     * half-built instance.
     */
    private static volatile AccessUtil m_accessUtil;
    /**
     * Becomes true on the first registration, so repeated reqAuthorizationCode calls register the
     * receiver only once.
     */
    private boolean m_bIsRegisterBroadcastReceiver;
    /**
     * Request-type codes are stored with saveTempData and matched by the receiver's switch. Both
     * door-opening variants share REQ_OPEN_DOOR and are told apart by the data type: 3 for dial, 4
     * for app.
     */
    private final int REQ_GET_APP_GRANT_INFO = 1;
    private final int REQ_OPEN_DOOR = 2;
    private final int REQ_MAKE_TEMPORARY_PASSWORD = 4;
    private final int REQ_GET_TEMPORARY_PASSWORD_LIST = 5;
    private final int REQ_GET_APP_TRAFFIC_RECORD_LIST = 6;
    private final int REQ_GET_USER_ROOM_INFO_LIST = 7;
    private final int REQ_DONOT_DISTURB = 8;
    /**
     * Replays the parked request by reading it back through getReqType, getReqDataType and
     * getReqData. It calls the private overloads, so m_handler keeps whatever Handler was set
     * last.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_ACCESS_TOKEN_UPDATE".equals(intent.getAction())) {
                // If the extra is missing or false, the broadcast is ignored and the parked
                // request stays unsent.
                boolean bIsNeedReq = intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false);
                if (bIsNeedReq) {
                    // Replay the request that was pending while the access token was missing or expired
                    switch (getReqType()) {
                        case REQ_GET_APP_GRANT_INFO:
                            reqGetAppGrantInfo();
                            break;
                        case REQ_OPEN_DOOR:
                            // The data type is the nType that reqOpenDoor or the public overloads
                            // passed to saveTempData. Any value other than 3 or 4 drops the replay
                            // silently.
                            switch (getReqDataType()) {
                                case 3:
                                    // For example, reqDialOpenDoor(handler, "A") with no token
                                    // saves type 2, data type 3 and {"A"}, and this branch resends
                                    // it as a dial open.
                                    reqDialOpenDoor((String) getReqData()[0]);
                                    break;
                                case 4:
                                    reqAppOpenDoor((String) getReqData()[0]);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case REQ_MAKE_TEMPORARY_PASSWORD:
                            reqMakeTemporaryPassword((String) getReqData()[0]);
                            break;
                        case REQ_GET_TEMPORARY_PASSWORD_LIST:
                            // The casts expect getReqData() to hold the array this class saves for
                            // this type: the door ID, then the page boxed as an Integer. Saving a
                            // different layout would throw ClassCastException here.
                            reqGetTemporaryPasswordList((String) getReqData()[0], (Integer) getReqData()[1]);
                            break;
                        case REQ_GET_APP_TRAFFIC_RECORD_LIST:
                            // The expected order is door ID, type, then page, matching both
                            // saveTempData calls for this request.
                            reqGetAppTrafficRecordList((String) getReqData()[0], (Integer) getReqData()[1], (Integer) getReqData()[2]);
                            break;
                        case REQ_GET_USER_ROOM_INFO_LIST:
                            reqGetUserRoomInfoList((String) getReqData()[0]);
                            break;
                        case REQ_DONOT_DISTURB:
                            // Room ID first, then the enable string, as saved by both
                            // reqDonotDisturb overloads.
                            reqDonotDisturb((String) getReqData()[0], (String) getReqData()[1]);
                            break;
                        default:
                            break;
                    }
                }

            }
        }
    };

    /**
     * The lock is taken only while the instance is still null, so later calls read the volatile
     * field without synchronizing.
     */
    public static AccessUtil getSingleton() {
        if (m_accessUtil == null) {
            synchronized (AccessUtil.class) {
                if (m_accessUtil == null) {
                    m_accessUtil = new AccessUtil();
                }
            }
        }
        return m_accessUtil;
    }

    @Override
    protected void reqAuthorizationCode() {
        // Registers the token-update receiver before the base class's authorization flow starts.
        if (!m_bIsRegisterBroadcastReceiver) {
            registerBroadcastReceiver();
        }
        super.reqAuthorizationCode();
    }

    private void registerBroadcastReceiver() {
        // The flag is set before registering, so a registration that throws is not retried by
        // later calls.
        m_bIsRegisterBroadcastReceiver = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ACCESS_TOKEN_UPDATE");
        // From API 33 (TIRAMISU) the export flag can be passed. RECEIVER_NOT_EXPORTED means
        // broadcasts from other apps are not delivered to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MaApplication.getContext().registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            MaApplication.getContext().registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    public void reqGetAppGrantInfo(Handler handler) {
        // m_handler is shared by every request type, so each public call replaces the Handler set
        // by the call before it.
        m_handler = handler;
        // With an empty or null token, nothing is sent and sendJsonMessage is not called; the
        // request waits in saveTempData until the receiver replays it.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_APP_GRANT_INFO, 0, null);
            return;
        }
        reqGetAppGrantInfo();
    }

    public void reqAppOpenDoor(Handler handler, String doorID) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            // Data type 4 marks the app-open variant, so the replay calls reqAppOpenDoor.
            saveTempData(REQ_OPEN_DOOR, 4, new Object[]{doorID});
            return;
        }
        reqAppOpenDoor(doorID);
    }

    public void reqDialOpenDoor(Handler handler, String doorID) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            // Data type 3 marks the dial-open variant, so the replay calls reqDialOpenDoor.
            saveTempData(REQ_OPEN_DOOR, 3, new Object[]{doorID});
            return;
        }
        reqDialOpenDoor(doorID);
    }

    public void reqMakeTemporaryPassword(Handler handler, String doorID) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            // Data type 0 is unused for this request; the receiver reads only the door ID.
            saveTempData(REQ_MAKE_TEMPORARY_PASSWORD, 0, new Object[]{doorID});
            return;
        }
        reqMakeTemporaryPassword(doorID);
    }

    public void reqGetTemporaryPasswordList(Handler handler, String doorID, int nPage) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            // The page is autoboxed to Integer here, which is what the receiver's cast expects.
            saveTempData(REQ_GET_TEMPORARY_PASSWORD_LIST, 0, new Object[]{doorID, nPage});
            return;
        }
        reqGetTemporaryPasswordList(doorID, nPage);
    }

    public void reqGetAppTrafficRecordList(Handler handler, String doorID, int nType, int nPage) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_APP_TRAFFIC_RECORD_LIST, 0, new Object[]{doorID, nType, nPage});
            return;
        }
        reqGetAppTrafficRecordList(doorID, nType, nPage);
    }

    /**
     * Runs a GET on a worker thread. Only an HTTP 200 yields a body. Every other outcome returns
     * null, after parking the request if the token was rejected.
     */
    private void reqGetAppGrantInfo() {
        AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Both timeouts are in milliseconds: 5 seconds to connect and 5 seconds of
                    // socket inactivity.
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpGet httpGet = new HttpGet(createGetAppGrantInfoUri());
                    HttpResponse httpRequestResult = httpClient.execute(httpGet);
                    int s32StatusCode = httpRequestResult.getStatusLine().getStatusCode();
                    // Only the 200 branch returns the body; any other path falls through to return
                    // null.
                    if (s32StatusCode == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                    } else if (s32StatusCode == HttpStatus.SC_UNAUTHORIZED) {
                        // An HTTP 401 parks the request so a later token update can replay it.
                        saveTempData(REQ_GET_APP_GRANT_INFO, 0, null);
                    } else {
                        String strBody = EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                        // If the error body is not JSON or has no "error" key, JSONObject throws,
                        // the catch prints the exception, and the task returns null without
                        // parking.
                        JSONObject jsonObject = new JSONObject(strBody);
                        String strError = jsonObject.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_APP_GRANT_INFO, 0, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each task creates its own client, so shutting it down in finally frees its
                    // connections on success, failure or exception alike.
                    httpClient.getConnectionManager().shutdown();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread. The argument is the 200 body, or null for every other
                // outcome, so sendJsonMessage receives null on failure.
                sendJsonMessage(s);
            }
        };
        // THREAD_POOL_EXECUTOR lets these tasks run in parallel instead of one after another on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as reqGetAppGrantInfo, but the URL carries the door, type filter and page. Parked
     * data keeps the door, type, page order that the receiver casts.
     */
    private void reqGetAppTrafficRecordList(final String doorID, final int nType, final int nPage) {
        AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpGet httpGet = new HttpGet(createGetAppTrafficRecordList(doorID, nType, nPage));
                    HttpResponse httpRequestResult = httpClient.execute(httpGet);
                    int s32StatusCode = httpRequestResult.getStatusLine().getStatusCode();
                    if (s32StatusCode == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                    } else if (s32StatusCode == HttpStatus.SC_UNAUTHORIZED) {
                        saveTempData(REQ_GET_APP_TRAFFIC_RECORD_LIST, 0, new Object[]{doorID, nType, nPage});
                    } else {
                        String strBody = EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strBody);
                        String strError = jsonObject.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_APP_TRAFFIC_RECORD_LIST, 0, new Object[]{doorID, nType, nPage});
                        }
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
                sendJsonMessage(s);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as reqGetAppGrantInfo for one page of a door's temporary passwords; 10 entries per
     * page are requested by the URL builder.
     */
    private void reqGetTemporaryPasswordList(final String doorID, final int nPage) {
        AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpGet httpGet = new HttpGet(createGetTemporaryPasswordList(doorID, nPage));
                    HttpResponse httpRequestResult = httpClient.execute(httpGet);
                    int s32StatusCode = httpRequestResult.getStatusLine().getStatusCode();
                    if (s32StatusCode == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                    } else if (s32StatusCode == HttpStatus.SC_UNAUTHORIZED) {
                        saveTempData(REQ_GET_TEMPORARY_PASSWORD_LIST, 0, new Object[]{doorID, nPage});
                    } else {
                        String strBody = EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strBody);
                        String strError = jsonObject.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_TEMPORARY_PASSWORD_LIST, 0, new Object[]{doorID, nPage});
                        }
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
                sendJsonMessage(s);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts JSON shaped as
     * {"version":"1.0","session":{"user":{"userId":account,"accessToken":token}},"request":{"type":"AppOpenDoor","data":{"doorId":id,"type":nType}}}.
     * The request type is "AppOpenDoor" for both nType 3 and nType 4.
     */
    private void reqOpenDoor(final String strDoorId, final int nType) {
        AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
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
                    // The token is read at send time, so a replay after a token update carries the
                    // new token.
                    userObj.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    sessionObj.put("user", userObj);
                    rootObj.put("session", sessionObj);
                    JSONObject requestObj = new JSONObject();
                    requestObj.put("type", "AppOpenDoor");
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("doorId", strDoorId);
                    // nType goes into the payload and is also reused below as the saveTempData
                    // data type, which keeps the replay on the same dial or app branch.
                    dataObj.put("type", nType);
                    requestObj.put("data", dataObj);
                    rootObj.put("request", requestObj);
                    // Only the request part is logged, so the session object holding the access
                    // token does not reach the log.
                    LogUtil.d("Post:" + requestObj.toString());
                    // The body is encoded as UTF-8 to match the JSON Content-Type header set
                    // above.
                    StringEntity stringEntity = new StringEntity(rootObj.toString(), "UTF-8");
                    httpPost.setEntity(stringEntity);
                    HttpResponse httpRequestResult = httpClient.execute(httpPost);
                    int s32StatusCode = httpRequestResult.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32StatusCode);

                    if (s32StatusCode == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                    } else if (s32StatusCode == HttpStatus.SC_UNAUTHORIZED) {
                        // The 401 body is read only for logging; the request is then parked.
                        LogUtil.d("Body:" + EntityUtils.toString(httpRequestResult.getEntity(), "utf-8"));
                        // For example, reqOpenDoor("A", 3) rejected here saves type 2, data type 3
                        // and {"A"}, and the receiver later calls reqDialOpenDoor("A").
                        saveTempData(REQ_OPEN_DOOR, nType, new Object[]{strDoorId});
                    } else {
                        String strBody = EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strBody);
                        String strError = jsonObject.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_OPEN_DOOR, nType, new Object[]{strDoorId});
                        }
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
                sendJsonMessage(s);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void reqAppOpenDoor(String strDoorId) {
        // 4 selects the app-open variant in both the payload and the receiver's replay switch.
        reqOpenDoor(strDoorId, 4);
    }

    private void reqDialOpenDoor(String strDoorId) {
        // 3 selects the dial-open variant in both the payload and the receiver's replay switch.
        reqOpenDoor(strDoorId, 3);
    }

    /**
     * Posts the same envelope as reqOpenDoor with request type "MakeTemporaryPassword" and a data
     * object holding only the door ID. Parking uses data type 0.
     */
    private void reqMakeTemporaryPassword(final String strDoorId) {
        AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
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
                    requestObj.put("type", "MakeTemporaryPassword");
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("doorId", strDoorId);
                    requestObj.put("data", dataObj);
                    rootObj.put("request", requestObj);
                    LogUtil.d("Post:" + requestObj.toString());
                    StringEntity stringEntity = new StringEntity(rootObj.toString(), "UTF-8");
                    httpPost.setEntity(stringEntity);
                    HttpResponse httpRequestResult = httpClient.execute(httpPost);
                    int s32StatusCode = httpRequestResult.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32StatusCode);

                    if (s32StatusCode == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                    } else if (s32StatusCode == HttpStatus.SC_UNAUTHORIZED) {
                        LogUtil.d("Body:" + EntityUtils.toString(httpRequestResult.getEntity(), "utf-8"));
                        saveTempData(REQ_MAKE_TEMPORARY_PASSWORD, 0, new Object[]{strDoorId});
                    } else {
                        String strBody = EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strBody);
                        String strError = jsonObject.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_MAKE_TEMPORARY_PASSWORD, 0, new Object[]{strDoorId});
                        }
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
                sendJsonMessage(s);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The unit ID is the only parameter saved, because the room-list URL does not include the
     * account.
     */
    public void reqGetUserRoomInfoList(Handler handler, String strUnitId) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_USER_ROOM_INFO_LIST, 0, new Object[]{strUnitId});
            return;
        }
        reqGetUserRoomInfoList(strUnitId);
    }

    /**
     * Same GET flow as reqGetAppGrantInfo, querying rooms filtered by unit ID.
     */
    private void reqGetUserRoomInfoList(final String strUnitId) {
        AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpGet httpGet = new HttpGet(createGetUserRoomInfoList(strUnitId));
                    HttpResponse httpRequestResult = httpClient.execute(httpGet);
                    int s32StatusCode = httpRequestResult.getStatusLine().getStatusCode();
                    if (s32StatusCode == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                    } else if (s32StatusCode == HttpStatus.SC_UNAUTHORIZED) {
                        saveTempData(REQ_GET_USER_ROOM_INFO_LIST, 0, new Object[]{strUnitId});
                    } else {
                        String strBody = EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strBody);
                        String strError = jsonObject.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_USER_ROOM_INFO_LIST, 0, new Object[]{strUnitId});
                        }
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
                sendJsonMessage(s);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The enable flag is passed as a String and forwarded into the JSON payload unchanged.
     */
    public void reqDonotDisturb(Handler mHandler, String strRoomId, String strEnable) {
        m_handler = mHandler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_DONOT_DISTURB, 0, new Object[]{strRoomId, strEnable});
            return;
        }
        reqDonotDisturb(strRoomId, strEnable);
    }

    /**
     * Posts the shared envelope with request type "DonotDisturbReq" and data {"roomId":...,
     * "enable":...}. Rejections park both strings in that order.
     */
    private void reqDonotDisturb(final String strRoomId, final String stringEnable) {
        AsyncTask<String, Object, String> task = new AsyncTask<String, Object, String>() {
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
                    requestObj.put("type", "DonotDisturbReq");
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("roomId", strRoomId);
                    dataObj.put("enable", stringEnable);
                    requestObj.put("data", dataObj);
                    rootObj.put("request", requestObj);
                    LogUtil.d("Post:" + requestObj.toString());
                    StringEntity stringEntity = new StringEntity(rootObj.toString(), "UTF-8");
                    httpPost.setEntity(stringEntity);
                    HttpResponse httpRequestResult = httpClient.execute(httpPost);
                    int s32StatusCode = httpRequestResult.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32StatusCode);

                    if (s32StatusCode == HttpStatus.SC_OK) {
                        return EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                    } else if (s32StatusCode == HttpStatus.SC_UNAUTHORIZED) {
                        LogUtil.d("Body:" + EntityUtils.toString(httpRequestResult.getEntity(), "utf-8"));
                        saveTempData(REQ_DONOT_DISTURB, 0, new Object[]{strRoomId, stringEnable});
                    } else {
                        String strBody = EntityUtils.toString(httpRequestResult.getEntity(), "utf-8");
                        JSONObject jsonObject = new JSONObject(strBody);
                        String strError = jsonObject.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_DONOT_DISTURB, 0, new Object[]{strRoomId, stringEnable});
                        }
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
                sendJsonMessage(s);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For example, with base URL B, token T and account U, this builds
     * B?opt=GetAppGrantInfo&access_token=T&id=U. The values are inserted into the query string
     * exactly as they are.
     */
    private String createGetAppGrantInfoUri() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getReqAccess());
        stringBuilder.append("?opt=GetAppGrantInfo");
        stringBuilder.append("&access_token=");
        stringBuilder.append(SharedPreferencesUtil.getAccessToken());
        stringBuilder.append("&id=");
        stringBuilder.append(MaApplication.getAccount());

        return stringBuilder.toString();

    }

    /**
     * For example, ("D1", 2) with base B, token T and account U gives
     * B?opt=GetTemporaryPasswordListCmdReq&access_token=T&id=D1&name=U&page=2&limit=10. The page
     * size is always 10.
     */
    private String createGetTemporaryPasswordList(String doorID, int nPage) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getReqAccess());
        stringBuilder.append("?opt=GetTemporaryPasswordListCmdReq");
        stringBuilder.append("&access_token=");
        stringBuilder.append(SharedPreferencesUtil.getAccessToken());
        stringBuilder.append("&id=");
        stringBuilder.append(doorID);
        stringBuilder.append("&name=");
        stringBuilder.append(MaApplication.getAccount());
        stringBuilder.append("&page=");
        stringBuilder.append(nPage);
        stringBuilder.append("&limit=");
        stringBuilder.append(10);

        return stringBuilder.toString();
    }

    /**
     * For example, ("D1", 1, 3) gives
     * B?opt=GetAppTrafficRecordListCmdReq&access_token=T&id=D1&name=U&filter[type]=1&page=3&limit=10.
     * The brackets in filter[type] are inserted unescaped.
     */
    private String createGetAppTrafficRecordList(String doorID, int nType, int page) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getReqAccess());
        stringBuilder.append("?opt=GetAppTrafficRecordListCmdReq");
        stringBuilder.append("&access_token=");
        stringBuilder.append(SharedPreferencesUtil.getAccessToken());
        stringBuilder.append("&id=");
        stringBuilder.append(doorID);
        stringBuilder.append("&name=");
        stringBuilder.append(MaApplication.getAccount());
        stringBuilder.append("&filter[type]=");
        stringBuilder.append(nType);
        stringBuilder.append("&page=");
        stringBuilder.append(page);
        stringBuilder.append("&limit=");
        stringBuilder.append(10);

        return stringBuilder.toString();
    }

    /**
     * Unlike the other builders, this one adds no id or name parameter; the query is just the
     * token and filter[unitId].
     */
    private String createGetUserRoomInfoList(String strUnitId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getReqAccess());
        stringBuilder.append("?opt=GetUserRoomInfoListCmdReq");
        stringBuilder.append("&access_token=");
        stringBuilder.append(SharedPreferencesUtil.getAccessToken());
        stringBuilder.append("&filter[unitId]=");
        stringBuilder.append(strUnitId);

        return stringBuilder.toString();
    }
}
