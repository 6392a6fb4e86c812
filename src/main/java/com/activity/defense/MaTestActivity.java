/*
 * Test screen that talks to a wristband server over HTTP and can also send one device command
 * through the shared NetManage. The first button fetches an authorization code, and a non-empty
 * code starts an access-token request. A token parsed from that reply is saved to shared
 * preferences. The second button posts a bracelet record with whatever token is currently saved,
 * so it carries the token from the first chain only once that chain has finished. Each HTTP call
 * runs in an AsyncTask's background thread and passes its string result to onPostExecute on the UI
 * thread. Device command replies arrive through m_handler, which ends the loading state that
 * changeState(1) starts.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.MaApplication;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class MaTestActivity extends MaBaseActivity implements View.OnClickListener {

    /**
     * Spinner view and the frame animation taken from its background. Both are assigned in
     * initLoadingAnim, which must run before any changeState call.
     */
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private EditText m_etCmd;
    private String m_strDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_test);
        setBackButton();
        setTitle("测试页");
        // The handler receives NetManage replies; the type this screen acts on is handled in
        // m_handler below.
        NetManage.getSingleton().registerHandler(m_handler);

        initLoadingAnim();

        m_etCmd = (EditText) findViewById(R.id.et_cmd);
        // Both buttons route to this activity's onClick, which dispatches on the view id.
        ButtonUtil.setButtonListener(this, R.id.test1, this);
        ButtonUtil.setButtonListener(this, R.id.test2, this);
    }

    @Override
    protected void onResume() {
        // Repeats the onCreate registration on every resume, so the handler is registered again
        // whenever the screen returns to the foreground.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * messages are handled on the UI thread and may touch views. Only message type 4660 is acted
     * on, and its obj must be a StructDocument.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4660: {
                    StructDocument stDoc = (StructDocument) msg.obj;
                    Document doc = stDoc.getDocument();
                    String[] strTags = stDoc.getArrayLabels();
                    // The label array must be non-empty, because its last element is read
                    // directly. Only a reply whose last label is "ShutDown" stops the spinner and
                    // shows the result toast; any other reply leaves the spinner as it is.
                    if (strTags[strTags.length-1].equals("ShutDown")) {
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(doc, strTags);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test1:
                reqAuthorizationCode();
                break;
            case R.id.test2:
                reqAddSmartBraceletData();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the spinner and then sends {"Cmd": n}, where n is the integer typed into m_etCmd; for
     * example, the input " 7 " is trimmed and sent as {"Cmd":7}. Empty or non-numeric input throws
     * NumberFormatException, which is caught and printed. In that case the spinner keeps running,
     * because only the handler's ShutDown branch calls changeState(2).
     */
    private void reqDeviceJsonCmd() {
        changeState(1);
        try {
            JSONObject jsonCmd = new JSONObject();
            jsonCmd.put("Cmd", Integer.parseInt(m_etCmd.getText().toString().trim()));
            byte[] data = jsonCmd.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第一步，获取Authorization Code，设置Header Content-Type = application/json进行POST请求
     */
    private void reqAuthorizationCode() {
        // Step one: the background part returns the authorization code or null, and onPostExecute
        // starts step two only when the code is non-empty.
        new AsyncTask<String, Object, String> () {

            @Override
            protected String doInBackground(String... strings) {
                String data = null;
                HttpClient client = new DefaultHttpClient();
                try {
                    // The server base address comes from preferences. The OAuth query (response
                    // type code, a fixed client id, state and redirect URI) is carried in the URL,
                    // and the login details go in the JSON body.
                    HttpPost httpPost = new HttpPost(SharedPreferencesUtil.getWristbandSvr() + "/oauth2/3rdPartyAuth.php" +
                            "?response_type=code" +
                            "&client_id=app" +
                            "&state=xyz" +
                            "&redirect_uri=https://www.getpostman.com/oauth2/callback");
                    httpPost.addHeader("Content-Type", "application/json");
                    // Redirect following is switched off so that the server's 302 reply, together
                    // with its Location header, reaches the code below instead of being followed
                    // automatically.
                    HttpParams params = client.getParams();
                    params.setParameter("http.protocol.handle-redirects", false);
                    httpPost.setParams(params);

                    // Body shape:
                    // {"version":"1.0","session":{"user":{"userId":account,"userPwd":password}},"request":{"type":"LoginRequest"}}.
                    JSONObject jsonPost = new JSONObject();
                    jsonPost.put("version", "1.0");
                    JSONObject jsonSession = new JSONObject();
                    JSONObject jsonUser = new JSONObject();
                    jsonUser.put("userId", MaApplication.getAccount());
                    jsonUser.put("userPwd", SharedPreferencesUtil.getPassword());
                    jsonSession.put("user", jsonUser);
                    jsonPost.put("session", jsonSession);
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("type", "LoginRequest");
                    jsonPost.put("request", jsonRequest);
                    StringEntity reqEntity = new StringEntity(jsonPost.toString());
                    httpPost.setEntity(reqEntity);

                    HttpResponse httpResponse = client.execute(httpPost);

                    int resultCode = httpResponse.getStatusLine().getStatusCode();
                    // Only a 302 counts as success here. Any other status, 200 included, is just
                    // logged and leaves data null.
                    if (resultCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                        Header locationHeader = httpResponse.getFirstHeader("Location");
                        if (locationHeader != null) {
                            String location = locationHeader.getValue();
                            String codeBeginStr = "code=";
                            // Example: for a Location ending in "?code=abc123&state=xyz", the text
                            // between "code=" and "&state" is "abc123". The search for "&state"
                            // starts at the "code=" position. When either marker is missing, data
                            // stays null.
                            int codeBeginIndex = location.indexOf(codeBeginStr);
                            int codeEndIndex = location.indexOf("&state", codeBeginIndex);
                            if (codeBeginIndex >= 0 && codeEndIndex >= 0) {
                                data = location.substring(codeBeginIndex + codeBeginStr.length(), codeEndIndex);
                            }
                        }
                    } else {
                        LogUtil.d("ResponseCode:" + resultCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the client's connections are released whether the
                    // request succeeded or threw.
                    client.getConnectionManager().shutdown();
                }
                return data;
            }

            @Override
            protected void onPostExecute(String s) {
                if (!TextUtils.isEmpty(s)) {
                    reqAccessToken(s);
                }
            }
        }.execute();
    }

    /**
     * 第二步，获取Access Token
     * @param code Authorization Code
     */
    private void reqAccessToken(final String code) {
        new AsyncTask<String, Object, String> () {

            @Override
            protected String doInBackground(String... strings) {
                String data = null;
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(SharedPreferencesUtil.getWristbandSvr() + "/oauth2/token.php" +
                            "?redirect_uri=https://www.getpostman.com/oauth2/callback");

                    // Basic authentication header built from a fixed client credential string.
                    // NO_WRAP keeps Base64 from appending a newline inside the header value.
                    httpPost.addHeader("Authorization", "Basic " + android.util.Base64.encodeToString("app:CLIENT_SECRET".getBytes(), android.util.Base64.NO_WRAP));
                    httpPost.addHeader("Content-Type", "application/json");

                    // Body: the code from step one, the same redirect URI that the query string
                    // carries, and grant_type "authorization_code".
                    JSONObject jsonPost = new JSONObject();
                    jsonPost.put("code", code);
                    jsonPost.put("redirect_uri", "https://www.getpostman.com/oauth2/callback");
                    jsonPost.put("grant_type", "authorization_code");
                    StringEntity reqEntity = new StringEntity(jsonPost.toString());
                    httpPost.setEntity(reqEntity);

                    HttpResponse httpResponse = client.execute(httpPost);

                    int resultCode = httpResponse.getStatusLine().getStatusCode();
                    // On 200 the raw JSON body becomes the result. Any other status logs the
                    // status and the body and returns null.
                    if (resultCode == HttpStatus.SC_OK) {
                        data = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else {
                        LogUtil.d("ResponseCode:" + resultCode);
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(String s) {
                // parseAccessToken returns without doing anything on null or empty input, so a
                // failed request ends the chain here without notice.
                parseAccessToken(s);
            }
        }.execute();
    }

    /**
     * Parses the reply as JSON and reads its access_token field. For example,
     * {"access_token":"t1","expires_in":3600} saves "t1". If the field is missing or the text is
     * not JSON, the JSONException is caught and the token stays empty. An empty token is not
     * saved, so a token already in preferences is kept.
     */
    private void parseAccessToken(String response) {
        if (!TextUtils.isEmpty(response)) {
            String accessToken = "";
            try {
                JSONObject jsonResponse = new JSONObject(response);
                accessToken = jsonResponse.getString("access_token");
            }  catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(accessToken)) {
                SharedPreferencesUtil.saveAccessToken(accessToken);
            }
        }
    }


    /**
     * Sends the account with the saved access token instead of a password. The background part
     * returns the reply body on 200 and null otherwise.
     */
    private void reqAddSmartBraceletData() {
        new AsyncTask<String, Object, String> () {

            @Override
            protected String doInBackground(String... strings) {
                String data = null;
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(SharedPreferencesUtil.getWristbandSvr() + "/3rdParty/Resource.php");
                    httpPost.addHeader("Content-Type", "application/json");
                    // Body shape: version "1.0", session user {userId, accessToken}, and request
                    // {"type":"AddSmartBraceletData","data":{"id":wristband MAC,"step":"1234"}}.
                    // The step is a fixed string, not a number.
                    JSONObject jsonPost = new JSONObject();
                    jsonPost.put("version", "1.0");
                    JSONObject jsonSession = new JSONObject();
                    JSONObject jsonUser = new JSONObject();
                    jsonUser.put("userId", MaApplication.getAccount());
                    jsonUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    jsonSession.put("user", jsonUser);
                    jsonPost.put("session", jsonSession);
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("type", "AddSmartBraceletData");
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("id", SharedPreferencesUtil.getWristbandMac());
                    jsonData.put("step", "1234");
                    jsonRequest.put("data", jsonData);
                    jsonPost.put("request", jsonRequest);
                    StringEntity reqEntity = new StringEntity(jsonPost.toString());
                    httpPost.setEntity(reqEntity);

                    HttpResponse httpResponse = client.execute(httpPost);

                    int resultCode = httpResponse.getStatusLine().getStatusCode();
                    // Same status handling as the token request: the body on 200, otherwise the
                    // status and body are logged and null is returned.
                    if (resultCode == HttpStatus.SC_OK) {
                        data = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else {
                        LogUtil.d("ResponseCode:" + resultCode);
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(String s) {
                parseAddSmartBraceletData(s);
            }
        }.execute();
    }

    /**
     * Only logs the reply; a null from a failed request is logged as "Response:null".
     */
    private void parseAddSmartBraceletData(String response) {
        LogUtil.d("Response:" + response);
    }


    /**
     * State 1 shows the spinner and starts its frames, state 2 stops the frames and hides the
     * view, and any other value does nothing.
     */
    private void changeState(int state) {
        switch (state) {
            case 1: {
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            }
            case 2: {
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The animation is set as the background under a transparent foreground image, so
     * getBackground returns it. The cast needs loading_anim to inflate to an AnimationDrawable.
     */
    private void initLoadingAnim() {
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
    }
}
