/*
 * Uploads wristband readings to a remote server and fetches them back, using JSON bodies sent by
 * HTTP POST, and gets an access token first when one is needed. A request method that finds no
 * stored token, or whose call ends in a 401 or an "invalid_token" error, saves its arguments in
 * static pending-request fields. It then starts the chain reqAuthorizationCode, reqAccessToken,
 * parseData, and parseData stores the token and replays the saved request. Network work runs in
 * AsyncTasks on the thread-pool executor, and onPostExecute handles each result on the main
 * thread, broadcasting ACTION_WRISTBAND_DATA_UPDATE on success. All callers share the pending
 * fields, so a later save replaces an earlier one.
 */
package com.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.MaApplication;
import com.caltenex.ble.conn.CRPBleConnection;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WristbandUtil {

    /**
     * Data-type codes. They choose which field the add request fills and which field is parsed
     * from a get response, and the get request sends them as its numeric dataType.
     */
    public static final int REQ_ADD_STEP                = 1;
    public static final int REQ_ADD_HEART_RATE          = 2;
    public static final int REQ_ADD_BLOOD_PRESSURE     = 3;

    /**
     * Request-kind codes kept in the pending state, so parseData knows whether to replay
     * reqAddSmartBraceletData or reqGetSmartBraceletData.
     */
    public static final int REQ_TYPE_ADD               = 1;
    public static final int REQ_TYPE_GET               = 2;

    /**
     * Pending-request state, written only through saveTempData and the setters below. parseData
     * reads it, and both onPostExecute methods read the flag. The flag stays true from the save
     * until parseData has a non-empty token.
     */
    private static boolean m_bIsReqAddSmartBraceletData   = false;
    private static int m_s32ReqAddSmartBraceletReqType;
    private static int m_s32ReqAddSmartBraceletDataType   = 0;
    /**
     * Holds the caller's array reference as passed. It is null for a pending get request, because
     * a replayed get needs only the data type.
     */
    private static int[] m_s32ReqAddSmartBraceletData     = null;

    /**
     * Only touched by getCRPBleConnection and setBleConnection; none of the HTTP methods here use
     * it.
     */
    private static CRPBleConnection m_bleConnection   = null;
    
    /**
     * Paths appended to the base from SharedPreferencesUtil.getWristbandSvr(). The add and get
     * calls post to the same resource path and differ only by the "type" field in the body.
     */
    public static final String URL_REQ_AUTHORIZATION_CODE                  = "/oauth2/3rdPartyAuth.php?response_type=code&client_id=app&state=xyz&redirect_uri=https://www.getpostman.com/oauth2/callback";
    public static final String URL_REQ_ACCESS_TOKEN                        = "/oauth2/token.php?redirect_uri=https://www.getpostman.com/oauth2/callback";
    public static final String URL_REQ_ADD_SMART_BRACELET_DATA             = "/3rdParty/Resource.php";


    /**
     * Step one of the token chain. It posts the account and stored password in a LoginRequest and
     * expects the authorization code back in a redirect, not in the body.
     */
    public static void reqAuthorizationCode() {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    // Five-second connect and read timeouts. A timeout throws, is caught below,
                    // and ends in a null result.
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpPost request = new HttpPost(SharedPreferencesUtil.getWristbandSvr() + URL_REQ_AUTHORIZATION_CODE);

                    request.addHeader("Content-Type", "application/json");
                    HttpParams params = httpClient.getParams();
                    // Redirect following is turned off, so the 302 itself is returned and its
                    // Location header can be read. If the client followed the redirect, the code
                    // would never be seen.
                    params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
                    request.setParams(params);

                    JSONObject json = new JSONObject();
                    json.put("version", "1.0");

                    JSONObject session = new JSONObject();
                    JSONObject user = new JSONObject();
                    user.put("userId", MaApplication.getAccount());
                    user.put("userPwd", SharedPreferencesUtil.getPassword());
                    session.put("user", user);

                    json.put("session", session);

                    JSONObject reqObject = new JSONObject();
                    reqObject.put("type", "LoginRequest");
                    json.put("request", reqObject);

                    LogUtil.d("Post:" + reqObject.toString());
                    StringEntity se = new StringEntity(json.toString(), "UTF-8");

                    request.setEntity(se);

                    HttpResponse response  = httpClient.execute(request);

                    int responseCode = response.getStatusLine().getStatusCode();

                    // Any status other than 302 is only logged, and the task returns null.
                    if (responseCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                        // The authorization code is delivered in the redirect's Location header
                        Header header = response.getFirstHeader("Location");
                        if (header != null) {
                            String location = header.getValue();
                            String strFlag = "code=";
                            // Takes the text between "code=" and "&state". For example, a Location
                            // ending "?code=abc123&state=xyz" yields "abc123". The Location must
                            // contain both markers in that order; any exception from substring is
                            // caught and gives null.
                            return location.substring(location.indexOf(strFlag) + strFlag.length(), location.indexOf("&state"));
                        }
                    } else {
                        LogUtil.d("ResponseCode:" + responseCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every exit path, including the early return above, so each call's
                    // client is released.
                    httpClient.getConnectionManager().shutdown();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread and forwards null results as well; reqAccessToken
                // returns at once for those, so the chain stops and any pending state stays set.
                reqAccessToken(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Step two: exchanges the code for a token response. A null or empty code ends the chain with
     * no request made.
     */
    public static void reqAccessToken(final String authorizationCode) {
        if (TextUtils.isEmpty(authorizationCode)) {
            return;
        }

        LogUtil.d("Code:" + authorizationCode);

        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    httpClient.getParams().setParameter("http.socket.timeout", 5000);
                    HttpPost request = new HttpPost(SharedPreferencesUtil.getWristbandSvr() + URL_REQ_ACCESS_TOKEN);
                    // Sends fixed client credentials as HTTP Basic auth. NO_WRAP keeps Base64 from
                    // adding a line break, which would corrupt the header value.
                    request.addHeader("Authorization", "Basic " + Base64.encodeToString("app:app".getBytes(), Base64.NO_WRAP));
                    request.addHeader("Content-Type", "application/json");

                    JSONObject json = new JSONObject();
                    json.put("code", authorizationCode);
                    json.put("redirect_uri", "https://www.getpostman.com/oauth2/callback");
                    json.put("grant_type", "authorization_code");
                    LogUtil.d("Post:" + json.toString());

                    StringEntity se = new StringEntity(json.toString());

                    request.setEntity(se);

                    HttpResponse response  = httpClient.execute(request);

                    int responseCode = response.getStatusLine().getStatusCode();

                    // On 200 the whole response body is handed raw to parseData; any other status
                    // is logged and gives null.
                    if (responseCode == HttpStatus.SC_OK) {
                        return EntityUtils.toString(response.getEntity(), "utf-8");
                    } else {
                        LogUtil.d("ResponseCode:" + responseCode);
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
            protected void onPostExecute(String result) {
                parseData(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Step three: reads "access_token" from the token response, saves it, then replays at most one
     * pending request. If the key is missing, getString throws, accessToken stays empty, and
     * nothing is saved or replayed.
     */
    public static void parseData(String result) {
        if (!TextUtils.isEmpty(result)) {
            String accessToken = "";
            try {
                JSONObject jsonObject = new JSONObject(result);

                accessToken = jsonObject.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(accessToken)) {
                SharedPreferencesUtil.saveAccessToken(accessToken);

                if (isReqAddSmartBraceletData()) {
                    // Cleared before the replay. If the replay fails again with a 401 or
                    // invalid_token, it saves itself again and restarts the chain from its own
                    // onPostExecute.
                    setIsReqAddSmartBraceletData(false);
                    // An unknown request kind matches no case, so the flag is cleared and nothing
                    // is replayed. The stored data type serves both kinds.
                    switch (getReqAddSmartBraceletReqType()) {
                        case REQ_TYPE_ADD:
                            reqAddSmartBraceletData(WristbandUtil.getReqAddSmartBraceletDataType(), WristbandUtil.getReqAddSmartBraceletData());
                            break;
                        case REQ_TYPE_GET:
                            reqGetSmartBraceletData(WristbandUtil.getReqAddSmartBraceletDataType());
                            break;
                    }
                }
            }
        }
    }
    
    /**
     * Uploads one reading for s32Type. Step and heart rate use s32Data[0]; blood pressure uses [0]
     * and [1], so its array needs at least two entries. A shorter array throws inside the task,
     * which is caught and gives null. Any other type sends a data object holding only the id.
     */
    public static void reqAddSmartBraceletData(final int s32Type, final int[] s32Data) {
        final String accessToken = SharedPreferencesUtil.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            // With no token yet, the reading is saved and the chain started; parseData uploads it
            // once a token arrives.
            WristbandUtil.saveTempData(REQ_TYPE_ADD, s32Type, s32Data);
            reqAuthorizationCode();
        } else {
            new AsyncTask<String, Object, String>() {
                @Override
                protected String doInBackground(String... strings) {
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        httpClient.getParams().setParameter("http.connection.timeout", 5000);
                        httpClient.getParams().setParameter("http.socket.timeout", 5000);
                        HttpPost request = new HttpPost(SharedPreferencesUtil.getWristbandSvr() + URL_REQ_ADD_SMART_BRACELET_DATA);

                        request.addHeader("Content-Type", "application/json");

                        JSONObject json = new JSONObject();
                        json.put("version", "1.0");

                        JSONObject session = new JSONObject();
                        JSONObject user = new JSONObject();
                        user.put("userId", MaApplication.getAccount());
                        user.put("accessToken", SharedPreferencesUtil.getAccessToken());
                        session.put("user", user);
                        json.put("session", session);

                        JSONObject reqObject = new JSONObject();
                        reqObject.put("type", "AddSmartBraceletData");

                        JSONObject dataObject = new JSONObject();
                        // The wristband MAC from preferences identifies the device for this
                        // reading.
                        dataObject.put("id", SharedPreferencesUtil.getWristbandMac());

                        switch (s32Type) {
                            case REQ_ADD_STEP:
                                // Values go out as JSON strings, not numbers: a step count of 5230
                                // is sent as "5230".
                                dataObject.put("step", "" + s32Data[0]);
                                break;
                            case REQ_ADD_HEART_RATE:
                                dataObject.put("heartRate", "" + s32Data[0]);
                                break;
                            case REQ_ADD_BLOOD_PRESSURE:
                                dataObject.put("bloodPressure1", "" + s32Data[0]);
                                dataObject.put("bloodPressure2", "" + s32Data[1]);
                                break;
                        }

                        reqObject.put("data", dataObject);
                        json.put("request", reqObject);

                        LogUtil.d("Post:" + reqObject.toString());
                        StringEntity se = new StringEntity(json.toString(), "UTF-8");

                        request.setEntity(se);

                        HttpResponse response  = httpClient.execute(request);

                        int responseCode = response.getStatusLine().getStatusCode();

                        if (responseCode == HttpStatus.SC_OK) {
                            return EntityUtils.toString(response.getEntity(), "utf-8");
                        } else if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                            LogUtil.d("ResponseCode:" + responseCode);
                            LogUtil.d("Body:" + EntityUtils.toString(response.getEntity(), "utf-8"));
                            saveTempData(REQ_TYPE_ADD, s32Type, s32Data);
                        } else {
                            // Other error statuses are parsed as JSON with an "error" field. Only
                            // "invalid_token" saves the request for replay. A body without that
                            // shape throws, is caught, and returns null with nothing saved.
                            String content = EntityUtils.toString(response.getEntity(), "utf-8");
                            LogUtil.d("ResponseCode:" + responseCode);
                            LogUtil.d("Body:" + content);
                            JSONObject jsonObject = new JSONObject(content);
                            String error = jsonObject.getString("error");
                            if ("invalid_token".equals(error)) {
                                saveTempData(REQ_TYPE_ADD, s32Type, s32Data);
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
                protected void onPostExecute(String result) {
                    LogUtil.d("result:" + result);

                    // A null result fetches a new token only when the pending flag is set, whether
                    // by this call or by an earlier save still waiting. Otherwise the failure is
                    // only logged.
                    if (result == null && isReqAddSmartBraceletData()) {
                        reqAuthorizationCode();
                    } else {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                JSONObject responseObject = jsonObject.getJSONObject("response");
                                // Success means "ret" equals 0 inside "response". This broadcast
                                // has no extras and no target package, unlike the one sent after a
                                // get.
                                if (responseObject.getInt("ret") == 0) {
                                    MaApplication.getContext().sendBroadcast(new Intent("ACTION_WRISTBAND_DATA_UPDATE"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Records one request for replay after a token is obtained, replacing whatever was pending.
     * The flag is set first, before the three values it guards.
     */
    private static void saveTempData(final int s32ReqType, final int s32Type, final int[] s32Data) {
        WristbandUtil.setIsReqAddSmartBraceletData(true);
        WristbandUtil.setReqSmartBraceletReqType(s32ReqType);
        WristbandUtil.setReqSmartBraceletDataType(s32Type);
        WristbandUtil.setReqAddSmartBraceletData(s32Data);
    }

    /**
     * Fetches readings of s32Type for the span from DateUtil.getLastMonthTime() to now, asking for
     * page 1 with a limit of 7 entries. The token handling mirrors reqAddSmartBraceletData.
     */
    public static void reqGetSmartBraceletData(final int s32Type) {
        final String accessToken = SharedPreferencesUtil.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            // Saved with null data, since only the type is needed to replay a get.
            saveTempData(REQ_TYPE_GET, s32Type, null);
            reqAuthorizationCode();
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        // A stored server version above 1002 makes both datetimes go through
                        // DateUtil.local2UTC; otherwise local times are sent as they are.
                        boolean bIsServerSupportUTCTime = SharedPreferencesUtil.getServerVersion() > 1002;
                        httpClient.getParams().setParameter("http.connection.timeout", 5000);
                        httpClient.getParams().setParameter("http.socket.timeout", 5000);
                        HttpPost request = new HttpPost(SharedPreferencesUtil.getWristbandSvr() + URL_REQ_ADD_SMART_BRACELET_DATA);

                        request.addHeader("Content-Type", "application/json");

                        JSONObject json = new JSONObject();
                        json.put("version", "1.0");

                        JSONObject session = new JSONObject();
                        JSONObject user = new JSONObject();
                        user.put("userId", MaApplication.getAccount());
                        user.put("accessToken", SharedPreferencesUtil.getAccessToken());
                        session.put("user", user);
                        json.put("session", session);

                        JSONObject reqObject = new JSONObject();
                        reqObject.put("type", "GetSmartBraceletData");
                        reqObject.put("id", SharedPreferencesUtil.getWristbandMac());
                        reqObject.put("dataType", s32Type);
                        reqObject.put("page", 1);
                        reqObject.put("limit", 7);
                        reqObject.put("beginDatetime",
                                bIsServerSupportUTCTime ? DateUtil.local2UTC(DateUtil.getLastMonthTime()) : DateUtil.getLastMonthTime());
                        reqObject.put("endDatetime",
                                bIsServerSupportUTCTime ? DateUtil.local2UTC() : DateUtil.getCurrentTime());

                        json.put("request", reqObject);

                        LogUtil.d("Post:" + reqObject.toString());
                        StringEntity se = new StringEntity(json.toString(), "UTF-8");

                        request.setEntity(se);

                        HttpResponse response  = httpClient.execute(request);

                        int responseCode = response.getStatusLine().getStatusCode();
                        if (responseCode == HttpStatus.SC_OK) {
                            return EntityUtils.toString(response.getEntity(), "utf-8");
                        } else if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                            LogUtil.d("ResponseCode:" + responseCode);
                            LogUtil.d("Body:" + EntityUtils.toString(response.getEntity(), "utf-8"));
                            // Same 401 handling as the upload: save the request, then
                            // onPostExecute restarts the token chain.
                            saveTempData(REQ_TYPE_GET, s32Type, null);
                        } else {
                            LogUtil.d("ResponseCode:" + responseCode);
                            String content = EntityUtils.toString(response.getEntity(), "utf-8");
                            LogUtil.d("Body:" + content);
                            JSONObject jsonObject = new JSONObject(content);
                            String error = jsonObject.getString("error");
                            if ("invalid_token".equals(error)) {
                                saveTempData(REQ_TYPE_GET, s32Type, null);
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
                protected void onPostExecute(String result) {
                    LogUtil.d("result:" + result);
                    // Same rule as the upload: a new token is fetched only when the result is null
                    // and a request is pending.
                    if (result == null && isReqAddSmartBraceletData()) {
                        reqAuthorizationCode();
                    } else {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                final JSONObject responseObject = jsonObject.getJSONObject("response");
                                if (responseObject.getInt("ret") == 0) {
                                    // "data" is read from the top-level object, beside "response"
                                    // rather than inside it. A missing array throws JSONException,
                                    // which is caught, and then no broadcast is sent.
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    List<int[]> data = new ArrayList<>();
                                    // Both arrays are sized to the entry count. The second is
                                    // filled and added only for blood pressure; for other types it
                                    // stays unused.
                                    int[] dataValues = new int[dataArray.length()];
                                    int[] dataValues2 = new int[dataArray.length()];
                                    JSONObject dataObject;
                                    switch (s32Type) {
                                        case REQ_ADD_STEP:
                                            // Entries are stored in reverse: entry i goes to index
                                            // length-1-i. Three entries a, b, c become the array
                                            // [c, b, a].
                                            for (int i = 0; i < dataArray.length(); i++) {
                                                dataObject = dataArray.getJSONObject(i);
                                                // Each string value is converted to int by
                                                // XmlDevice.changeStrToS32 before it is stored.
                                                dataValues[dataArray.length() - i - 1] = XmlDevice.changeStrToS32(dataObject.getString("step"));
                                            }
                                            data.add(dataValues);
                                            break;

                                        case REQ_ADD_HEART_RATE:
                                            for (int i = 0; i < dataArray.length(); i++) {
                                                dataObject = dataArray.getJSONObject(i);
                                                dataValues[dataArray.length() - i - 1] = XmlDevice.changeStrToS32(dataObject.getString("heartRate"));
                                            }
                                            data.add(dataValues);
                                            break;

                                        // Blood pressure yields two parallel arrays, the first
                                        // from bloodPressure1 and the second from bloodPressure2,
                                        // with the same reversed order.
                                        case REQ_ADD_BLOOD_PRESSURE:
                                            for (int i = 0; i < dataArray.length(); i++) {
                                                dataObject = dataArray.getJSONObject(i);
                                                dataValues[dataArray.length() - i - 1] = XmlDevice.changeStrToS32(dataObject.getString("bloodPressure1"));
                                                dataValues2[dataArray.length() - i - 1] = XmlDevice.changeStrToS32(dataObject.getString("bloodPressure2"));
                                            }
                                            data.add(dataValues);
                                            data.add(dataValues2);
                                            break;
                                    }

                                    // Carries the type code under IT_RESULT_DATA_KEY and the list
                                    // of arrays under IT_RESULT_DATA_KEY_2. The list is an
                                    // ArrayList, so the Serializable cast holds. For an unknown
                                    // type the list is empty but is still broadcast.
                                    Intent intent = new Intent("ACTION_WRISTBAND_DATA_UPDATE");
                                    intent.putExtra("IT_RESULT_DATA_KEY", s32Type);
                                    intent.putExtra("IT_RESULT_DATA_KEY_2", (Serializable) data);
                                    // Limits delivery to receivers in this app's own package.
                                    intent.setPackage(MaApplication.getContext().getPackageName());
                                    MaApplication.getContext().sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Joins the three parts with '#': getStepData("M", "D", 120) returns "M#D#120". No part is
     * escaped, so a '#' inside the MAC or date would make the result ambiguous to split.
     */
    public static String getStepData(String strMac, String strDate, int nStepCount) {
        return strMac + "#" + strDate + "#" + nStepCount;
    }

    public static CRPBleConnection getCRPBleConnection() {
        return m_bleConnection;
    }

    public static void setBleConnection(CRPBleConnection m_bleConnection) {
        WristbandUtil.m_bleConnection = m_bleConnection;
    }

    /**
     * Accessors for the pending-request state. The setters for the kind and data type are named
     * setReqSmartBraceletReqType and setReqSmartBraceletDataType, while their getters keep "Add"
     * in the name.
     */
    public static void setIsReqAddSmartBraceletData(boolean m_bIsReqAddSmartBraceletData) {
        WristbandUtil.m_bIsReqAddSmartBraceletData = m_bIsReqAddSmartBraceletData;
    }

    public static boolean isReqAddSmartBraceletData() {
        return m_bIsReqAddSmartBraceletData;
    }

    public static void setReqSmartBraceletReqType(int m_s32ReqAddSmartBraceletReqType) {
        WristbandUtil.m_s32ReqAddSmartBraceletReqType = m_s32ReqAddSmartBraceletReqType;
    }

    public static int getReqAddSmartBraceletReqType() {
        return m_s32ReqAddSmartBraceletReqType;
    }

    public static void setReqSmartBraceletDataType(int m_s32ReqAddSmartBraceletDataType) {
        WristbandUtil.m_s32ReqAddSmartBraceletDataType = m_s32ReqAddSmartBraceletDataType;
    }

    public static int getReqAddSmartBraceletDataType() {
        return m_s32ReqAddSmartBraceletDataType;
    }

    public static void setReqAddSmartBraceletData(int[] m_s32ReqAddSmartBraceletData) {
        WristbandUtil.m_s32ReqAddSmartBraceletData = m_s32ReqAddSmartBraceletData;
    }

    public static int[] getReqAddSmartBraceletData() {
        return m_s32ReqAddSmartBraceletData;
    }
}
