// Stand-in for the HTTP services the app calls: the OAuth / resource server of door access,
// contracts and the wristband (/oauth2/3rdPartyAuth.php, /oauth2/token.php,
// /3rdParty/Resource.php), the update server (/httpUpdate/app/updater.php), the advert server
// (ServerInfo's AdSvrPath) and the weather and geocode look-ups. One loopback server (the JDK's
// com.sun.net.httpserver) answering from the state in NetCoreData.txt ([Http <opt or type>]
// sections) and from the accounts of the NetCore stand-in. The app reaches it through the
// addresses ServerInfo hands out.
package com.seldeto.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpStandIn {
    private static HttpServer s_server;
    private static final Map<String, String> s_mapCode = new HashMap<String, String>();
    private static final Map<String, String> s_mapToken = new HashMap<String, String>();
    private static final Random s_random = new Random();

    private HttpStandIn() {
    }

    /** Starts on the data file's @HttpPort (18080 by default); returns the port. */
    public static int start() {
        return start(NcXml.s32(NcServer.getInstance().setting("HttpPort", "18080"), 18080));
    }

    /** Starts on the given loopback port (0 = any free one); a running server is kept. */
    public static synchronized int start(int port) {
        if (s_server == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange ex) throws IOException {
                        serve(ex);
                    }
                });
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                s_server = server;
            } catch (IOException e) {
                throw new IllegalStateException("HTTP stand-in cannot listen on port " + port, e);
            }
        }
        // a reset server reloads the data file's port: it hands out the one listened on again
        NcServer.getInstance().setHttpPort(s_server.getAddress().getPort());
        return s_server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (s_server != null) {
            s_server.stop(0);
            s_server = null;
        }
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : NcXml.s32(
                NcServer.getInstance().setting("HttpPort", "18080"), 18080));
        System.out.println("HTTP stand-in on http://127.0.0.1:" + port);
    }

    // ======================== request handling ========================

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        try {
            NcServer server = NcServer.getInstance();
            synchronized (server) {
                if (path.endsWith("/oauth2/3rdPartyAuth.php")) {
                    authorize(ex, query, body);
                } else if (path.endsWith("/oauth2/token.php")) {
                    token(ex, body);
                } else if (path.endsWith("/3rdParty/Resource.php")) {
                    resource(ex, server, query, body);
                } else if (path.endsWith("/httpUpdate/app/updater.php")) {
                    reply(ex, HttpURLConnection.HTTP_OK, state(server, query.get("opt")));
                } else if (path.equals(server.serverValue("AdSvrPath"))) {
                    JSONObject req = new JSONObject(new String(body, NcXml.UTF8));
                    reply(ex, HttpURLConnection.HTTP_OK, state(server, req.optString("Cmd")));
                } else if (path.endsWith("/he/freeweather")) {
                    reply(ex, HttpURLConnection.HTTP_OK, state(server, "Weather"));
                } else if (path.endsWith("/maps/api/geocode/json")) {
                    reply(ex, HttpURLConnection.HTTP_OK, state(server, "Geocode"));
                } else {
                    reply(ex, HttpURLConnection.HTTP_NOT_FOUND, new JSONObject().put("error", "not_found"));
                }
            }
        } catch (Exception e) {
            try {
                reply(ex, HttpURLConnection.HTTP_BAD_REQUEST, new JSONObject().put("error", "invalid_request"));
            } catch (Exception e2) {
                ex.close();
            }
        }
    }

    /** a copy of the stored answer, or an error body when the state holds none */
    private static JSONObject state(NcServer server, String key) throws Exception {
        JSONObject o = key == null ? null : server.json("http", key, false);
        if (o == null) {
            return new JSONObject().put("error", "unsupported");
        }
        return new JSONObject(o.toString());
    }

    /** OAuth step 1: account and password, answered with a redirect (HTTP_MOVED_TEMP) whose Location carries the code */
    private static void authorize(HttpExchange ex, Map<String, String> query, byte[] body) throws Exception {
        JSONObject req = new JSONObject(new String(body, NcXml.UTF8));
        JSONObject user = req.getJSONObject("session").getJSONObject("user");
        String account = user.optString("userId");
        if (!NcServer.getInstance().checkAccount(account, user.optString("userPwd"))) {
            reply(ex, HttpURLConnection.HTTP_UNAUTHORIZED, new JSONObject().put("error", "invalid_client"));
            return;
        }
        String code = newKey();
        s_mapCode.put(code, account);
        String redirect = query.containsKey("redirect_uri") ? query.get("redirect_uri") : "/";
        ex.getResponseHeaders().add("Location", redirect + "?code=" + code + "&state="
                + (query.containsKey("state") ? query.get("state") : ""));
        reply(ex, HttpURLConnection.HTTP_MOVED_TEMP, new JSONObject());
    }

    /** OAuth step 2: the code for an access token */
    private static void token(HttpExchange ex, byte[] body) throws Exception {
        JSONObject req = new JSONObject(new String(body, NcXml.UTF8));
        String account = s_mapCode.remove(req.optString("code"));
        if (account == null) {
            reply(ex, HttpURLConnection.HTTP_BAD_REQUEST, new JSONObject().put("error", "invalid_grant"));
            return;
        }
        String token = newKey();
        s_mapToken.put(token, account);
        reply(ex, HttpURLConnection.HTTP_OK, new JSONObject().put("access_token", token).put("token_type", "Bearer")
                .put("expires_in", 3600));
    }

    /**
     * Resource server. GET ?opt=X answers state X (with the user's pictures as binData<page>); POST
     * {request:{type,data}}: Get… answers the state's items that match the request, Set… replaces
     * its data (in a list: the item of the same devId), Add…/Make…/Update… append, Delete… remove,
     * AppOpenDoor records an opening of a granted door, DonotDisturbReq sets a room's
     * do-not-disturb value.
     */
    private static void resource(HttpExchange ex, NcServer server, Map<String, String> query, byte[] body)
            throws Exception {
        String token = query.get("access_token");
        JSONObject req = null;
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.startsWith("multipart/");
        if ("POST".equals(ex.getRequestMethod()) && !multipart && body.length > 0) {
            req = new JSONObject(new String(body, NcXml.UTF8));
            JSONObject user = req.optJSONObject("session") == null ? null
                    : req.getJSONObject("session").optJSONObject("user");
            if (user != null && user.has("accessToken")) {
                token = user.optString("accessToken");
            }
        }
        String account = token == null ? null : s_mapToken.get(token);
        if (account == null) {
            reply(ex, HttpURLConnection.HTTP_UNAUTHORIZED, new JSONObject().put("error", "invalid_token"));
            return;
        }
        String opt = query.get("opt");
        if (req == null && multipart) {
            // a picture upload: kept under its name as Base64 in the opt's data
            JSONObject g = server.json("http", getKey(server, opt.replaceFirst("^Update", "").replaceFirst("Req$", "")), true);
            JSONArray data = g.optJSONArray("data");
            if (data == null) {
                data = new JSONArray();
                g.put("data", data);
            }
            // "<userId>-<page>.jpg": a new picture of a page replaces the older one
            String name = query.get("name");
            int dash = name.lastIndexOf('-');
            JSONObject item = new JSONObject().put("name", name).put("account", account)
                    .put("userId", name.substring(0, Math.max(0, dash)))
                    .put("page", Integer.parseInt(name.substring(dash + 1).replaceFirst("\\.jpg$", "")))
                    .put("img", java.util.Base64.getEncoder().encodeToString(filePart(body)));
            for (int i = data.length() - 1; i >= 0; i--) {
                if (name.equals(data.getJSONObject(i).optString("name"))) {
                    data.remove(i);
                }
            }
            data.put(item);
            reply(ex, HttpURLConnection.HTTP_OK, ok(opt));
            return;
        }
        if (req == null) {
            JSONObject g = server.json("http", opt, false);
            JSONObject out = g == null ? fail(opt) : new JSONObject(g.toString()).put("opt", opt)
                    .put("response", new JSONObject().put("ret", 0));
            if (g != null && g.optJSONArray("data") != null) {
                JSONObject filter = new JSONObject();
                for (Map.Entry<String, String> e : query.entrySet()) {
                    if (!"opt".equals(e.getKey()) && !"access_token".equals(e.getKey())) {
                        filter.put(e.getKey(), e.getValue());
                    }
                }
                if (filter.has("limit")) {
                    filter.put("limit", Integer.parseInt(filter.getString("limit")));
                }
                if (filter.has("page")) {
                    filter.put("page", Math.max(1, Integer.parseInt(filter.getString("page"))));
                }
                out.put("data", select(g.getJSONArray("data"), filter));
                // the user's stored pictures, each as binData<page>
                for (int i = 0; i < g.getJSONArray("data").length(); i++) {
                    JSONObject item = g.getJSONArray("data").getJSONObject(i);
                    if (item.has("img") && item.optString("userId").equals(query.get("userId"))) {
                        out.getJSONObject("response").put("binData" + item.optInt("page"),
                                "data:image/jpg;base64," + item.getString("img"));
                    }
                }
            }
            reply(ex, HttpURLConnection.HTTP_OK, out);
            return;
        }
        JSONObject request = req.getJSONObject("request");
        String type = request.optString("type");
        Object data = request.opt("data");
        JSONObject out;
        if (type.startsWith("Get")) {
            JSONObject g = server.json("http", type, false);
            out = g == null ? fail(type) : new JSONObject(g.toString()).put("opt", type);
            if (g != null) {
                if (out.optJSONObject("response") == null) {
                    out.put("response", new JSONObject());
                }
                out.getJSONObject("response").put("ret", 0);
                // the request's fields and those of its data (e.g. devId) pick the items
                JSONObject filter = new JSONObject(request.toString());
                if (data instanceof JSONObject) {
                    for (Iterator<String> it = ((JSONObject) data).keys(); it.hasNext(); ) {
                        String k = it.next();
                        filter.put(k, ((JSONObject) data).get(k));
                    }
                }
                JSONObject holder = holder(out);
                if (holder.optJSONArray("data") != null) {
                    holder.put("data", select(holder.getJSONArray("data"), filter));
                }
                if (data instanceof JSONObject && ((JSONObject) data).has("binId")) {
                    // a picture asked for by its id (e.g. a face alarm's): the stored item's picture
                    Object found = holder.remove("data");
                    JSONObject pic = found instanceof JSONArray && ((JSONArray) found).length() > 0 ? ((JSONArray) found).getJSONObject(0) : null;
                    out.getJSONObject("response").put("ret", pic != null ? 0 : 1).put("resultBin", pic != null ? pic.optString("img") : "");
                    out.put("request", new JSONObject().put("type", type));
                }
            }
        } else if (type.startsWith("Set")) {
            JSONObject holder = holder(server.json("http", "Get" + type.substring(3), true));
            JSONArray list = holder.optJSONArray("data");
            if (list != null && data instanceof JSONObject) {
                // a record per device: the one of the same devId is replaced
                for (int i = list.length() - 1; i >= 0; i--) {
                    if (list.getJSONObject(i).optString("devId").equals(((JSONObject) data).optString("devId"))) {
                        list.remove(i);
                    }
                }
                list.put(data);
            } else {
                holder.put("data", data == null ? JSONObject.NULL : data);
            }
            out = ok(type);
        } else if (type.startsWith("Add") || type.startsWith("Make") || type.startsWith("Update")) {
            String name = type.replaceFirst("^(Add|Make|Update)", "").replaceFirst("Req$", "");
            JSONObject g = server.json("http", getKey(server, name), true);
            JSONArray list = g.optJSONArray("data");
            if (list == null) {
                list = new JSONArray();
                g.put("data", list);
            }
            JSONObject item = data instanceof JSONObject ? new JSONObject(data.toString()) : new JSONObject();
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
            long now = System.currentTimeMillis();
            item.put("userId", account);
            item.put("datetime", format.format(new java.util.Date(now)));
            out = ok(type).put("data", item);
            if (type.startsWith("Make")) {
                // a password for one day, listed under its door (id) and account (name)
                item.put("password", String.format("%06d", s_random.nextInt(1000000)));
                item.put("id", item.optString("doorId")).put("name", account).put("status", "1").put("vaild", 1);
                item.put("beginTime", format.format(new java.util.Date(now)));
                item.put("endTime", format.format(new java.util.Date(now + 24 * 3600 * 1000L)));
                out.getJSONObject("response").put("pwd", item.get("password"))
                        .put("beginTime", item.get("beginTime")).put("endTime", item.get("endTime"));
            }
            list.put(item);
        } else if (type.startsWith("Delete")) {
            out = delete(server, type, data) ? ok(type) : fail(type);
        } else if ("AppOpenDoor".equals(type)) {
            out = openDoor(server, account, data) ? ok(type) : fail(type);
        } else if ("DonotDisturbReq".equals(type)) {
            out = doNotDisturb(server, data) ? ok(type) : fail(type);
        } else {
            out = fail(type);
        }
        reply(ex, HttpURLConnection.HTTP_OK, out);
    }

    // wristband dataType: the field its items carry
    private static final String[] DATA_TYPE_FIELD = {"", "step", "heartRate", "bloodPressure1"};

    /**
     * The items matching the request's fields (e.g. id), of its dataType, newest first, one page of
     * limit items (page counted from 1).
     */
    private static JSONArray select(JSONArray items, JSONObject request) throws Exception {
        int type = request.optInt("dataType", 0);
        int limit = request.optInt("limit", Integer.MAX_VALUE);
        int skip = Math.max(0, request.optInt("page", 1) - 1) * (limit == Integer.MAX_VALUE ? 0 : limit);
        JSONArray out = new JSONArray();
        for (int i = items.length() - 1; i >= 0 && out.length() < limit; i--) {
            JSONObject item = items.optJSONObject(i);
            boolean match = item != null;
            for (Iterator<String> it = request.keys(); match && it.hasNext(); ) {
                String k = it.next();
                if (!"type".equals(k) && item.has(k) && !String.valueOf(item.opt(k)).equals(String.valueOf(request.opt(k)))) {
                    match = false;
                }
            }
            if (match && type > 0 && type < DATA_TYPE_FIELD.length && !item.has(DATA_TYPE_FIELD[type])) {
                match = false;
            }
            if (match && skip-- <= 0) {
                out.put(item);
            }
        }
        return out;
    }

    /** removes the stored item whose fields all match the request data */
    private static boolean delete(NcServer server, String type, Object data) throws Exception {
        String name = type.substring("Delete".length()).replaceFirst("Req$", "");
        {
            JSONObject g = server.json("http", getKey(server, name), false);
            JSONArray list = g == null ? null : g.optJSONArray("data");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (matches(list.optJSONObject(i), data)) {
                    list.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(JSONObject item, Object data) {
        if (item == null || !(data instanceof JSONObject)) {
            return false;
        }
        JSONObject want = (JSONObject) data;
        for (Iterator<String> it = want.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!want.opt(k).toString().equals(String.valueOf(item.opt(k)))) {
                return false;
            }
        }
        return true;
    }

    /** a door of the account's grant info opens and the opening is recorded */
    private static boolean openDoor(NcServer server, String account, Object data) throws Exception {
        if (!(data instanceof JSONObject)) {
            return false;
        }
        String doorId = ((JSONObject) data).optString("doorId");
        JSONObject grant = server.json("http", "GetAppGrantInfo", false);
        JSONArray devs = grant == null ? null : grant.optJSONArray("data");
        for (int i = 0; devs != null && i < devs.length(); i++) {
            JSONArray doors = devs.getJSONObject(i).optJSONArray("doorInfo");
            for (int j = 0; doors != null && j < doors.length(); j++) {
                if (doorId.equals(doors.getJSONObject(j).optString("dId"))) {
                    JSONObject rec = server.json("http", "GetAppTrafficRecordListCmdReq", true);
                    if (rec.optJSONArray("data") == null) {
                        rec.put("data", new JSONArray());
                    }
                    // a record of the door (id) by the account (name), without a photo
                    rec.getJSONArray("data").put(new JSONObject().put("id", doorId).put("name", account)
                            .put("type", ((JSONObject) data).optInt("type")).put("result", "0").put("pic", "")
                            .put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH)
                                    .format(new java.util.Date())));
                    return true;
                }
            }
        }
        return false;
    }

    /** a room of the account's units: its do-not-disturb value ("disturb") becomes the given one */
    private static boolean doNotDisturb(NcServer server, Object data) throws Exception {
        JSONObject rooms = server.json("http", "GetUserRoomInfoListCmdReq", false);
        JSONArray list = rooms == null || !(data instanceof JSONObject) ? null : rooms.optJSONArray("data");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject room = list.getJSONObject(i);
            if (room.optString("roomId").equals(((JSONObject) data).optString("roomId"))) {
                room.put("disturb", ((JSONObject) data).optString("enable"));
                return true;
            }
        }
        return false;
    }

    /** where a stored answer keeps its list "data": in its response (GetDevPolicyInfo) or itself */
    private static JSONObject holder(JSONObject g) {
        JSONObject response = g.optJSONObject("response");
        return response != null && response.has("data") ? response : g;
    }

    /** the stored Get… answer whose name starts with "Get" + name, e.g. GetTemporaryPasswordListCmdReq */
    private static String getKey(NcServer server, String name) {
        Map<String, JSONObject> all = server.m_mapJson.get("http");
        if (all != null) {
            for (String key : all.keySet()) {
                if (key.startsWith("Get" + name)) {
                    return key;
                }
            }
        }
        return "Get" + name;
    }

    private static JSONObject ok(String opt) throws Exception {
        return new JSONObject().put("opt", opt).put("response", new JSONObject().put("ret", 0));
    }

    private static JSONObject fail(String opt) throws Exception {
        return new JSONObject().put("opt", opt).put("response", new JSONObject().put("ret", 1));
    }

    // ======================== plumbing ========================

    private static String newKey() {
        return Long.toHexString(s_random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (Exception e) {
                // skip a malformed pair
            }
        }
        return map;
    }

    /** the bytes of the first part of a multipart body */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int lineEnd = text.indexOf("\r\n");
        if (start < 0 || lineEnd < 0) {
            return new byte[0];
        }
        String boundary = text.substring(0, lineEnd);
        int end = text.indexOf("\r\n" + boundary, start + 4);
        if (end < 0) {
            end = text.length();
        }
        byte[] out = new byte[end - start - 4];
        System.arraycopy(body, start + 4, out, 0, out.length);
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, JSONObject body) throws IOException {
        byte[] b = body.toString().getBytes(NcXml.UTF8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(b);
        }
        ex.close();
    }
}
