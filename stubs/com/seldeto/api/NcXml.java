// Stand-in for the NetCore SDK's server side: reads the app's XML requests
// (<Root><Client><Label>children<Err/></Label></Client><DevId>STR,n|id</DevId></Root>) and writes
// compact replies in the same form (typed values "TYPE,attr|value", no whitespace).
package com.seldeto.api;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class NcXml {
    static final Charset UTF8 = Charset.forName("UTF-8");

    String m_strClient;
    String m_strLabel;
    String m_strDevId;
    /** children of the label in request order: raw typed text ("" when empty) or a nested map */
    final LinkedHashMap<String, Object> m_mapChild = new LinkedHashMap<String, Object>();

    /** null when the bytes are no XML request with Root/Client/Label */
    static NcXml parse(byte[] xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(trim(xml)));
            Element root = doc.getDocumentElement();
            Element client = firstElement(root);
            if (client == null) {
                return null;
            }
            Element label = firstElement(client);
            NcXml req = new NcXml();
            req.m_strClient = client.getNodeName();
            req.m_strLabel = label == null ? null : label.getNodeName();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && "DevId".equals(n.getNodeName())) {
                    req.m_strDevId = value(n.getTextContent());
                }
            }
            if (label != null) {
                readChildren(label, req.m_mapChild);
            }
            return req;
        } catch (Exception e) {
            return null;
        }
    }

    private static void readChildren(Element parent, Map<String, Object> out) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (firstElement((Element) n) != null) {
                LinkedHashMap<String, Object> sub = new LinkedHashMap<String, Object>();
                readChildren((Element) n, sub);
                out.put(n.getNodeName(), sub);
            } else {
                out.put(n.getNodeName(), n.getTextContent() == null ? "" : n.getTextContent());
            }
        }
    }

    private static byte[] trim(byte[] xml) {
        int n = xml.length;
        while (n > 0 && (xml[n - 1] == 0 || xml[n - 1] <= ' ')) {
            n--;
        }
        byte[] out = new byte[n];
        System.arraycopy(xml, 0, out, 0, n);
        return out;
    }

    private static Element firstElement(Element parent) {
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return (Element) list.item(i);
            }
        }
        return null;
    }

    /** the raw typed text of a child, "" when absent or nested */
    String raw(String name) {
        Object o = m_mapChild.get(name);
        return o instanceof String ? (String) o : "";
    }

    /** the part after '|' of a child, "" when absent */
    String val(String name) {
        return value(raw(name));
    }

    /** value of the first element named tag in a request, or null */
    static String textOf(byte[] xml, String tag) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(trim(xml)));
            NodeList list = doc.getElementsByTagName(tag);
            return list.getLength() == 0 ? null : value(list.item(0).getTextContent());
        } catch (Exception e) {
            return null;
        }
    }

    /** "S32,0,10|3" gives "3"; text without '|' is returned as is */
    static String value(String typed) {
        if (typed == null) {
            return "";
        }
        int pos = typed.indexOf('|');
        return pos < 0 ? typed : typed.substring(pos + 1);
    }

    static int s32(String typed, int def) {
        try {
            return Integer.parseInt(value(typed).trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String str(String s) {
        if (s == null) {
            s = "";
        }
        return "STR," + s.getBytes(UTF8).length + "|" + s;
    }

    static String s32(int n) {
        return "S32," + n + "," + n + "|" + n;
    }

    static String err(String code) {
        return "S32,0,0|" + code;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes <Root><client><label>…</label></client>[<DevId>…</DevId>]</Root>. Values are typed
     * strings, nested maps (elements with children) or lists of rows, written as Ln plus L0…Ln-1.
     */
    static byte[] reply(String client, String label, Map<String, Object> children, String devId) {
        StringBuilder sb = new StringBuilder();
        sb.append("<Root><").append(client).append("><").append(label).append(">");
        appendChildren(sb, children);
        sb.append("</").append(label).append("></").append(client).append(">");
        if (devId != null && devId.length() > 0) {
            sb.append("<DevId>").append(escape(str(devId))).append("</DevId>");
        }
        sb.append("</Root>");
        return sb.toString().getBytes(UTF8);
    }

    @SuppressWarnings("unchecked")
    private static void appendChildren(StringBuilder sb, Map<String, ?> children) {
        for (Map.Entry<String, ?> e : children.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List) {
                // Ln → L0…, Sn → S0…
                List<Map<String, ?>> rows = (List<Map<String, ?>>) v;
                String k = e.getKey();
                String item = k.substring(0, 1);
                sb.append("<").append(k).append(">").append(s32(rows.size())).append("</").append(k).append(">");
                for (int i = 0; i < rows.size(); i++) {
                    sb.append("<").append(item).append(i).append(">");
                    Map<String, ?> row = rows.get(i);
                    if (row.size() == 1 && row.containsKey(".")) {
                        // a plain item: <L0>value</L0>
                        sb.append(escape(String.valueOf(row.get("."))));
                    } else {
                        appendChildren(sb, row);
                    }
                    sb.append("</").append(item).append(i).append(">");
                }
                continue;
            }
            sb.append("<").append(e.getKey()).append(">");
            if (v instanceof Map) {
                appendChildren(sb, (Map<String, ?>) v);
            } else if (v != null) {
                sb.append(escape(v.toString()));
            }
            sb.append("</").append(e.getKey()).append(">");
        }
    }
}
