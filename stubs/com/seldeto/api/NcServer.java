// Stand-in for the cloud server and the devices behind the NetCore SDK: a small model with state
// (server addresses, accounts with their areas and devices, each device's parameter groups),
// loaded from the plain data file NetCoreData.txt. Requests read or change that state; replies go
// back on the handle's worker thread through the registered callback, framed as the app reads
// them. A request the state cannot answer gets an error reply.
package com.seldeto.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class NcServer {
    // result codes of the Err element ("00" success)
    static final String ERR_OK = "00";
    static final String ERR_FAIL = "01";        // wrong account or password, bad security code
    static final String ERR_NO_LOGIN = "02";    // no session for a Pat request
    static final String ERR_NO_DEVICE = "03";   // unknown device or not the account's
    static final String ERR_UNSUPPORTED = "04"; // nothing in the state answers this request
    static final String ERR_EXISTS = "05";      // account, device or share already there
    static final int ACK_OK = 0;
    static final int ACK_FAIL = 1;

    private static final String[] VERBS = {"Get", "Set", "Edit", "Modify", "Ctrl", "Add", "Del"};
    private static final String DATA_FILE = "NetCoreData.txt";
    private static final Pattern LIST_OP = Pattern.compile("(.+)_(ADD|DEL|EDIT)(_[A-Z]+)?");
    private static final Pattern ITEM_OP = Pattern.compile("(.+)_ITEM_(LIST|ADD|EDIT)_[A-Z]+");

    private static NcServer s_instance;

    static final class Account {
        String m_strName;
        final LinkedHashMap<String, String> m_mapInfo = new LinkedHashMap<String, String>();
        final List<LinkedHashMap<String, Object>> m_listArea = new ArrayList<LinkedHashMap<String, Object>>();
        final List<String> m_listDev = new ArrayList<String>();
    }

    static final class Device {
        String m_strId;
        String m_strOwner;
        final LinkedHashMap<String, String> m_mapMeta = new LinkedHashMap<String, String>();
        final LinkedHashMap<String, Object> m_mapRow = new LinkedHashMap<String, Object>();
    }

    /** ServerInfo fields, plus '@' settings of the stand-in itself */
    final LinkedHashMap<String, String> m_mapServer = new LinkedHashMap<String, String>();
    final LinkedHashMap<String, Account> m_mapAccount = new LinkedHashMap<String, Account>();
    final LinkedHashMap<String, Device> m_mapDevice = new LinkedHashMap<String, Device>();
    /** typed-value groups by owner (device id, "pat:<account>" or "pat:*") then "Client/Name" */
    final Map<String, Map<String, LinkedHashMap<String, Object>>> m_mapGroup =
            new LinkedHashMap<String, Map<String, LinkedHashMap<String, Object>>>();
    /** JSON groups by owner (device id or "*") then group name */
    final Map<String, Map<String, JSONObject>> m_mapJson = new LinkedHashMap<String, Map<String, JSONObject>>();
    /** binary records by owner then group (NcBin names) */
    final Map<String, Map<String, byte[]>> m_mapBin = new LinkedHashMap<String, Map<String, byte[]>>();
    /** security codes issued by GetSecurityCode, by account */
    final Map<String, String> m_mapSecurityCode = new LinkedHashMap<String, String>();
    /** shared devices: {DevId, FromAccount, ToAccount} */
    final List<String[]> m_listShare = new ArrayList<String[]>();
    /** files that finished an alarm video upload */
    final List<String> m_listUpload = new ArrayList<String>();
    /** push sessions (the app's PushService): handles logged in on the PushPort */
    final List<NcHandle> m_listPush = new ArrayList<NcHandle>();
    /** alarm ids are never given twice, not even after a reset (the app keeps the ids it has seen) */
    private static int s_s32AlarmId;
    private String m_strLastAccount;
    private final Random m_random = new Random();

    static synchronized NcServer getInstance() {
        if (s_instance == null) {
            NcServer server = new NcServer();
            server.load();
            s_instance = server;
        }
        return s_instance;
    }

    /** Drops all state and reloads the data file (for tests). */
    static synchronized void reset() {
        s_instance = null;
    }

    // ======================== data file ========================

    /** System property netcore.data, else the class path, else stubs/com/seldeto/api/ under the working dir. */
    private InputStream openData() throws Exception {
        String path = System.getProperty("netcore.data");
        if (path != null && new File(path).isFile()) {
            return new FileInputStream(path);
        }
        InputStream in = NcServer.class.getResourceAsStream(DATA_FILE);
        if (in != null) {
            return in;
        }
        File f = new File("stubs/com/seldeto/api/" + DATA_FILE);
        if (!f.isFile()) {
            f = new File(System.getProperty("user.dir"), "stubs/com/seldeto/api/" + DATA_FILE);
        }
        return new FileInputStream(f);
    }

    private synchronized void load() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(openData(), NcXml.UTF8));
            String[] section = null;
            LinkedHashMap<String, Object> rowTarget = null;
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim().split("\\s+");
                    rowTarget = openSection(section);
                    continue;
                }
                int eq = line.indexOf('=');
                if (section == null || eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = fixLength(line.substring(eq + 1).trim());
                putValue(section, rowTarget, key, value);
            }
        } catch (Exception e) {
            System.err.println("NetCore stand-in: cannot read " + DATA_FILE + ": " + e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /** a fixed text "STR|abc" or "PWD|abc" gets its byte length, as the app writes them; editable ones give their maximum */
    private static String fixLength(String v) {
        if (v.startsWith("STR|") || v.startsWith("PWD|")) {
            String text = v.substring(4);
            return v.substring(0, 3) + "," + text.getBytes(NcXml.UTF8).length + "|" + text;
        }
        return v;
    }

    private LinkedHashMap<String, Object> openSection(String[] s) {
        String kind = s[0];
        if ("Account".equals(kind) && s.length > 1) {
            Account a = new Account();
            a.m_strName = s[1];
            m_mapAccount.put(a.m_strName, a);
        } else if ("Area".equals(kind) && s.length > 1) {
            Account a = m_mapAccount.get(s[1]);
            if (a != null) {
                LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
                a.m_listArea.add(row);
                return row;
            }
        } else if ("Device".equals(kind) && s.length > 1) {
            Device d = new Device();
            d.m_strId = s[1];
            m_mapDevice.put(d.m_strId, d);
            return d.m_mapRow;
        } else if ("Group".equals(kind) && s.length > 2) {
            LinkedHashMap<String, Object> g = group(s[1], s[2], true);
            if (s[2].endsWith("List")) {
                rows(g, true);
            }
        } else if ("Row".equals(kind) && s.length > 2) {
            LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
            rows(group(s[1], s[2], true), true).add(row);
            return row;
        } else if ("Sub".equals(kind) && s.length > 2) {
            // one S row (Sn) of the list group's last row
            List<LinkedHashMap<String, Object>> rows = rows(group(s[1], s[2], true), true);
            if (!rows.isEmpty()) {
                LinkedHashMap<String, Object> last = rows.get(rows.size() - 1);
                if (!(last.get("Sn") instanceof List)) {
                    last.put("Sn", new ArrayList<LinkedHashMap<String, Object>>());
                }
                LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
                subRows(last).add(row);
                return row;
            }
        } else if ("Json".equals(kind) && s.length > 2) {
            json(s[1], s[2], true);
        } else if ("Http".equals(kind) && s.length > 1) {
            json("http", s[1], true);
        }
        return null;
    }

    private void putValue(String[] s, LinkedHashMap<String, Object> row, String key, String value) {
        String kind = s[0];
        if ("Server".equals(kind)) {
            m_mapServer.put(key, value);
        } else if ("Account".equals(kind)) {
            m_mapAccount.get(s[1]).m_mapInfo.put(key, value);
        } else if ("Device".equals(kind)) {
            Device d = m_mapDevice.get(s[1]);
            if (key.startsWith("@")) {
                d.m_mapMeta.put(key.substring(1), value);
                if ("Account".equals(key.substring(1))) {
                    d.m_strOwner = value;
                    Account a = m_mapAccount.get(value);
                    if (a != null) {
                        a.m_listDev.add(d.m_strId);
                    }
                } else if ("SharedTo".equals(key.substring(1))) {
                    m_listShare.add(new String[]{d.m_strId, d.m_strOwner, value});
                }
            } else {
                row.put(key, value);
            }
        } else if ("Area".equals(kind) || "Row".equals(kind) || "Sub".equals(kind)) {
            if (row != null) {
                row.put(key, value);
            }
        } else if ("Group".equals(kind)) {
            group(s[1], s[2], true).put(key, value);
        } else if ("Json".equals(kind) || "Http".equals(kind)) {
            try {
                ("Http".equals(kind) ? json("http", s[1], true) : json(s[1], s[2], true)).put(key, new JSONObject("{\"v\":" + value + "}").get("v"));
            } catch (Exception e) {
                System.err.println("NetCore stand-in: bad JSON value for " + key);
            }
        } else if ("Bin".equals(kind)) {
            Map<String, byte[]> bins = m_mapBin.get(s[1]);
            if (bins == null) {
                bins = new LinkedHashMap<String, byte[]>();
                m_mapBin.put(s[1], bins);
            }
            bins.put(s[2], NcBin.append(bins.get(s[2]), key, value));
        }
    }

    String setting(String key, String def) {
        String v = m_mapServer.get("@" + key);
        return v == null ? def : NcXml.value(v);
    }

    boolean isP2pMode() {
        return "T".equalsIgnoreCase(setting("P2pMode", "F"));
    }

    int getNatType() {
        return NcXml.s32(setting("NatType", "0"), 0);
    }

    /** an address the server hands out, e.g. the HTTP stand-in's port in TrdPartySvrPort */
    String serverValue(String key) {
        return NcXml.value(m_mapServer.get(key));
    }

    /** account and password as the HTTP services check them */
    synchronized boolean checkAccount(String account, String psw) {
        Account a = account == null ? null : m_mapAccount.get(account);
        return a != null && NcXml.value(a.m_mapInfo.get("Psw")).equals(psw);
    }

    /** ServerInfo then hands out the port the HTTP stand-in really listens on */
    synchronized void setHttpPort(int port) {
        for (String key : new String[]{"TrdPartySvrPort", "UpdateSvrPort", "AdSvrPort"}) {
            if (m_mapServer.containsKey(key)) {
                String old = m_mapServer.get(key);
                m_mapServer.put(key, old.substring(0, old.indexOf('|') + 1) + port);
            }
        }
        m_mapServer.put("@HttpPort", String.valueOf(port));
    }

    synchronized void storeUpload(String file) {
        m_listUpload.add(file);
    }

    // ======================== state helpers ========================

    LinkedHashMap<String, Object> group(String owner, String key, boolean create) {
        Map<String, LinkedHashMap<String, Object>> groups = m_mapGroup.get(owner);
        if (groups == null) {
            if (!create) {
                return null;
            }
            groups = new LinkedHashMap<String, LinkedHashMap<String, Object>>();
            m_mapGroup.put(owner, groups);
        }
        LinkedHashMap<String, Object> g = groups.get(key);
        if (g == null && create) {
            g = new LinkedHashMap<String, Object>();
            groups.put(key, g);
        }
        return g;
    }

    /** the S rows (Sn) of a list row */
    @SuppressWarnings("unchecked")
    static List<LinkedHashMap<String, Object>> subRows(LinkedHashMap<String, Object> row) {
        return (List<LinkedHashMap<String, Object>>) row.get("Sn");
    }

    @SuppressWarnings("unchecked")
    static List<LinkedHashMap<String, Object>> rows(LinkedHashMap<String, Object> group, boolean create) {
        Object o = group.get("Ln");
        if (o == null && create) {
            o = new ArrayList<LinkedHashMap<String, Object>>();
            group.put("Ln", o);
        }
        return (List<LinkedHashMap<String, Object>>) o;
    }

    JSONObject json(String owner, String name, boolean create) {
        Map<String, JSONObject> map = m_mapJson.get(owner);
        if (map == null) {
            if (!create) {
                return null;
            }
            map = new LinkedHashMap<String, JSONObject>();
            m_mapJson.put(owner, map);
        }
        JSONObject o = map.get(name);
        if (o == null && create) {
            o = new JSONObject();
            map.put(name, o);
        }
        return o;
    }

    private static String[] splitVerb(String label) {
        for (String verb : VERBS) {
            if (label.startsWith(verb) && label.length() > verb.length()
                    && Character.isUpperCase(label.charAt(verb.length()))) {
                return new String[]{verb, label.substring(verb.length())};
            }
        }
        return new String[]{"", label};
    }

    private static boolean isEmpty(Object v) {
        return v == null || (v instanceof String && NcXml.value((String) v).length() == 0
                && ((String) v).indexOf('|') < 0);
    }

    private static boolean isIdKey(String key) {
        return key.endsWith("Id") || key.endsWith("No") || key.endsWith("Event") || "Pos".equals(key)
                || "Index".equals(key) || "Ch".equals(key) || "Channel".equals(key) || "Num".equals(key)
                || "Zone".equals(key) || "Cid".equals(key);
    }

    /** the row sharing an id-like child with the request, or null */
    private static LinkedHashMap<String, Object> findRow(List<LinkedHashMap<String, Object>> rows, NcXml req) {
        if (rows == null) {
            return null;
        }
        for (Map.Entry<String, Object> e : req.m_mapChild.entrySet()) {
            if (!isIdKey(e.getKey()) || isEmpty(e.getValue()) || !(e.getValue() instanceof String)) {
                continue;
            }
            String want = NcXml.value((String) e.getValue());
            // rows may share this id (a scene's devices its SceneNo): the one matching every id
            // the request gives is meant, else the first
            List<LinkedHashMap<String, Object>> all = filterRows(rows, req);
            LinkedHashMap<String, Object> first = null;
            for (LinkedHashMap<String, Object> row : rows) {
                Object have = row.get(e.getKey());
                if (have instanceof String && want.equals(NcXml.value((String) have))) {
                    if (all.contains(row)) {
                        return row;
                    }
                    first = first == null ? row : first;
                }
            }
            if (first != null) {
                return first;
            }
        }
        return null;
    }

    private static boolean hasIdOf(LinkedHashMap<String, Object> row, NcXml req) {
        for (Map.Entry<String, Object> e : req.m_mapChild.entrySet()) {
            if (isIdKey(e.getKey()) && row.containsKey(e.getKey()) && !isEmpty(e.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** the rows whose id-like fields equal every id-like value the request gives */
    private static List<LinkedHashMap<String, Object>> filterRows(List<LinkedHashMap<String, Object>> rows, NcXml req) {
        List<LinkedHashMap<String, Object>> out = new ArrayList<LinkedHashMap<String, Object>>();
        for (LinkedHashMap<String, Object> row : rows) {
            boolean match = true;
            for (Map.Entry<String, Object> e : req.m_mapChild.entrySet()) {
                Object have = row.get(e.getKey());
                if (isIdKey(e.getKey()) && e.getValue() instanceof String && !isEmpty(e.getValue())
                        && have instanceof String
                        && !NcXml.value((String) e.getValue()).equals(NcXml.value((String) have))) {
                    match = false;
                }
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * A device keeps its field's definition ("STR,32", "S32,0,255"): a written value of the same
     * type takes only its value, as the app sends its own length or "S32,v,v" with it. A text
     * longer than the stored length (data written as "STR|text" holds the text's own length)
     * keeps the written length.
     */
    private static Object keepField(Object stored, Object written) {
        if (!(stored instanceof String) || !(written instanceof String)) {
            return written;
        }
        String s = (String) stored;
        String w = (String) written;
        int ps = s.indexOf('|');
        int pw = w.indexOf('|');
        if (ps < 0 || pw < 0 || !typeOf(s.substring(0, ps)).equals(typeOf(w.substring(0, pw)))) {
            return written;
        }
        String header = s.substring(0, ps);
        String type = typeOf(header);
        if ("STR".equals(type) || "PWD".equals(type) || "GBA".equals(type) || "UTF".equals(type)) {
            int max = header.indexOf(',') < 0 ? -1 : NcXml.s32(header.substring(header.indexOf(',') + 1).split(",")[0], -1);
            String value = w.substring(pw + 1);
            // GBA and UTF values are hex, two digits a byte
            int len = "STR".equals(type) || "PWD".equals(type) ? value.getBytes(NcXml.UTF8).length : value.length() / 2;
            if (max < len) {
                return written;
            }
        }
        return s.substring(0, ps) + w.substring(pw);
    }

    private static String typeOf(String header) {
        int pos = header.indexOf(',');
        return pos < 0 ? header : header.substring(0, pos);
    }

    private static boolean onlyPos(NcXml req) {
        for (String key : req.m_mapChild.keySet()) {
            if (!"Pos".equals(key) && !isProtocolKey(key) && !isRequestKey(key)) {
                return false;
            }
        }
        return req.m_mapChild.containsKey("Pos");
    }

    /** who asks, not what is stored */
    private static boolean isRequestKey(String key) {
        return "Token".equals(key) || "ReqAccount".equals(key) || "IdentityId".equals(key);
    }

    private static boolean isProtocolKey(String key) {
        return "Err".equals(key) || "Total".equals(key) || "Offset".equals(key) || "OffPos".equals(key)
                || "Ln".equals(key);
    }

    /** one page of rows: Total, Offset, Ln + L0..; the whole list when the request gives no offset */
    private void page(List<LinkedHashMap<String, Object>> rows, NcXml req, LinkedHashMap<String, Object> out) {
        boolean paged = req.m_mapChild.containsKey("Offset") || req.m_mapChild.containsKey("OffPos");
        int offset = Math.max(0, NcXml.s32(req.m_mapChild.containsKey("OffPos") ? req.raw("OffPos") : req.raw("Offset"), 0));
        int size = paged ? NcXml.s32(setting("PageSize", "10"), 10) : Integer.MAX_VALUE;
        List<LinkedHashMap<String, Object>> part = new ArrayList<LinkedHashMap<String, Object>>();
        for (int i = offset; i < rows.size() && part.size() < size; i++) {
            part.add(rows.get(i));
        }
        out.put("Total", NcXml.s32(rows.size()));
        if (req.m_mapChild.containsKey("OffPos")) {
            out.put("OffPos", NcXml.s32(offset));
        } else {
            out.put("Offset", NcXml.s32(offset));
        }
        out.put("Ln", part);
    }

    /**
     * Answers Get/Set/Edit/Modify/Ctrl/Add/Del and verb-less labels from one owner's groups.
     * Returns the Err code; the reply children go to out.
     */
    @SuppressWarnings("unchecked")
    private String handleGroups(String owner, String client, NcXml req, LinkedHashMap<String, Object> out) {
        String[] vn = splitVerb(req.m_strLabel);
        String verb = vn[0];
        String name = vn[1];
        LinkedHashMap<String, Object> g = group(owner, client + "/" + name, false);
        if (g == null && !"".equals(verb)) {
            g = group(owner, client + "/" + name + "List", false);
        }
        if (g == null && "".equals(verb)) {
            return null;
        }
        if (g == null && ("Get".equals(verb) || "Ctrl".equals(verb) || "Del".equals(verb))) {
            return null;
        }
        if (g == null) {
            // Set/Edit/Modify/Add store a new group for this device
            g = group(owner, client + "/" + name + ("Add".equals(verb) ? "List" : ""), true);
        }
        List<LinkedHashMap<String, Object>> rows = rows(g, "Add".equals(verb));
        if ("Get".equals(verb) || ("".equals(verb) && rows != null)) {
            for (Map.Entry<String, Object> e : g.entrySet()) {
                if (!"Ln".equals(e.getKey())) {
                    out.put(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, Object> e : req.m_mapChild.entrySet()) {
                if (!out.containsKey(e.getKey()) && !isProtocolKey(e.getKey())) {
                    out.put(e.getKey(), e.getValue());
                }
            }
            if (rows != null) {
                List<LinkedHashMap<String, Object>> part = filterRows(rows, req);
                // one row picked by its id is also given flat, e.g. GetRelateIpc by Zone
                if (part.size() == 1 && findRow(rows, req) != null) {
                    out.putAll(part.get(0));
                }
                page(part, req, out);
            }
            return ERR_OK;
        }
        if ("Add".equals(verb)) {
            LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : req.m_mapChild.entrySet()) {
                if (!isProtocolKey(e.getKey()) && !isRequestKey(e.getKey()) && !isEmpty(e.getValue())) {
                    row.put(e.getKey(), e.getValue());
                }
            }
            // an id the rows carry and the request left out gets the next free number
            if (!rows.isEmpty()) {
                for (String key : rows.get(0).keySet()) {
                    if (isIdKey(key) && !row.containsKey(key)) {
                        int max = 0;
                        for (LinkedHashMap<String, Object> r : rows) {
                            max = Math.max(max, NcXml.s32((String) r.get(key), 0));
                        }
                        row.put(key, NcXml.s32(max + 1));
                    }
                }
            }
            rows.add(row);
            out.putAll(req.m_mapChild);
            out.putAll(row);
            return ERR_OK;
        }
        if ("Set".equals(verb) && rows != null && !rows.isEmpty() && rows.get(0).containsKey(".")
                && req.m_mapChild.containsKey("Pos")) {
            // a plain list item by its position takes the request's value field
            int pos = NcXml.s32(req.raw("Pos"), -1);
            if (pos < 0 || pos >= rows.size()) {
                return ERR_UNSUPPORTED;
            }
            for (Map.Entry<String, Object> e : req.m_mapChild.entrySet()) {
                if (!"Pos".equals(e.getKey()) && !"Type".equals(e.getKey()) && !isProtocolKey(e.getKey())
                        && !isRequestKey(e.getKey()) && e.getValue() instanceof String) {
                    rows.get(pos).put(".", keepField(rows.get(pos).get("."), e.getValue()));
                    break;
                }
            }
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("Set".equals(verb) && rows != null && g.containsKey("Select") && onlyPos(req)) {
            // a list with a selection (e.g. the languages): naming a row selects it
            g.put("Select", keepField(g.get("Select"), req.raw("Pos")));
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        LinkedHashMap<String, Object> row = findRow(rows, req);
        if ("Del".equals(verb)) {
            if (row == null) {
                return ERR_UNSUPPORTED;
            }
            rows.remove(row);
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        // Set, Edit, Modify, Ctrl and verb-less: write the given values
        if (row == null && rows != null && !"Set".equals(verb)) {
            return ERR_UNSUPPORTED;
        }
        if (row == null && rows != null && !rows.isEmpty() && hasIdOf(rows.get(0), req)) {
            // a Set for an id the list does not hold yet adds its row
            row = new LinkedHashMap<String, Object>();
            rows.add(row);
        }
        LinkedHashMap<String, Object> target = row != null ? row : g;
        boolean onlyKnown = "".equals(verb) || "Ctrl".equals(verb) || "Modify".equals(verb);
        for (Map.Entry<String, Object> e : req.m_mapChild.entrySet()) {
            if (isProtocolKey(e.getKey()) || isRequestKey(e.getKey()) || isEmpty(e.getValue())) {
                continue;
            }
            if (onlyKnown && !target.containsKey(e.getKey()) && !"Ctrl".equals(verb)) {
                continue;
            }
            if (e.getValue() instanceof List && target.get(e.getKey()) instanceof List) {
                // S rows given again: their fields go into the stored rows
                List<?> given = (List<?>) e.getValue();
                List<LinkedHashMap<String, Object>> have = subRows(target);
                for (int i = 0; i < given.size() && i < have.size(); i++) {
                    have.get(i).putAll((Map<String, Object>) given.get(i));
                }
                continue;
            }
            target.put(e.getKey(), keepField(target.get(e.getKey()), e.getValue()));
        }
        for (Map.Entry<String, Object> e : req.m_mapChild.entrySet()) {
            if (!isProtocolKey(e.getKey())) {
                out.put(e.getKey(), target.containsKey(e.getKey()) ? target.get(e.getKey()) : e.getValue());
            }
        }
        if ("".equals(verb)) {
            for (Map.Entry<String, Object> e : target.entrySet()) {
                if (!"Ln".equals(e.getKey()) && !out.containsKey(e.getKey())) {
                    out.put(e.getKey(), e.getValue());
                }
            }
        }
        return ERR_OK;
    }

    // ======================== Pat (account) requests ========================

    private Account session(NcHandle h) {
        String name = h == null ? null : h.m_strAccount;
        if (name == null) {
            name = m_strLastAccount;
        }
        return name == null ? null : m_mapAccount.get(name);
    }

    private static void putTyped(LinkedHashMap<String, Object> out, Map<String, String> from, String... keys) {
        for (String key : keys) {
            if (from.containsKey(key)) {
                out.put(key, from.get(key));
            }
        }
    }

    /** A new account of the type @NewUserType, with the request's Psw and AreaId. */
    private Account newAccount(String account, NcXml req) {
        Account a = new Account();
        a.m_strName = account;
        a.m_mapInfo.put("Psw", "PWD," + req.val("Psw").getBytes(NcXml.UTF8).length + "|" + req.val("Psw"));
        a.m_mapInfo.put("UserType", NcXml.s32(NcXml.s32(setting("NewUserType", "9"), 9)));
        a.m_mapInfo.put("UserDbId", NcXml.s32(m_mapAccount.size() + 1));
        a.m_mapInfo.put("UserAlias", NcXml.str(account));
        a.m_mapInfo.put("AreaId", req.m_mapChild.containsKey("AreaId") ? req.raw("AreaId") : NcXml.s32(1));
        a.m_mapInfo.put("Version", NcXml.s32(1));
        a.m_mapInfo.put("AccountId", NcXml.str(account));
        m_mapAccount.put(account, a);
        return a;
    }

    private String pat(NcHandle h, NcXml req, LinkedHashMap<String, Object> out) {
        String label = req.m_strLabel;
        if ("ServerInfo".equals(label)) {
            // only the customer ids the server knows (@CustomIds, comma list) get an answer
            String ids = "," + setting("CustomIds", "11").replace(" ", "") + ",";
            if (!ids.contains("," + NcXml.s32(req.raw("CustomId"), -1) + ",")) {
                return ERR_UNSUPPORTED;
            }
            for (Map.Entry<String, String> e : m_mapServer.entrySet()) {
                if (!e.getKey().startsWith("@")) {
                    out.put(e.getKey(), e.getValue());
                }
            }
            out.put("CustomId", req.raw("CustomId"));
            return ERR_OK;
        }
        if ("Login".equals(label)) {
            Account a = m_mapAccount.get(req.val("Account"));
            out.put("Account", req.raw("Account"));
            if (a == null || !NcXml.value(a.m_mapInfo.get("Psw")).equals(req.val("Psw"))) {
                // a failed login ends the client's session
                if (h != null) {
                    h.m_strAccount = null;
                }
                m_strLastAccount = null;
                return ERR_FAIL;
            }
            if (h != null) {
                h.m_strAccount = a.m_strName;
            }
            if (h != null && NcBin.netPort(h.m_netInfo) == NcXml.s32(m_mapServer.get("PushPort"), -1)) {
                // a push session: alarms of the account's devices go to it; the main session stays
                if (!m_listPush.contains(h)) {
                    m_listPush.add(h);
                }
                putTyped(out, a.m_mapInfo, "UserDbId");
                return ERR_OK;
            }
            m_strLastAccount = a.m_strName;
            putTyped(out, a.m_mapInfo, "UserType", "UserDbId", "UserAlias", "AreaId", "Version");
            return ERR_OK;
        }
        if ("GetSecurityCode".equals(label)) {
            String account = req.val("Account");
            boolean exists = m_mapAccount.containsKey(account);
            // Mode 2 registers by e-mail: account and password come with it; the mail link is
            // taken as followed, so the account exists at once
            if (NcXml.s32(req.raw("Mode"), 0) == 2) {
                if (account.length() == 0 || req.val("Psw").length() == 0) {
                    return ERR_FAIL;
                }
                if (exists) {
                    return ERR_EXISTS;
                }
                newAccount(account, req);
                out.put("Account", req.raw("Account"));
                return ERR_OK;
            }
            // Mode 0 registers a new account, any other mode resets an existing one
            if (account.length() == 0 || (NcXml.s32(req.raw("Mode"), 0) == 0) == exists) {
                return exists ? ERR_EXISTS : ERR_FAIL;
            }
            String code = String.format("%06d", m_random.nextInt(1000000));
            m_mapSecurityCode.put(account, code);
            // stands for the text message the server would send
            System.out.println("NetCore stand-in: security code for " + account + " is " + code);
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("Register".equals(label)) {
            String account = req.val("Account");
            String code = m_mapSecurityCode.get(account);
            if (code == null || !code.equals(req.val("SecurityCode")) || req.val("Psw").length() == 0) {
                return ERR_FAIL;
            }
            m_mapSecurityCode.remove(account);
            Account a = m_mapAccount.get(account);
            if (a == null) {
                a = newAccount(account, req);
            }
            a.m_mapInfo.put("Psw", "PWD," + req.val("Psw").getBytes(NcXml.UTF8).length + "|" + req.val("Psw"));
            out.put("Account", req.raw("Account"));
            return ERR_OK;
        }
        Account a = session(h);
        if (a == null) {
            return ERR_NO_LOGIN;
        }
        if ("GetAreaList".equals(label)) {
            page(a.m_listArea, req, out);
            return ERR_OK;
        }
        if ("GetDevList".equals(label)) {
            List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
            for (String id : a.m_listDev) {
                Device d = m_mapDevice.get(id);
                if (d != null) {
                    rows.add(d.m_mapRow);
                }
            }
            page(rows, req, out);
            return ERR_OK;
        }
        if ("DelDev".equals(label)) {
            String id = req.val("DevId").length() > 0 ? req.val("DevId") : req.m_strDevId;
            if (id == null || !a.m_listDev.remove(id)) {
                return ERR_NO_DEVICE;
            }
            Device d = m_mapDevice.get(id);
            if (d != null && a.m_strName.equals(d.m_strOwner)) {
                d.m_strOwner = null;
            }
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        // a device of the account is a server-side account too: AccountId names it, Alias is its name
        Device dev = a.m_listDev.contains(req.val("AccountId")) ? m_mapDevice.get(req.val("AccountId")) : null;
        if ("GetAccountInfo".equals(label) && dev != null) {
            LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("AccountId", dev.m_mapRow.get("DevId"));
            row.put("Alias", dev.m_mapRow.get("DevAlias"));
            List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
            rows.add(row);
            page(rows, req, out);
            return ERR_OK;
        }
        if ("ModifyAccountInfo".equals(label) && dev != null) {
            if (req.m_mapChild.containsKey("Alias")) {
                dev.m_mapRow.put("DevAlias", req.raw("Alias"));
            }
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("GetAccountInfo".equals(label)) {
            LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>(a.m_mapInfo);
            List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
            rows.add(row);
            page(rows, req, out);
            return ERR_OK;
        }
        if ("ModifyAccountInfo".equals(label)) {
            for (Map.Entry<String, Object> e : req.m_mapChild.entrySet()) {
                if (e.getValue() instanceof String && !isEmpty(e.getValue())
                        && a.m_mapInfo.containsKey(e.getKey())) {
                    a.m_mapInfo.put(e.getKey(), (String) e.getValue());
                }
            }
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        String err = patAccount(h, a, req, out);
        if (err != null) {
            return err;
        }
        String devId = req.val("DevId");
        if (devId.length() > 0 && m_mapDevice.containsKey(devId)) {
            return patDevice(h, m_mapDevice.get(devId), req, out);
        }
        err = handleGroups("pat:" + a.m_strName, "Pat", req, out);
        if (err == null) {
            err = handleGroups("pat:*", "Pat", req, out);
        }
        return err == null ? ERR_UNSUPPORTED : err;
    }

    /**
     * Account requests that change more than one group: adding a device, sharing, alarms.
     * Returns null for the other labels.
     */
    private String patAccount(NcHandle h, Account a, NcXml req, LinkedHashMap<String, Object> out) {
        String label = req.m_strLabel;
        String devId = req.val("DevId");
        Device d = m_mapDevice.get(devId);
        if ("AddNewDev".equals(label)) {
            if (d == null || (d.m_strOwner != null && !a.m_strName.equals(d.m_strOwner))) {
                return ERR_NO_DEVICE;
            }
            if (a.m_listDev.contains(devId)) {
                return ERR_EXISTS;
            }
            d.m_strOwner = a.m_strName;
            a.m_listDev.add(devId);
            if (req.val("Alias").length() > 0) {
                d.m_mapRow.put("DevAlias", req.raw("Alias"));
            }
            if (req.val("P2pUserPwd").length() > 0) {
                d.m_mapRow.put("P2pUserPwd", req.raw("P2pUserPwd"));
            }
            if (!a.m_listArea.isEmpty() && !d.m_mapRow.containsKey("ParentId")) {
                d.m_mapRow.put("ParentId", a.m_listArea.get(0).get("NodeId"));
            }
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("ShareTo".equals(label) || "UnShareTo".equals(label) || "DelShare".equals(label)) {
            // UnShareTo names its accounts as ",a,b,"; DelShare without DevId drops all that
            // FromAccount shared to me
            String from = "DelShare".equals(label) ? req.val("FromAccount") : a.m_strName;
            List<String> listTo = new ArrayList<String>();
            for (String to : ("DelShare".equals(label) ? a.m_strName : req.val("ToAccount")).split(",")) {
                if (to.trim().length() > 0) {
                    listTo.add(to.trim());
                }
            }
            boolean bAllDev = "DelShare".equals(label) && devId.length() == 0;
            if ((d == null && !bAllDev) || listTo.isEmpty() || !m_mapAccount.containsKey(from)) {
                return ERR_NO_DEVICE;
            }
            for (String to : listTo) {
                if (!m_mapAccount.containsKey(to) || from.equals(to)
                        || (d != null && !m_mapAccount.get(from).m_listDev.contains(devId))) {
                    return ERR_NO_DEVICE;
                }
            }
            List<String[]> listFound = new ArrayList<String[]>();
            for (String[] share : m_listShare) {
                if ((bAllDev || share[0].equals(devId)) && share[1].equals(from) && listTo.contains(share[2])) {
                    listFound.add(share);
                }
            }
            if ("ShareTo".equals(label)) {
                if (!listFound.isEmpty()) {
                    return ERR_EXISTS;
                }
                for (String to : listTo) {
                    m_listShare.add(new String[]{devId, from, to});
                }
            } else if (listFound.isEmpty()) {
                return ERR_NO_DEVICE;
            } else {
                m_listShare.removeAll(listFound);
            }
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("GetShareDevList".equals(label)) {
            // ReqMark 2: my devices with the accounts they go to (Sn); 1: devices shared with me
            int mark = NcXml.s32(req.raw("ReqMark"), 0);
            List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
            for (String id : mark == 2 ? a.m_listDev : new ArrayList<String>()) {
                List<LinkedHashMap<String, Object>> to = new ArrayList<LinkedHashMap<String, Object>>();
                for (String[] share : m_listShare) {
                    if (share[0].equals(id) && share[1].equals(a.m_strName)) {
                        LinkedHashMap<String, Object> sn = new LinkedHashMap<String, Object>();
                        sn.put("ToAccount", NcXml.str(share[2]));
                        to.add(sn);
                    }
                }
                if (!to.isEmpty()) {
                    LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>(m_mapDevice.get(id).m_mapRow);
                    row.put("Sn", to);
                    rows.add(row);
                }
            }
            for (String[] share : mark == 1 ? m_listShare : new ArrayList<String[]>()) {
                if (share[2].equals(a.m_strName) && m_mapDevice.containsKey(share[0])) {
                    LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>(m_mapDevice.get(share[0]).m_mapRow);
                    row.put("FromAccount", NcXml.str(share[1]));
                    rows.add(row);
                }
            }
            out.put("ReqMark", req.raw("ReqMark"));
            page(rows, req, out);
            return ERR_OK;
        }
        if ("AppAlarm".equals(label) || "OneKeyAlarm".equals(label)) {
            if ("AppAlarm".equals(label) && (d == null || !mayUse(h, d))) {
                return ERR_NO_DEVICE;
            }
            LinkedHashMap<String, Object> alarm = new LinkedHashMap<String, Object>();
            alarm.put("DevId", d == null ? NcXml.str(a.m_strName) : d.m_mapRow.get("DevId"));
            alarm.put("DevAlias", d == null ? a.m_mapInfo.get("UserAlias") : d.m_mapRow.get("DevAlias"));
            alarm.put("AlarmCodeId", req.m_mapChild.containsKey("AlarmEvent") ? req.raw("AlarmEvent") : req.raw("Event"));
            alarm.put("AlarmTime", req.val("AlarmTime").length() > 0 ? req.raw("AlarmTime") : NcXml.str(
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH).format(new java.util.Date())));
            alarm.put("AlarmState", NcXml.s32(0));
            rows(group("pat:" + a.m_strName, "Pat/AlarmInfo", true), true).add(0, alarm);
            if (d != null) {
                pushAlarm(d, NcXml.value((String) alarm.get("AlarmCodeId")), NcXml.value((String) alarm.get("AlarmTime")), 0, 0);
            }
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("QueryAlarmInfo".equals(label)) {
            List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
            for (LinkedHashMap<String, Object> alarm : rows(group("pat:" + a.m_strName, "Pat/AlarmInfo", true), true)) {
                String time = NcXml.value((String) alarm.get("AlarmTime"));
                // the time range, when given: "yyyy-MM-dd HH:mm:ss" texts compare as times
                boolean bIsInRange = req.val("StartTime").length() == 0 || req.val("EndTime").length() == 0
                        || (time.compareTo(req.val("StartTime")) >= 0 && time.compareTo(req.val("EndTime")) <= 0);
                if (bIsInRange && (devId.length() == 0 || devId.equals(NcXml.value((String) alarm.get("DevId"))))) {
                    rows.add(alarm);
                }
            }
            int from = Math.max(0, NcXml.s32(req.raw("Index0"), 0));
            int count = NcXml.s32(req.raw("Index1"), rows.size());
            boolean onlyTotal = NcXml.s32(req.raw("IsOnlyGetTotal"), 0) == 1;
            List<LinkedHashMap<String, Object>> part = new ArrayList<LinkedHashMap<String, Object>>();
            for (int i = from; !onlyTotal && i < rows.size() && part.size() < count; i++) {
                part.add(rows.get(i));
            }
            out.put("Total", NcXml.s32(rows.size()));
            out.put("Ln", part);
            return ERR_OK;
        }
        return null;
    }

    /**
     * A panel's arm state set by the app is reported as an event (3401 away, 3441 stay, 1401
     * disarm), a Max panel's area (SetArea, Pos from 0) with its area number (from 1). Arming
     * while one of its zones is open (@OpenZone of the device, a door left open) then sets that
     * zone's alarm off: 1131 perimeter alarm. Both go to the owner's alarm history and are pushed.
     * Host/SetAlarmStatus DevStatus and SetArea Status: 0 away, 2 stay, 1 disarm; Pat/SetAlarmState
     * State: 0 away, 1 stay, 2 disarm. Clear (3) changes no arm state and reports none.
     */
    private void reportArmState(NcXml req, String devId) {
        String[] events = {"3401", "1401", "3441"};
        int s32State;
        int s32Area = 0;
        if ("SetAlarmStatus".equals(req.m_strLabel) && !"Pat".equals(req.m_strClient)) {
            s32State = NcXml.s32(req.raw("DevStatus"), 0);
        } else if ("SetArea".equals(req.m_strLabel) && !"Pat".equals(req.m_strClient)) {
            s32State = NcXml.s32(req.raw("Status"), 0);
            s32Area = NcXml.s32(req.raw("Pos"), 0) + 1;
        } else if ("SetAlarmState".equals(req.m_strLabel) && "Pat".equals(req.m_strClient)) {
            devId = req.val("DevId");
            events = new String[]{"3401", "3441", "1401"};
            s32State = NcXml.s32(req.raw("State"), 0);
        } else {
            return;
        }
        Device d = devId == null ? null : m_mapDevice.get(devId);
        if (d == null || s32State > 2) {
            return;
        }
        String event = events[Math.max(0, s32State)];
        raiseAlarm(d, event, 0, s32Area);
        if (!"1401".equals(event) && d.m_mapMeta.containsKey("OpenZone")) {
            raiseAlarm(d, "1131", NcXml.s32(d.m_mapMeta.get("OpenZone"), 0), s32Area);
        }
    }

    /** An event of a device (area 0) or of its area: kept in its owner's alarm history and pushed. */
    private void raiseAlarm(Device d, String event, int zone, int area) {
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH).format(new java.util.Date());
        if (d.m_strOwner != null) {
            LinkedHashMap<String, Object> alarm = new LinkedHashMap<String, Object>();
            alarm.put("DevId", d.m_mapRow.get("DevId"));
            alarm.put("DevAlias", d.m_mapRow.get("DevAlias"));
            alarm.put("AlarmCodeId", NcXml.str(event));
            alarm.put("AlarmTime", NcXml.str(time));
            alarm.put("AlarmState", NcXml.s32(0));
            rows(group("pat:" + d.m_strOwner, "Pat/AlarmInfo", true), true).add(0, alarm);
        }
        LinkedHashMap<String, Object> log = group(d.m_strId, "Host/LogList", false);
        if (log != null) {
            // the panel's own log, newest first: "yyyy-MM-dd HH:mm <event>"
            LinkedHashMap<String, Object> entry = new LinkedHashMap<String, Object>();
            String text = "3401".equals(event) ? "Arm by app" : "3441".equals(event) ? "Stay arm by app"
                    : "1401".equals(event) ? "Disarm by app" : "6666".equals(event) ? "Emergency alarm"
                    : zone > 0 ? "Zone " + zone + " alarm" : "Alarm " + event;
            entry.put(".", NcXml.str(time.substring(0, 16) + " " + text));
            rows(log, true).add(0, entry);
        }
        pushAlarm(d, event, time, zone, area);
    }

    /**
     * Sends an alarm of a device (InfoType 1) to the push sessions of every account that owns it or
     * has it shared; the zone's camera comes from the device's Pat/RelateIpc rows.
     */
    private void pushAlarm(Device d, String event, String time, int zone, int area) {
        LinkedHashMap<String, Object> push = new LinkedHashMap<String, Object>();
        push.put("AlarmId", NcXml.str(d.m_strId + "-" + (++s_s32AlarmId)));
        push.put("InfoType", NcXml.s32(1));
        push.put("DevId", d.m_mapRow.get("DevId"));
        push.put("Alias", d.m_mapRow.get("DevAlias"));
        push.put("AlarmEvent", NcXml.str(event));
        push.put("AlarmTime", NcXml.str(time));
        push.put("Zone", NcXml.s32(zone));
        push.put("ZoneName", NcXml.str(""));
        push.put("SubDevName", NcXml.str(""));
        push.put("Area", NcXml.s32(area));
        push.put("Channel", NcXml.s32(-1));
        push.put("RelateIpc", NcXml.str(""));
        push.put("RelateChannel", NcXml.s32(-1));
        LinkedHashMap<String, Object> relate = group(d.m_strId, "Pat/RelateIpc", false);
        for (LinkedHashMap<String, Object> row : relate == null ? new ArrayList<LinkedHashMap<String, Object>>() : rows(relate, true)) {
            if (NcXml.s32((String) row.get("Zone"), -1) == zone) {
                push.put("RelateIpc", row.get("IpcId"));
                push.put("RelateChannel", row.get("Channel"));
            }
        }
        sendPush(d, NcBin.textFrame(d.m_strId, NcXml.reply("Pat", "Push", push, null)));
    }

    /** A push frame of a device to the push sessions of every account that owns it or has it shared. */
    private void sendPush(Device d, byte[] frame) {
        for (Iterator<NcHandle> it = m_listPush.iterator(); it.hasNext(); ) {
            NcHandle h = it.next();
            if (!h.m_bIsOpen) {
                it.remove();
            } else if (mayUse(h, d)) {
                h.callBack("NMCallBack", frame);
            }
        }
    }

    /**
     * A device reports its new status after a command as the JSON push {Id, Status} the screens
     * wait on: a HiFi host its player state after CtrlHiFi, a sub-device with channels (S rows)
     * its DevNo and channels (Array) after CtrlDev.
     */
    private void reportStatus(NcXml req, String devId) {
        Device d = devId == null ? null : m_mapDevice.get(devId);
        boolean bIsHiFi = "CtrlHiFi".equals(req.m_strLabel);
        LinkedHashMap<String, Object> g = d == null ? null
                : group(devId, req.m_strClient + (bIsHiFi ? "/HiFiStatus" : "/DevList"), false);
        try {
            if (g != null && bIsHiFi) {
                pushStatus(d, jsonOf(g));
            } else if (g != null && "CtrlDev".equals(req.m_strLabel)) {
                LinkedHashMap<String, Object> row = findRow(rows(g, false), req);
                if (row != null && row.get("Sn") instanceof List) {
                    JSONArray array = new JSONArray();
                    for (LinkedHashMap<String, Object> sn : subRows(row)) {
                        array.put(jsonOf(sn));
                    }
                    pushStatus(d, new JSONObject().put("DevNo", NcXml.s32((String) row.get("DevNo"), 0)).put("Array", array));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pushStatus(Device d, JSONObject status) throws Exception {
        byte[] text = new JSONObject().put("Id", d.m_strId).put("Status", status).toString().getBytes(NcXml.UTF8);
        sendPush(d, NcBin.textFrame(d.m_strId, text));
    }

    /** typed values as JSON: numbers as numbers, the rest as text */
    private static JSONObject jsonOf(Map<String, Object> map) throws Exception {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getValue() instanceof String) {
                String value = NcXml.value((String) e.getValue());
                json.put(e.getKey(), value.matches("-?\\d+") ? (Object) Integer.valueOf(value) : value);
            }
        }
        return json;
    }

    /**
     * Pat requests about one device (DevId child), e.g. SetAlarmState, SetPrivacy: kept in the
     * device's Pat groups; a Set of X also writes X (or the State value) into the device's list row.
     */
    private String patDevice(NcHandle h, Device d, NcXml req, LinkedHashMap<String, Object> out) {
        if (!mayUse(h, d)) {
            return ERR_NO_DEVICE;
        }
        String[] vn = splitVerb(req.m_strLabel);
        if ("SetRelateIpc".equals(req.m_strLabel)) {
            // one camera channel per zone; an empty IpcId unbinds the zone
            List<LinkedHashMap<String, Object>> rows = rows(group(d.m_strId, "Pat/RelateIpc", true), true);
            LinkedHashMap<String, Object> row = null;
            for (LinkedHashMap<String, Object> r : rows) {
                if (req.val("Zone").equals(NcXml.value((String) r.get("Zone")))) {
                    row = r;
                }
            }
            if (row != null) {
                rows.remove(row);
            }
            if (req.val("IpcId").length() > 0) {
                row = new LinkedHashMap<String, Object>();
                row.put("Zone", req.raw("Zone"));
                row.put("IpcId", req.raw("IpcId"));
                row.put("Channel", req.raw("Channel"));
                rows.add(row);
            }
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("GetRelateIpcList".equals(req.m_strLabel)) {
            // the cameras linked to the device's zones (SetRelateIpc), each channel once
            List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
            List<String> listSeen = new ArrayList<String>();
            LinkedHashMap<String, Object> relate = group(d.m_strId, "Pat/RelateIpc", false);
            for (LinkedHashMap<String, Object> r : relate == null ? new ArrayList<LinkedHashMap<String, Object>>() : rows(relate, true)) {
                String key = NcXml.value((String) r.get("IpcId")) + "/" + NcXml.value((String) r.get("Channel"));
                if (!listSeen.contains(key)) {
                    listSeen.add(key);
                    LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("IpcId", r.get("IpcId"));
                    row.put("Channel", r.get("Channel"));
                    rows.add(row);
                }
            }
            out.put("Total", NcXml.s32(rows.size()));
            out.put("Ln", NcXml.s32(req.raw("IsOnlyTotal"), 0) == 1 ? new ArrayList<LinkedHashMap<String, Object>>() : rows);
            return ERR_OK;
        }
        String err = handleGroups(d.m_strId, "Pat", req, out);
        if (err == null && "Get".equals(vn[0]) && d.m_mapRow.containsKey(vn[1])) {
            out.putAll(req.m_mapChild);
            out.put(vn[1], d.m_mapRow.get(vn[1]));
            return ERR_OK;
        }
        if (ERR_OK.equals(err) && "SetAlarmState".equals(req.m_strLabel)) {
            // old panels: State 0 away, 1 stay, 2 disarm, 3 clear; the list row keeps 3 / 2 / 1
            int s32State = NcXml.s32(req.raw("State"), 3);
            if (s32State < 3) {
                d.m_mapRow.put("AlarmState", NcXml.s32(3 - s32State));
            }
        } else if (ERR_OK.equals(err) && "Set".equals(vn[0]) && d.m_mapRow.containsKey(vn[1])) {
            String v = req.m_mapChild.containsKey(vn[1]) ? req.raw(vn[1]) : req.raw("State");
            if (v.length() > 0) {
                d.m_mapRow.put(vn[1], v);
            }
        }
        return err == null ? ERR_UNSUPPORTED : err;
    }

    // ======================== device requests ========================

    private boolean mayUse(NcHandle h, Device d) {
        Account a = session(h);
        if (a == null) {
            return false;
        }
        if (a.m_listDev.contains(d.m_strId)) {
            return true;
        }
        for (String[] share : m_listShare) {
            if (share[0].equals(d.m_strId) && share[2].equals(a.m_strName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private String device(NcHandle h, String devId, NcXml req, LinkedHashMap<String, Object> out) {
        Device d = devId == null ? null : m_mapDevice.get(devId);
        if (session(h) == null) {
            return ERR_NO_LOGIN;
        }
        if (d == null || !mayUse(h, d)) {
            return ERR_NO_DEVICE;
        }
        if ("GetLog".equals(req.m_strLabel) && group(devId, req.m_strClient + "/Log", false) != null) {
            // the device's log of one type (TYP value) within TimeS..TimeE ("yyyy.MM.dd.HH.mm.ss");
            // a panel's log (Host/LogList, bare values) is a plain Get below
            List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
            LinkedHashMap<String, Object> log = group(devId, req.m_strClient + "/Log", false);
            for (LinkedHashMap<String, Object> row : log == null ? new ArrayList<LinkedHashMap<String, Object>>() : rows(log, true)) {
                String time = NcXml.value((String) row.get("Time"));
                if (req.val("Type").equals(NcXml.value((String) row.get("Type")))
                        && time.compareTo(req.val("TimeS")) >= 0 && time.compareTo(req.val("TimeE")) <= 0) {
                    rows.add(row);
                }
            }
            out.put("Type", req.raw("Type"));
            page(rows, req, out);
            return ERR_OK;
        }
        if ("SetByWay".equals(req.m_strLabel)) {
            return setByWay(group(devId, req.m_strClient + "/ByWayList", false), req, out);
        }
        if ("CtrlDev".equals(req.m_strLabel) && req.m_mapChild.containsKey("Index")) {
            // a channel (Index) of a sub-device with S rows: its OnOffStatus, or a light's Cmd
            // (1 on, 2 off, as OnOffStatus)
            LinkedHashMap<String, Object> g = group(devId, req.m_strClient + "/DevList", false);
            LinkedHashMap<String, Object> row = g == null ? null : findRow(rows(g, false), req);
            int index = NcXml.s32(req.raw("Index"), -1);
            if (row != null && row.get("Sn") instanceof List) {
                if (index < 0 || index >= subRows(row).size()) {
                    return ERR_UNSUPPORTED;
                }
                subRows(row).get(index).put("OnOffStatus", req.m_mapChild.containsKey("Cmd") ? req.raw("Cmd") : req.raw("OnOffStatus"));
                out.putAll(req.m_mapChild);
                return ERR_OK;
            }
        }
        if ("OpSwitch".equals(req.m_strLabel)) {
            // switch a socket (Pos) on or off: its Status in the switch list
            LinkedHashMap<String, Object> g = group(devId, req.m_strClient + "/SwitchInfoList", false);
            LinkedHashMap<String, Object> row = g == null ? null : findRow(rows(g, false), req);
            if (row == null) {
                return ERR_UNSUPPORTED;
            }
            row.put("Status", "TYP,NONE|" + ("T".equals(req.val("En")) ? 1 : 0));
            out.putAll(req.m_mapChild);
            out.put("Status", row.get("Status"));
            return ERR_OK;
        }
        if ("FskStudy".equals(req.m_strLabel)) {
            return fskStudy(devId, req, out);
        }
        if ("DelWlsDev".equals(req.m_strLabel)) {
            // the numbered wireless device leaves the panel's list (Host/WlsList, read by GetWlsList)
            LinkedHashMap<String, Object> g = group(devId, req.m_strClient + "/WlsList", false);
            LinkedHashMap<String, Object> row = g == null ? null : findRow(rows(g, false), req);
            if (row == null) {
                return ERR_UNSUPPORTED;
            }
            rows(g, false).remove(row);
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("SwScan".equals(req.m_strLabel)) {
            // a Wi-Fi switch waiting near the panel (Host/SwWaiting) joins its switch list; none: not found
            if (learn(devId, req.m_strClient + "/SwWaiting", req.m_strClient + "/SwList") == null) {
                return ERR_UNSUPPORTED;
            }
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("EditDev".equals(req.m_strLabel) && req.m_mapChild.get("L0") instanceof Map) {
            // the channels' names come as Ln + L0…: they go into the sub-device's S rows
            LinkedHashMap<String, Object> g = group(devId, req.m_strClient + "/DevList", false);
            LinkedHashMap<String, Object> row = g == null ? null : findRow(rows(g, false), req);
            if (row != null && row.get("Sn") instanceof List) {
                req.m_mapChild.remove("Ln");
                for (int i = 0; req.m_mapChild.get("L" + i) instanceof Map; i++) {
                    Map<String, Object> channel = (Map<String, Object>) req.m_mapChild.remove("L" + i);
                    if (i < subRows(row).size()) {
                        subRows(row).get(i).putAll(channel);
                    }
                }
            }
        }
        if ("CheckUpdate".equals(req.m_strLabel) || "Update".equals(req.m_strLabel)) {
            return checkUpdate(group(devId, req.m_strClient + "/CheckUpdate", false), group(devId, "Host/Version", false), req, out);
        }
        if ("EmergencyAlarm".equals(req.m_strLabel)) {
            // the panel's emergency alarm, the event of the app's own SOS (AppAlarm 6666)
            raiseAlarm(d, "6666", 0, 0);
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("SetAlarmStatus".equals(req.m_strLabel) && group(devId, "Home/AreaList", false) != null
                && NcXml.s32(req.raw("AreaNo"), 0) > 0) {
            // an area of the recorder keeps its own state (DevStatus 0 arm, 1 disarm, 2 stay, 3 clear)
            LinkedHashMap<String, Object> row = findRow(rows(group(devId, "Home/AreaList", false), true), req);
            if (row == null) {
                return ERR_UNSUPPORTED;
            }
            if (NcXml.s32(req.raw("DevStatus"), 3) < 3) {
                row.put("AlarmStatus", NcXml.s32(NcXml.s32(req.raw("DevStatus"), 0)));
            }
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if ("SetArea".equals(req.m_strLabel) && group(devId, req.m_strClient + "/AreaList", false) != null
                && findRow(rows(group(devId, req.m_strClient + "/AreaList", false), false), req) == null) {
            // a Max panel refuses an area (Pos) it does not have
            return ERR_UNSUPPORTED;
        }
        if ("CtrlHiFi".equals(req.m_strLabel)) {
            return ctrlHiFi(group(devId, req.m_strClient + "/HiFiStatus", false), NcXml.s32(req.raw("KeyValue"), 0), out);
        }
        if (("SetArea".equals(req.m_strLabel) ? NcXml.s32(req.raw("Status"), 0)
                : "SetAlarmStatus".equals(req.m_strLabel) ? NcXml.s32(req.raw("DevStatus"), 0) : 0) == 3) {
            // Clear silences the alarm: the arm state stays
            out.putAll(req.m_mapChild);
            return ERR_OK;
        }
        if (req.m_strLabel.startsWith("Add") && req.m_mapChild.containsKey("DevNo") && !req.m_mapChild.containsKey("Name")) {
            // a row naming a device (a scene's device) goes with the device's name from its list
            LinkedHashMap<String, Object> g = group(devId, req.m_strClient + "/DevList", false);
            LinkedHashMap<String, Object> dev = g == null ? null : findRow(rows(g, false), req);
            if (dev != null && dev.containsKey("Name")) {
                req.m_mapChild.put("Name", dev.get("Name"));
            }
        }
        String err = handleGroups(devId, req.m_strClient, req, out);
        if (ERR_OK.equals(err) && "SetAlarmStatus".equals(req.m_strLabel)) {
            // the panel reports its new state to the server's list row (3 away, 2 stay, 1 disarm)
            String strStatus = req.raw("DevStatus");
            int s32State = strStatus.startsWith("TYP,ARM|") ? 3 : strStatus.startsWith("TYP,STAY|") ? 2
                    : strStatus.startsWith("TYP,DISARM|") ? 1 : 0;
            if (s32State > 0) {
                d.m_mapRow.put("AlarmState", NcXml.s32(s32State));
            }
        }
        return err == null ? ERR_UNSUPPORTED : err;
    }

    /** a zone's bypass (bit 2 of its ByWay value); the reply names the zone's Pos */
    private static String setByWay(LinkedHashMap<String, Object> g, NcXml req, LinkedHashMap<String, Object> out) {
        int pos = NcXml.s32(req.raw("Pos"), -1);
        List<LinkedHashMap<String, Object>> rows = g == null ? null : rows(g, false);
        if (rows == null || pos < 0 || pos >= rows.size()) {
            return ERR_UNSUPPORTED;
        }
        int value = NcXml.s32((String) rows.get(pos).get("."), 0);
        value = "T".equals(req.val("En")) ? value | 4 : value & ~4;
        rows.get(pos).put(".", NcXml.s32(value));
        out.put("Pos", req.raw("Pos"));
        out.put("En", req.raw("En"));
        return ERR_OK;
    }

    /**
     * FSK learning: Study on learns the first device waiting near the panel (Host/WlsWaiting) into
     * Host/WlsList and answers Status 0 with its Type, Num and Code, or Status 1 (timeout) when none
     * waits. The panel keeps that result (Host/FskStudy) and answers it again to Study off.
     */
    private String fskStudy(String devId, NcXml req, LinkedHashMap<String, Object> out) {
        if (group(devId, req.m_strClient + "/WlsList", false) == null) {
            return ERR_UNSUPPORTED;
        }
        LinkedHashMap<String, Object> study = group(devId, req.m_strClient + "/FskStudy", true);
        if ("T".equals(req.val("Study")) || !study.containsKey("Status")) {
            LinkedHashMap<String, Object> row = "T".equals(req.val("Study"))
                    ? learn(devId, req.m_strClient + "/WlsWaiting", req.m_strClient + "/WlsList") : null;
            study.clear();
            study.put("Status", NcXml.s32(row == null ? 1 : 0));
            if (row != null) {
                study.put("Type", row.get("Type"));
                study.put("Num", row.get("Num"));
                study.put("Code", row.get("Code"));
            }
        }
        out.put("Study", req.raw("Study"));
        out.putAll(study);
        return ERR_OK;
    }

    /**
     * The first device waiting in the group wait (a device near the panel ready to pair) joins
     * the list group with the lowest free Num; returns its new row, or null when none waits.
     */
    private LinkedHashMap<String, Object> learn(String devId, String wait, String list) {
        LinkedHashMap<String, Object> w = group(devId, wait, false);
        List<LinkedHashMap<String, Object>> waiting = w == null ? null : rows(w, false);
        if (waiting == null || waiting.isEmpty()) {
            return null;
        }
        List<LinkedHashMap<String, Object>> rows = rows(group(devId, list, true), true);
        List<Integer> used = new ArrayList<Integer>();
        for (LinkedHashMap<String, Object> r : rows) {
            used.add(NcXml.s32((String) r.get("Num"), -1));
        }
        int num = 0;
        while (used.contains(num)) {
            num++;
        }
        LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("Num", rows.isEmpty() ? NcXml.s32(num) : keepField(rows.get(0).get("Num"), NcXml.s32(num)));
        row.putAll(waiting.remove(0));
        rows.add(row);
        return row;
    }

    /**
     * Firmware of the device, or of its unit Mode (the group's rows): an update is offered while
     * its Version is not the NewVersion the server holds; Update installs the NewVersion.
     */
    private static String checkUpdate(LinkedHashMap<String, Object> g, LinkedHashMap<String, Object> version, NcXml req,
            LinkedHashMap<String, Object> out) {
        List<LinkedHashMap<String, Object>> units = g == null ? null : rows(g, false);
        int mode = NcXml.s32(req.raw("Mode"), 0);
        LinkedHashMap<String, Object> unit = units == null ? g : mode >= 0 && mode < units.size() ? units.get(mode) : null;
        if (unit == null) {
            return ERR_UNSUPPORTED;
        }
        if ("Update".equals(req.m_strLabel)) {
            unit.put("Version", unit.get("NewVersion"));
            if (version != null && units != null) {
                // the version screen shows unit 0 as Ver, unit 1 as HiFi
                version.put(mode == 0 ? "Ver" : "HiFi", unit.get("NewVersion"));
            }
        }
        out.putAll(req.m_mapChild);
        out.put("Update", "BOL|" + (String.valueOf(unit.get("Version")).equals(unit.get("NewVersion")) ? "F" : "T"));
        return ERR_OK;
    }

    /**
     * a HiFi host's key: 1/2 power on/off, 3..8 source (Type 0 Bluetooth, 1 USB, 2 FM, 3 DVD, 4 TV,
     * 5 AUX), 10/11 3D/SUB sound effect (SoundEffects 1/2, again: off), 12 mute, 13/14 volume up/down
     * (0..32), 17 play/pause
     */
    private static String ctrlHiFi(LinkedHashMap<String, Object> status, int key, LinkedHashMap<String, Object> out) {
        if (status == null) {
            return ERR_UNSUPPORTED;
        }
        int volume = NcXml.s32((String) status.get("Volume"), 0);
        if (key == 1 || key == 2) {
            status.put("Power", NcXml.s32(key == 1 ? 1 : 0));
        } else if (key >= 3 && key <= 8) {
            status.put("Type", NcXml.s32(key - 3));
        } else if (key == 10 || key == 11) {
            int s32Effect = key - 9;
            status.put("SoundEffects", NcXml.s32(NcXml.s32((String) status.get("SoundEffects"), 0) == s32Effect ? 0 : s32Effect));
        } else if (key == 12 || key == 17) {
            String field = key == 12 ? "Silent" : "Play";
            status.put(field, NcXml.s32(1 - NcXml.s32((String) status.get(field), 0)));
        } else if (key == 13 || key == 14) {
            status.put("Volume", NcXml.s32(Math.max(0, Math.min(32, volume + (key == 13 ? 1 : -1)))));
        }
        out.put("KeyValue", NcXml.s32(key));
        return ERR_OK;
    }

    /** the XML reply for one request, or null for bytes that are no request */
    private synchronized byte[] answerXml(NcHandle h, NcXml req, String devId) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<String, Object>();
        String err;
        if (req.m_strLabel == null) {
            return null;
        }
        if ("Pat".equals(req.m_strClient)) {
            err = pat(h, req, out);
        } else {
            err = device(h, devId, req, out);
        }
        if (ERR_OK.equals(err)) {
            reportArmState(req, devId);
            reportStatus(req, devId);
        }
        out.remove("Err");
        out.put("Err", NcXml.err(err));
        return NcXml.reply(req.m_strClient, req.m_strLabel, out, devId);
    }

    /**
     * A started wireless search (DevSearch, Status 0) makes the device report each accessory it
     * hears: the rows of its NewDev group, one NewDev message each; a started ONVIF search
     * (OnvifSearch) the cameras on its network, the rows of its OnvifNewDevice group.
     */
    private synchronized List<byte[]> searchReports(NcXml req, String devId) {
        List<byte[]> list = new ArrayList<byte[]>();
        String report = "DevSearch".equals(req.m_strLabel) ? "NewDev" : "OnvifSearch".equals(req.m_strLabel) ? "OnvifNewDevice" : null;
        LinkedHashMap<String, Object> g = devId == null || report == null ? null : group(devId, req.m_strClient + "/" + report, false);
        if (g == null || !"0".equals(req.val("Status")) || rows(g, false) == null) {
            return list;
        }
        for (LinkedHashMap<String, Object> row : rows(g, false)) {
            list.add(NcXml.reply(req.m_strClient, report, row, devId));
        }
        return list;
    }

    // ======================== entry points from NetCore ========================

    void reqNmXml(final NcHandle h, final byte[] xml, int tap) {
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                NcXml req = NcXml.parse(xml);
                if (req == null) {
                    return;
                }
                String devId = req.m_strDevId != null && req.m_strDevId.length() > 0 ? req.m_strDevId : null;
                byte[] reply = answerXml(h, req, devId);
                if (reply != null) {
                    h.invoke("NMCallBack", NcBin.textFrame(devId, reply));
                    for (byte[] report : searchReports(req, devId)) {
                        h.invoke("NMCallBack", NcBin.textFrame(devId, report));
                    }
                }
            }
        });
    }

    /** LAN device in AP mode: the device whose @ApUser/@ApPsw match the handle's net info */
    private Device apDevice(NcHandle h) {
        String id = NcBin.netId(h.m_netInfo);
        String psw = NcBin.netPsw(h.m_netInfo);
        for (Device d : m_mapDevice.values()) {
            if (d.m_mapMeta.containsKey("ApUser") && NcXml.value(d.m_mapMeta.get("ApUser")).equals(id)
                    && NcXml.value(d.m_mapMeta.get("ApPsw")).equals(psw)) {
                return d;
            }
        }
        return null;
    }

    /**
     * A device waiting for Wi-Fi set-up by strWay (its @WifiSetup names the ways it listens for)
     * hears the Wi-Fi name and password, keeps them and comes online, as after a hotspot set-up;
     * its id, null when no device waits for that way or the name is empty.
     */
    synchronized String hearWifiSetup(String strWay, String strSsid, String strPsw) {
        if (strSsid == null || strSsid.length() == 0) {
            return null;
        }
        for (Device d : m_mapDevice.values()) {
            List<String> listWay = java.util.Arrays.asList(NcXml.value(d.m_mapMeta.get("WifiSetup")).split("\\s*,\\s*"));
            if (listWay.contains(strWay) && NcXml.s32((String) d.m_mapRow.get("DevState"), 0) == 0) {
                LinkedHashMap<String, Object> wifi = group(d.m_strId, "Host/WifiAp", true);
                wifi.put("Ssid", NcXml.str(strSsid));
                wifi.put("Pwd", fixLength("PWD|" + (strPsw == null ? "" : strPsw)));
                d.m_mapRow.put("DevState", NcXml.s32(1));
                return d.m_strId;
            }
        }
        return null;
    }

    void reqNmDevLogin(final NcHandle h) {
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                Device d;
                synchronized (NcServer.this) {
                    d = apDevice(h);
                }
                h.m_bDevLogin = d != null;
                h.m_strDevId = d == null ? null : d.m_strId;
                h.invoke("NMCallBack", NcBin.binFrame(h.m_strDevId, NcBin.CMD_LOGIN,
                        NcBin.ints(d == null ? 1 : 0)));
            }
        });
    }

    void reqNmDeviceXml(final NcHandle h, final byte[] xml) {
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                NcXml req = NcXml.parse(xml);
                if (req == null || req.m_strLabel == null) {
                    return;
                }
                String devId = h.m_bDevLogin ? h.m_strDevId : null;
                byte[] reply;
                synchronized (NcServer.this) {
                    LinkedHashMap<String, Object> out = new LinkedHashMap<String, Object>();
                    String err = devId == null ? ERR_NO_DEVICE : handleGroups(devId, req.m_strClient, req, out);
                    if (ERR_OK.equals(err) && "Reset".equals(req.m_strLabel)) {
                        // the device restarts into the Wi-Fi it was given and comes online
                        LinkedHashMap<String, Object> wifi = group(devId, req.m_strClient + "/WifiAp", false);
                        if (wifi != null && NcXml.value((String) wifi.get("Ssid")).length() > 0) {
                            m_mapDevice.get(devId).m_mapRow.put("DevState", NcXml.s32(1));
                        }
                    }
                    out.remove("Err");
                    out.put("Err", NcXml.err(err == null ? ERR_UNSUPPORTED : err));
                    reply = NcXml.reply(req.m_strClient, req.m_strLabel, out, null);
                }
                h.invoke("NMCallBack", NcBin.binFrame(devId, NcBin.CMD_SMART, reply));
            }
        });
    }

    void reqNaAddDev(NcHandle h, byte[] netInfo) {
        if (h == null) {
            return;
        }
        String did = NcBin.netDid(netInfo);
        if (did.length() > 0) {
            h.m_mapDev.put(did, false);
            h.m_mapExtra.put("Psw:" + did, NcBin.netPsw(netInfo));
        }
    }

    /** LAN search: the devices in AP mode are on the phone's network; each names itself */
    void reqNaSearch(final NcHandle h) {
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                List<Device> list = new ArrayList<Device>();
                synchronized (NcServer.this) {
                    for (Device d : m_mapDevice.values()) {
                        if (d.m_mapMeta.containsKey("ApUser")) {
                            list.add(d);
                        }
                    }
                }
                for (Device d : list) {
                    if (h.m_bSearch) {
                        LinkedHashMap<String, Object> out = new LinkedHashMap<String, Object>();
                        out.put("DevType", d.m_mapRow.get("DevType"));
                        h.invoke("NACallBack", NcBin.textFrame(d.m_strId,
                                NcXml.reply("Client", "SearchInfo", out, d.m_strId)));
                    }
                }
            }
        });
    }

    void reqNaLogin(final NcHandle h, final String did, final byte[] xml) {
        if (h == null || did == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                NcXml req = NcXml.parse(xml);
                if (req == null || req.m_strLabel == null) {
                    return;
                }
                LinkedHashMap<String, Object> out = new LinkedHashMap<String, Object>();
                String err;
                synchronized (NcServer.this) {
                    Device d = p2pDevice(did);
                    if (d == null || !h.m_mapDev.containsKey(did)) {
                        err = ERR_NO_DEVICE;
                    } else if (!NcXml.value((String) d.m_mapRow.get("P2pUserPwd")).equals(req.val("UserPsw"))) {
                        err = ERR_FAIL;
                    } else {
                        err = ERR_OK;
                    }
                }
                h.m_mapDev.put(did, ERR_OK.equals(err));
                out.put("UserId", req.raw("UserId"));
                out.put("Err", NcXml.err(err));
                h.invoke("NACallBack", NcBin.textFrame(did,
                        NcXml.reply(req.m_strClient, req.m_strLabel, out, null)));
            }
        });
    }

    /** the device with this P2P id (or device id) */
    private Device p2pDevice(String did) {
        for (Device d : m_mapDevice.values()) {
            if (did.equals(d.m_strId) || did.equals(NcXml.value((String) d.m_mapRow.get("P2pId")))) {
                return d;
            }
        }
        return null;
    }

    void reqOtXml(final NcHandle h, final byte[] xml, int tap) {
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                NcXml req = NcXml.parse(xml);
                if (req == null) {
                    return;
                }
                byte[] reply = answerXml(h, req, req.m_strDevId);
                if (reply != null) {
                    h.invoke("OTCallBack", NcBin.textFrame(req.m_strDevId, reply));
                }
            }
        });
    }

    void reqOtJson(NcHandle h, byte[] json, int tap) {
        answerJson(h, json, null, "OTCallBack", false);
    }

    /** server JSON (NMReqJson, NMReqServerJson): the reply is a JSON frame */
    void reqNmJson(NcHandle h, byte[] json) {
        answerJson(h, json, null, "NMCallBack", false);
    }

    /** device JSON (NMReqDeviceJson): the reply comes in a 0xA10A frame, the text at byte 52 */
    void reqNmDeviceJson(NcHandle h, byte[] json, String devId) {
        answerJson(h, json, devId, "NMCallBack", true);
    }

    /**
     * JSON requests carry Cmd, Id, User and Def ("JSON_CMD_GET_X" / "JSON_CMD_SET_X"): Get answers
     * group X's fields, Set stores the given fields. Without Def the group is "Cmd<n>"; the reply
     * carries Cmd and Ack (0 success).
     */
    private void answerJson(final NcHandle h, final byte[] json, final String devIdIn, final String cb,
            final boolean device) {
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                JSONObject req;
                try {
                    req = new JSONObject(new String(json, NcXml.UTF8).trim());
                } catch (Exception e) {
                    return;
                }
                String devId = req.optString("Id", req.optString("DevId", ""));
                if (!m_mapDevice.containsKey(devId) && devIdIn != null) {
                    devId = devIdIn;
                }
                JSONObject reply = new JSONObject();
                List<JSONObject> listReply = new ArrayList<JSONObject>();
                listReply.add(reply);
                try {
                    synchronized (NcServer.this) {
                        answerJson(h, req, devId, reply);
                        listReply.addAll(androidHostFinds(devId, reply));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (JSONObject o : listReply) {
                    byte[] text = o.toString().getBytes(NcXml.UTF8);
                    h.invoke(cb, device ? NcBin.binFrame(devId, NcBin.CMD_JSON,
                            NcBin.concat(new byte[NcBin.SUB_HEADER], text)) : NcBin.textFrame(devId, text));
                }
            }
        });
    }

    private void answerJson(NcHandle h, JSONObject req, String devId, JSONObject reply) throws Exception {
        int cmd = req.optInt("Cmd", 0);
        String def = req.optString("Def", "");
        reply.put("Cmd", cmd);
        if (req.has("Id")) {
            reply.put("Id", req.get("Id"));
        }
        String owner;
        Device d = m_mapDevice.get(devId);
        if (d != null) {
            owner = d.m_strId;
            if (!mayUse(h, d)) {
                reply.put("Ack", ACK_FAIL);
                return;
            }
        } else if (devId.length() == 0) {
            owner = "*";
        } else {
            reply.put("Ack", ACK_FAIL);
            return;
        }
        if (req.has("Data")) {
            gateway(owner, req.getJSONArray("Data"), reply);
            return;
        }
        JSONObject host = json(owner, "AndroidHost", false);
        if (host != null && androidHost(host, cmd, req, reply)) {
            return;
        }
        String op;
        String name;
        int get = def.indexOf("_GET_");
        int set = def.indexOf("_SET_");
        if (get >= 0) {
            op = "GET";
            name = def.substring(get + 5);
        } else if (set >= 0) {
            op = "SET";
            name = def.substring(set + 5);
        } else {
            name = def.length() > 0 ? def : "Cmd" + cmd;
            op = hasFields(req) ? "SET" : "GET";
        }
        // a scene keeps its actions in its entry of "X_LIST": "X_ITEM_LIST_Y" answers the entry of
        // the given id, "X_ITEM_ADD_Y" and "X_ITEM_EDIT_Y" are "X_ADD" and "X_EDIT"
        Matcher item = ITEM_OP.matcher(name);
        JSONArray items = item.matches() && json(owner, item.group(1) + "_LIST", false) != null
                ? json(owner, item.group(1) + "_LIST", false).optJSONArray("L") : null;
        if (items != null && "LIST".equals(item.group(2))) {
            String idKey = items.length() > 0 && items.getJSONObject(0).keys().hasNext() ? items.getJSONObject(0).keys().next() : null;
            int pos = idKey == null ? -1 : findById(items, idKey, req.optString(idKey));
            if (pos < 0) {
                reply.put("Ack", ACK_FAIL);
                return;
            }
            for (Iterator<String> it = items.getJSONObject(pos).keys(); it.hasNext(); ) {
                String k = it.next();
                reply.put(k, items.getJSONObject(pos).get(k));
            }
            reply.put("Ack", ACK_OK);
            return;
        } else if (items != null) {
            name = item.group(1) + "_" + item.group(2);
        }
        // "X_ADD", "X_DEL" and "X_EDIT" (also "X_ADD_Y"...) change the list L of group "X_LIST"
        // ("X_LIST_Y") when L is all it holds: an entry's first field is its id; an add without
        // one, or with 0, gets the next free number
        Matcher m = LIST_OP.matcher(name);
        JSONObject list = m.matches() ? json(owner, m.group(1) + "_LIST" + (m.group(3) == null ? "" : m.group(3)), false) : null;
        if (list != null && list.length() == 1 && list.optJSONArray("L") != null) {
            JSONArray l = list.getJSONArray("L");
            JSONObject entry = new JSONObject();
            for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!isJsonProtocolKey(k)) {
                    entry.put(k, req.get(k));
                }
            }
            String idKey = l.length() > 0 && l.getJSONObject(0).keys().hasNext() ? l.getJSONObject(0).keys().next() : null;
            int pos = idKey == null ? -1 : findById(l, idKey, entry.optString(idKey));
            if ("ADD".equals(m.group(2))) {
                if (idKey != null && entry.optInt(idKey, entry.has(idKey) ? -1 : 0) == 0) {
                    int max = 0;
                    for (int i = 0; i < l.length(); i++) {
                        max = Math.max(max, l.getJSONObject(i).optInt(idKey, 0));
                    }
                    entry.put(idKey, max + 1);
                } else if (pos >= 0) {
                    reply.put("Ack", ACK_FAIL);
                    return;
                }
                l.put(entry);
            } else if (pos < 0) {
                reply.put("Ack", ACK_FAIL);
                return;
            } else if ("DEL".equals(m.group(2))) {
                l.remove(pos);
            } else {
                for (Iterator<String> it = entry.keys(); it.hasNext(); ) {
                    String k = it.next();
                    l.getJSONObject(pos).put(k, entry.get(k));
                }
            }
            reply.put("Ack", ACK_OK);
            return;
        }
        JSONObject g = json(owner, name, false);
        if ("GET".equals(op)) {
            if (g == null) {
                reply.put("Ack", ACK_FAIL);
                return;
            }
            for (Iterator<String> it = g.keys(); it.hasNext(); ) {
                String k = it.next();
                reply.put(k, g.get(k));
            }
        } else {
            if (g == null) {
                g = json(owner, name, true);
            }
            for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!isJsonProtocolKey(k)) {
                    g.put(k, req.get(k));
                    reply.put(k, req.get(k));
                }
            }
        }
        reply.put("Ack", ACK_OK);
    }

    /**
     * The Android host's own commands (JSON group "AndroidHost"): 112/113/114 arm, stay or disarm
     * it (Status 1/2/0); 50 adds a device (Area, Id, Name, Type, En) to Devs, 53/54 start and stop
     * its search; 0x21 lists its Areas, 0x22 adds one (Name, Type; Num = next), 0x23
     * deletes area Num, 0x24 changes area Num's given fields; 0x31 lists its Devs, 0x33 deletes
     * device Id; 81 lists its video channels (Videos). Lists come as "Array". False for other commands.
     */
    private static boolean androidHost(JSONObject host, int cmd, JSONObject req, JSONObject reply) throws Exception {
        JSONArray areas = host.getJSONArray("Areas");
        JSONArray devs = host.getJSONArray("Devs");
        boolean done = true;
        switch (cmd) {
            case 112:
            case 113:
            case 114:
                host.put("Status", cmd == 112 ? 1 : cmd == 113 ? 2 : 0);
                break;
            case 50: {
                // a peripheral into an area; an Id the host lists already fails
                done = findById(devs, "Id", req.optString("Id")) < 0;
                if (done) {
                    devs.put(new JSONObject().put("Area", req.optInt("Area")).put("Id", req.optString("Id"))
                            .put("Name", req.optString("Name")).put("En", req.optBoolean("En")).put("Type", req.optInt("Type")));
                }
                break;
            }
            case 53:
            case 54:
                // search start / stop: the finds follow as Cmd 55 (androidHostFinds)
                break;
            case 0x21:
                reply.put("Array", areas);
                break;
            case 0x31:
                reply.put("Array", devs);
                break;
            case 81:
                // its video channels (Ch, Name, Ip, User, Pwd, Path, Url)
                reply.put("Array", host.optJSONArray("Videos") == null ? new JSONArray() : host.getJSONArray("Videos"));
                break;
            case 0x22: {
                int num = 1;
                for (int i = 0; i < areas.length(); i++) {
                    num = Math.max(num, areas.getJSONObject(i).optInt("Num") + 1);
                }
                areas.put(new JSONObject().put("Num", num).put("Name", req.optString("Name"))
                        .put("Type", req.optInt("Type")).put("Status", 0));
                break;
            }
            case 0x23:
            case 0x24:
            case 0x33: {
                JSONArray list = cmd == 0x33 ? devs : areas;
                String key = cmd == 0x33 ? "Id" : "Num";
                int pos = findById(list, key, req.optString(key));
                done = pos >= 0;
                if (done && cmd == 0x24) {
                    for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                        String k = it.next();
                        if (!"Cmd".equals(k)) {
                            list.getJSONObject(pos).put(k, req.get(k));
                        }
                    }
                } else if (done) {
                    list.remove(pos);
                }
                break;
            }
            default:
                return false;
        }
        reply.put("Ack", done ? ACK_OK : ACK_FAIL);
        return true;
    }

    /**
     * A started search of the Android host (Cmd 53, Ack 0) reports each peripheral it hears
     * ("Heard": Id, Type) and does not list yet, one Cmd 55 each.
     */
    private List<JSONObject> androidHostFinds(String devId, JSONObject reply) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject host = json(devId, "AndroidHost", false);
        if (host == null || reply.optInt("Cmd") != 53 || reply.optInt("Ack", ACK_FAIL) != ACK_OK || !host.has("Heard")) {
            return list;
        }
        JSONArray heard = host.getJSONArray("Heard");
        for (int i = 0; i < heard.length(); i++) {
            String id = heard.getJSONObject(i).optString("Id");
            if (findById(host.getJSONArray("Devs"), "Id", id) < 0) {
                list.add(new JSONObject().put("Cmd", 55).put("Id", id).put("Type", heard.getJSONObject(i).optInt("Type")));
            }
        }
        return list;
    }

    /**
     * Smart-home gateway commands: Data = [{Type, Cmd…}]. The reply Type is the request's with bit
     * 31 set; CmdDevLst answers RspDevLst with the gateway's Devs (JSON group "Gw"), the other
     * gateway commands change that state and answer RspDef {Status} under Type 0x80000000; the
     * rest are the smart remote's list commands (listCommand).
     */
    private void gateway(String owner, JSONArray data, JSONObject reply) throws Exception {
        JSONObject gw = json(owner, "Gw", true);
        if (!gw.has("Devs")) {
            gw.put("Devs", new JSONArray());
        }
        JSONArray devs = gw.getJSONArray("Devs");
        JSONArray out = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            long type = item.optLong("Type", 0);
            JSONObject rsp = new JSONObject();
            int status = 1;
            if (item.has("CmdDevLst")) {
                rsp.put("Type", type | 0x80000000L);
                rsp.put("RspDevLst", new JSONObject().put("Devs", devs));
                out.put(rsp);
                continue;
            } else if (item.has("CmdDevAdd")) {
                String id = item.optString("CmdDevAdd");
                if (findById(devs, "Id", id) < 0) {
                    devs.put(new JSONObject().put("Id", id).put("Eps", new JSONArray()));
                    status = 0;
                }
            } else if (item.has("CmdDevRm")) {
                int pos = findById(devs, "Id", item.optString("CmdDevRm"));
                if (pos >= 0) {
                    devs.remove(pos);
                    status = 0;
                }
            } else if (item.has("CmdEpCtOnf")) {
                JSONObject ctrl = item.getJSONObject("CmdEpCtOnf");
                for (int d = 0; d < devs.length() && status != 0; d++) {
                    JSONArray eps = devs.getJSONObject(d).optJSONArray("Eps");
                    int pos = eps == null ? -1 : findById(eps, "Id", ctrl.optString("Ep"));
                    if (pos >= 0) {
                        eps.getJSONObject(pos).put("Onf", ctrl.opt("Arg"));
                        status = 0;
                    }
                }
            } else if (item.has("CmdGwMode")) {
                gw.put("Mode", item.get("CmdGwMode"));
                // the mode (1 disarm, 2 stay, 3 arm) is reported as a panel's arm state is
                int s32Mode = item.optInt("CmdGwMode");
                Device d = m_mapDevice.get(owner);
                if (d != null && s32Mode >= 1 && s32Mode <= 3) {
                    d.m_mapRow.put("AlarmState", NcXml.s32(s32Mode));
                    raiseAlarm(d, new String[]{"1401", "3441", "3401"}[s32Mode - 1], 0, 0);
                }
                status = 0;
            } else {
                String cmd = null;
                for (Iterator<String> it = item.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (k.startsWith("Cmd")) {
                        cmd = k.substring(3);
                    }
                }
                if (cmd != null) {
                    rsp.put("Type", type | 0x80000000L);
                    listCommand(gw, cmd, item.opt("Cmd" + cmd), rsp);
                    out.put(rsp);
                    continue;
                }
            }
            rsp.put("Type", 0x80000000L);
            rsp.put("RspDef", new JSONObject().put("Status", status));
            out.put(rsp);
        }
        reply.remove("Cmd");
        reply.put("Data", out);
    }

    /**
     * The smart remote's list commands (IrSty, IrStyKey, IrRule, IrTask, OnfRule, OnfTask): the
     * state keeps "<X>Lst" = {<array>, <limits>}; each entry holds the sub-device "Id" and its
     * fields. Cmd<X>Lst answers Rsp<X>Lst with the entries matching every given field (255 = any),
     * the limits beside it too; New/Add (or <X> itself) appends the fields with a new "Index" (a
     * new "Key" when Index is given), Del removes the matching entries, Name renames, Send needs
     * the entry; they answer Rsp<Cmd> {Status}.
     */
    private static void listCommand(JSONObject gw, String cmd, Object argIn, JSONObject rsp) throws Exception {
        String name = cmd.replaceFirst("(Lst|Add|New|Del|Name|Send)$", "");
        String op = cmd.substring(name.length());
        JSONObject arg = argIn instanceof JSONObject ? (JSONObject) argIn : new JSONObject();
        JSONObject lst = gw.optJSONObject(name + "Lst");
        JSONArray list = lst == null ? null : firstArray(lst);
        if (list == null) {
            rsp.put("Rsp" + cmd, new JSONObject().put("Status", false));
            return;
        }
        if ("Lst".equals(op)) {
            JSONObject body = new JSONObject();
            JSONArray found = new JSONArray();
            for (Iterator<String> it = lst.keys(); it.hasNext(); ) {
                String k = it.next();
                if (lst.get(k) == list) {
                    body.put(k, found);
                } else {
                    body.put(k, lst.get(k));
                    rsp.put(k, lst.get(k));
                }
            }
            for (int i = 0; i < list.length(); i++) {
                if (entryMatches(list.getJSONObject(i), arg, null)) {
                    found.put(list.getJSONObject(i));
                }
            }
            rsp.put("Rsp" + cmd, body);
            return;
        }
        boolean done = false;
        if (op.length() == 0 || "New".equals(op) || "Add".equals(op)) {
            String idKey = arg.has("Index") ? "Key" : "Index";
            int next = 1;
            for (int i = 0; i < list.length(); i++) {
                next = Math.max(next, list.getJSONObject(i).optInt(idKey) + 1);
            }
            JSONObject entry = new JSONObject(arg.toString()).put(idKey, next);
            list.put(entry);
            done = true;
        } else {
            for (int i = list.length() - 1; i >= 0; i--) {
                JSONObject entry = list.getJSONObject(i);
                if (!entryMatches(entry, arg, "Name".equals(op) ? "Name" : null)) {
                    continue;
                }
                if ("Del".equals(op)) {
                    list.remove(i);
                } else if ("Name".equals(op)) {
                    entry.put("Name", arg.opt("Name"));
                }
                done = true;
            }
        }
        rsp.put("Rsp" + cmd, new JSONObject().put("Status", done));
    }

    private static boolean entryMatches(JSONObject entry, JSONObject arg, String skip) {
        for (Iterator<String> it = arg.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = arg.opt(k);
            if (k.equals(skip) || "255".equals(String.valueOf(v))) {
                continue;
            }
            if (!String.valueOf(v).equals(String.valueOf(entry.opt(k)))) {
                return false;
            }
        }
        return true;
    }

    private static JSONArray firstArray(JSONObject o) {
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            Object v = o.opt(it.next());
            if (v instanceof JSONArray) {
                return (JSONArray) v;
            }
        }
        return null;
    }

    private static int findById(JSONArray list, String key, String id) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && id.equals(o.optString(key))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isJsonProtocolKey(String k) {
        return "Cmd".equals(k) || "Id".equals(k) || "User".equals(k) || "Def".equals(k) || "DevId".equals(k);
    }

    private static boolean hasFields(JSONObject req) {
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            if (!isJsonProtocolKey(it.next())) {
                return true;
            }
        }
        return false;
    }

    // ======================== binary parameter requests ========================

    /** the device of a binary request: set by NMSetDeviceInfo or the handle's net info did */
    private String binDevice(NcHandle h) {
        if (h.m_strDevId != null && h.m_strDevId.length() > 0) {
            return h.m_strDevId;
        }
        String did = NcBin.netDid(h.m_netInfo);
        return did.length() > 0 ? did : null;
    }

    private byte[] binRecord(String devId, String group) {
        Map<String, byte[]> bins = devId == null ? null : m_mapBin.get(devId);
        byte[] b = bins == null ? null : bins.get(group);
        if (b == null) {
            bins = m_mapBin.get("*");
            b = bins == null ? null : bins.get(group);
            if (b != null && devId != null && m_mapDevice.containsKey(devId)) {
                // every device starts from the data file's default record
                b = b.clone();
                putBin(devId, group, b);
            }
        }
        return b;
    }

    private void putBin(String devId, String group, byte[] data) {
        Map<String, byte[]> bins = m_mapBin.get(devId);
        if (bins == null) {
            bins = new LinkedHashMap<String, byte[]>();
            m_mapBin.put(devId, bins);
        }
        bins.put(group, data);
    }

    private static int replyCommand(String group) {
        if (NcBin.DEV_INFO.equals(group)) return NcBin.CMD_DEV_INFO;
        if (NcBin.SMOKE.equals(group)) return NcBin.CMD_SMOKE;
        return NcBin.CMD_PARA;
    }

    void reqNmGetPara(final NcHandle h, final String group) {
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                String devId = binDevice(h);
                byte[] rec;
                synchronized (NcServer.this) {
                    Device d = devId == null ? null : m_mapDevice.get(devId);
                    rec = d == null || !mayUse(h, d) ? null : binRecord(devId, group);
                }
                if (rec == null) {
                    // timed-out frame: nothing in the state answers
                    h.invoke("NMCallBack", timeout(devId, replyCommand(group)));
                    return;
                }
                h.invoke("NMCallBack", NcBin.binFrame(devId, replyCommand(group), rec));
            }
        });
    }

    private static byte[] timeout(String devId, int cmd) {
        byte[] f = NcBin.binFrame(devId, cmd, new byte[0]);
        f[f.length - 4] = (byte) 0xFF;
        f[f.length - 3] = (byte) 0xFF;
        return f;
    }

    void reqNmSetPara(final NcHandle h, final String group, final byte[] data) {
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                String devId = binDevice(h);
                int result;
                synchronized (NcServer.this) {
                    Device d = devId == null ? null : m_mapDevice.get(devId);
                    if (d == null || !mayUse(h, d)) {
                        result = 1;
                    } else {
                        byte[] old = binRecord(devId, group);
                        // a record of another size is not this group's
                        result = old != null && old.length != data.length ? 1 : 0;
                        if (result == 0) {
                            putBin(devId, group, data);
                        }
                    }
                }
                // a set is answered by its result (0 success)
                h.invoke("NMCallBack", NcBin.binFrame(devId, NcBin.CMD_RESULT, NcBin.ints(result)));
            }
        });
    }

    void reqNmCtrlSmoke(final NcHandle h, final int arg1, final int arg2) {
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                String devId = binDevice(h);
                int result = 1;
                synchronized (NcServer.this) {
                    Device d = devId == null ? null : m_mapDevice.get(devId);
                    if (d != null && mayUse(h, d)) {
                        LinkedHashMap<String, Object> g = group(devId, "Bin/SmokeCtrl", true);
                        g.put("Arg1", NcXml.s32(arg1));
                        g.put("Arg2", NcXml.s32(arg2));
                        result = 0;
                    }
                }
                h.invoke("NMCallBack", NcBin.binFrame(devId, NcBin.CMD_SMOKE_CTRL, NcBin.ints(arg1, result)));
            }
        });
    }

    void reqNmFormatHdd(final NcHandle h) {
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                String devId = binDevice(h);
                int result = 1;
                synchronized (NcServer.this) {
                    Device d = devId == null ? null : m_mapDevice.get(devId);
                    if (d != null && mayUse(h, d)) {
                        group(devId, "Bin/Hdd", true).put("Formatted", NcXml.s32(1));
                        result = 0;
                    }
                }
                h.invoke("NMCallBack", NcBin.binFrame(devId, NcBin.CMD_RESULT, NcBin.ints(result)));
            }
        });
    }

    void reqNmPtz(NcHandle h, int x, int y) {
        if (h == null) {
            return;
        }
        String devId = binDevice(h);
        synchronized (this) {
            if (devId != null && m_mapDevice.containsKey(devId)) {
                LinkedHashMap<String, Object> g = group(devId, "Bin/Ptz", true);
                g.put("X", NcXml.s32(x));
                g.put("Y", NcXml.s32(y));
            }
        }
    }

    /**
     * Voice files on a device (NMReqDeviceBin with the marker "000000000000a10e"): a 16-byte
     * marker, the VoiceInfo record (fileSize s64, offset s64, num s32, type s32, pkgCnt s32,
     * temp s32, size s64; written big-endian by the app) and the data. Type 0 with a size starts an
     * upload, 1 carries data, 2 ends it; type 0 without a size asks for the stored file, answered
     * with 0xA10E frames (start, data, end) in the same layout, little-endian as the app reads them.
     */
    void reqNmDeviceBin(final NcHandle h, final byte[] data) {
        if (h == null || data.length < 56 || data[12] != 'a' || data[15] != 'e') {
            reqNmBin(h, data);
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                String devId = binDevice(h);
                java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(data);
                long fileSize = bb.getLong(16);
                int num = bb.getInt(32);
                int type = bb.getInt(36);
                long size = bb.getLong(48);
                String key = "Voice" + num;
                List<byte[]> replies = new ArrayList<byte[]>();
                synchronized (NcServer.this) {
                    Device d = devId == null ? null : m_mapDevice.get(devId);
                    if (d == null || !mayUse(h, d)) {
                        replies.add(timeout(devId, NcBin.CMD_VOICE));
                    } else if (type == 0 && fileSize > 0) {
                        putBin(devId, "Upload" + key, new byte[0]);
                    } else if (type == 1) {
                        byte[] part = new byte[(int) Math.max(0, Math.min(size, data.length - 56))];
                        System.arraycopy(data, 56, part, 0, part.length);
                        putBin(devId, "Upload" + key, NcBin.concat(binRecord(devId, "Upload" + key) == null
                                ? new byte[0] : binRecord(devId, "Upload" + key), part));
                    } else if (type == 2) {
                        byte[] file = binRecord(devId, "Upload" + key);
                        if (file != null) {
                            putBin(devId, key, file);
                        }
                    } else if (type == 0) {
                        byte[] file = binRecord(devId, key);
                        int len = file == null ? 0 : file.length;
                        replies.add(voiceFrame(devId, len, 0, num, 0, 0, null));
                        for (int off = 0, cnt = 0; off < len; off += 4096, cnt++) {
                            byte[] part = new byte[Math.min(4096, len - off)];
                            System.arraycopy(file, off, part, 0, part.length);
                            replies.add(voiceFrame(devId, len, off, num, 1, cnt, part));
                        }
                        replies.add(voiceFrame(devId, len, 0, num, 2, 0, null));
                    }
                }
                for (byte[] reply : replies) {
                    h.invoke("NMCallBack", reply);
                }
            }
        });
    }

    private static byte[] voiceFrame(String devId, long fileSize, long offset, int num, int type, int pkgCnt,
            byte[] part) {
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(NcBin.SUB_HEADER + 56 + (part == null ? 0 : part.length))
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bb.position(NcBin.SUB_HEADER);
        bb.put("000000000000a10e".getBytes(NcXml.UTF8));
        bb.putLong(fileSize).putLong(offset).putInt(num).putInt(type).putInt(pkgCnt).putInt(0)
                .putLong(part == null ? 0 : part.length);
        if (part != null) {
            bb.put(part);
        }
        return NcBin.binFrame(devId, NcBin.CMD_VOICE, bb.array());
    }

    /** raw binary requests: no command of this family is modelled, so they time out */
    void reqNmBin(final NcHandle h, final byte[] data) {
        if (h == null || data.length < 4) {
            return;
        }
        final int cmd = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
        h.post(new Runnable() {
            @Override
            public void run() {
                h.invoke("NMCallBack", timeout(binDevice(h), cmd));
            }
        });
    }
}
