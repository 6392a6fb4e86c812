/*
 * Runs one HTTP call on a background thread. Each package-private constructor picks GET, form
 * POST, body POST or upload, and builds but does not start a Thread. When run, that thread creates
 * an HttpClient, performs the call and passes the response to the callback's onSuccess or
 * onFailure. Callers must call start() afterwards, because nothing is sent until then. GET
 * parameters go into the query string, POST parameters are URL-encoded into the body, and a raw
 * body string is labelled as JSON.
 */
package com.caltenex.ble.http;

import android.text.TextUtils;

import com.caltenex.ble.http.callback.HttpCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Http 请求，区分带参和带体的GET和POST请求以及上传文件请求
 *
 */
public class HttpRequest {

    /**
     * Set by whichever start method the constructor runs; it stays null when the method string is
     * neither GET nor POST, which makes start() do nothing.
     */
    private Thread thread;

    HttpRequest(String method, final String url, final Map<String, String> params,
                final Map<String, String> header, final HttpCallback listener) {
        // Matching is case-sensitive on the exact strings "GET" and "POST"; "get" or "PUT" falls
        // to default and leaves no thread.
        switch (method) {
            case "GET":
                startGet(url, params, header, listener);
                break;
            case "POST":
                startPost(url, params, null, header, listener);
                break;
            default:
                break;
        }
    }

    HttpRequest(final String url, final String body, final Map<String, String> header,
                final HttpCallback listener) {
        // Body-only POST: params is null, so buildBody sends the string as-is and contentType
        // marks it as JSON.
        startPost(url, null, body, header, listener);
    }

    HttpRequest(final String url, final File file, final List<File> files,
                final Map<String, File> fileMap, final String fileType, final String fileName,
                final Map<String, String> params, final Map<String, String> header,
                final HttpCallback listener) {
        startUpload(url, file, files, fileMap, fileType, fileName, params, header, listener);
    }

    private void startPost(final String url, final Map<String, String> params, final String body,
                           final Map<String, String> header, final HttpCallback listener) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new HttpClient();
                HttpResponse httpResponse = httpClient.post(url, buildBody(params, body),
                        contentType(params, body), header);
                // Only HTTP_OK (200) counts as success; other 2xx codes such as 201 reach onFailure.
                // Callbacks run on this worker thread.
                if (httpResponse.code == HttpURLConnection.HTTP_OK) {
                    listener.onSuccess(httpResponse);
                } else {
                    listener.onFailure(httpResponse);
                }
            }
        });
    }

    private void startUpload(final String url, final File file, final List<File> files,
                             final Map<String, File> fileMap, final String fileType,
                             final String fileName, final Map<String, String> params,
                             final Map<String, String> header, final HttpCallback listener) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new HttpClient();
                // The listener is also handed to upload itself, and once upload returns, onSuccess
                // or onFailure is still chosen here by status code.
                HttpResponse uploadResponse = httpClient.upload(url, file, files, fileMap, fileType,
                        fileName, params, header, listener);
                if (uploadResponse.code == HttpURLConnection.HTTP_OK) {
                    listener.onSuccess(uploadResponse);
                } else {
                    listener.onFailure(uploadResponse);
                }
            }
        });
    }

    private void startGet(final String url, final Map<String, String> params,
                          final Map<String, String> header, final HttpCallback listener) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new HttpClient();
                HttpResponse httpResponse = httpClient.get(buildUrl(url, params), header);
                if (httpResponse.code == HttpURLConnection.HTTP_OK) {
                    listener.onSuccess(httpResponse);
                } else {
                    listener.onFailure(httpResponse);
                }
            }
        });
    }

    private String buildUrl(String url, Map<String, String> map) {
        String fullUrl;
        StringBuilder urlBuilder;
        // Keys and values are appended without URL encoding, in the map's iteration order. For
        // {a=1, b=2} the builder holds url?a=1&b=2&, and the substring drops the trailing &. An
        // empty map leaves url?, and trimming removes the ?, returning the bare url.
        if (map != null) {
            urlBuilder = new StringBuilder(url);
            urlBuilder.append("?");
            for (String key : map.keySet()) {
                urlBuilder.append(key)
                        .append("=")
                        .append(map.get(key))
                        .append("&");
            }
            fullUrl = urlBuilder.substring(0, urlBuilder.length() - 1);
        } else {
            fullUrl = url;
        }
        return fullUrl;
    }

    private String encodeParams(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            boolean isFirst = true;
            // The isFirst flag puts & only between pairs, so two entries give k1=v1&k2=v2 with no
            // leading or trailing separator.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    encodedParams.append("&");
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException e) {
            // On UnsupportedEncodingException the body becomes null, the same result as sending no
            // parameters.
            return null;
        }
    }


    private String buildBody(Map<String, String> params, String body) {
        String reqBody = null;
        // Params take priority over body: when both are given, the body string is ignored, and
        // with no params an empty or null body gives a null request body.
        if (params != null) {
            reqBody = encodeParams(params);
        } else if (!TextUtils.isEmpty(body)) {
            reqBody = body;
        }

        return reqBody;
    }

    private String contentType(Map<String, String> params, String body) {
        // Mirrors the branches of buildBody so the content type matches what is sent; form params
        // return null, which leaves the choice to HttpClient.post.
        if (params != null) {
            return null;
        } else if (!TextUtils.isEmpty(body)) {
            return "application/json;charset=utf-8";
        }

        return null;
    }

    void start() {
        // Calling start twice on the same request throws IllegalThreadStateException, since a
        // Thread can only be started once.
        if (thread != null) {
            thread.start();
        }
    }
}
