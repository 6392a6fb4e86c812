/*
 * Fetches advertisement data in the background. doInBackground posts a JSON SelectAdvertisement
 * query, built from the account data of the fragment's activity, to advertPath. onPostExecute then
 * passes the raw reply to the fragment's parseData on the main thread; the reply is null on any
 * error or non-200 status.
 */
package com.quarevex;

import android.os.AsyncTask;

import com.tech.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class AdverRequestTask extends AsyncTask<Void, Void, String> {
    final MaAreaDevFragment fragment;
    final String advertPath;

    AdverRequestTask(MaAreaDevFragment fragment, String advertPath) {
        this.fragment = fragment;
        this.advertPath = advertPath;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
            HttpPost httpPost = new HttpPost(advertPath);
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("Cmd", "SelectAdvertisement");
            // Asks for a page of size 1 starting at offset 0.
            jsonParams.put("Total", 0);
            jsonParams.put("Offset", 0);
            jsonParams.put("Size", 1);
            jsonParams.put("Account", fragment.m_context.getAccount());
            jsonParams.put("CustomId", fragment.m_context.getLoginCustomId());
            // User type 9 always sends area 1 instead of the account's own area id; for example,
            // type 9 with area 42 still sends 1.
            jsonParams.put("AreaId", fragment.m_context.getUserType() == 9 ?
                    1 : fragment.m_context.getAreaId());
            jsonParams.put("SelectType", 3);

            httpPost.setEntity(new StringEntity(jsonParams.toString(), "UTF-8"));
            LogUtil.d("Post:" + jsonParams.toString());
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK)
                return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            else {
                LogUtil.d("ResponseCode:" + statusCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // parseData receives null for both an exception and a non-200 status.
        return null;
    }

    @Override
    protected void onPostExecute(String szResponse) {
        LogUtil.d("Response:" + szResponse);
        fragment.parseData(szResponse);
        super.onPostExecute(szResponse);
    }
}
