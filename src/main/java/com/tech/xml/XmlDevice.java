/*
 * Builds the XML request messages sent to a device and decodes its XML replies. In these messages
 * a leaf's text is usually "descriptor|value", where the descriptor is a type tag plus
 * comma-separated parameters such as a length or a min and max. The setXxxValue helpers produce
 * that text, and getStrValue, getResult and getS32Result take it apart. Each request builder
 * follows the same order: start from a fresh Document from getDocument, add elements with
 * setXmlNodeValue or setXmlNodeEmpty, then serialize with getXml into UTF-8 bytes. The parsers
 * take a Document from parseInStreamToDoc, find nodes with XPath through getNode and getNodeList,
 * and fill struct objects. List replies carry Total, Offset, Ln, rows L0 to L(Ln-1) and Err; all
 * members are static and keep no state between calls.
 */
package com.tech.xml;

import android.text.TextUtils;

import com.MaApplication;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructFskWirelessDev;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDevice {
    /**
     * Returns a new empty Document with no root element, so each request builder starts from a
     * blank tree and nothing carries over from one message to the next.
     */
    public static Document getDocument() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return builder.newDocument();
    }

    /**
     * Serializes the given subtree through an identity Transformer into an in-memory buffer and
     * returns it as a String. Any serialization failure is printed and yields null. Callers pass
     * the document element, so the output is the Root element and everything under it.
     */
    private static String getXml(DOMSource source) {
        try {
            Properties outFormat = new Properties();
            // 不需要xml头
            outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            Transformer transFormer = TransformerFactory.newInstance().newTransformer();
            //应用属性个，转换格式，去掉xml头
            transFormer.setOutputProperties(outFormat);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            transFormer.transform(source, new StreamResult(os));
            return os.toString();
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prepends "/" to the path, and callers' paths already begin with "/". So "/Root/Host/X" is
     * evaluated as "//Root/Host/X", which matches a Root element anywhere in the document. The
     * result is the first matching node in document order, or null when nothing matches or the
     * expression cannot be evaluated.
     */
    private static Node getNode(Document doc,
                                String path) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        Node subNode = null;
        StringBuilder buffer = new StringBuilder().append("/").append(path);
        try {
            subNode = (Node) xpath.evaluate(buffer.toString(),
                    doc,
                    XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return subNode;
    }

    /**
     * Parses the value part of the node's text as an int. For example, "S32,0,100|42" gives 42.
     * The result is 0 when the node is null, has no text, does not split into exactly two pieces
     * at '|' (so "S32,0,0|" gives 0), or has a non-numeric value.
     */
    public static int getResultValue(Node node) {
        String label = XmlDevice.getResult(node);
        if (label != null) {
            try {
                return Integer.parseInt(label);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the children of the first match, not the set of matches. Those children include text
     * nodes, such as whitespace between elements, which is why callers pick children by node name.
     * Returns null when nothing matches.
     */
    private static NodeList getNodeList(Document doc, String path) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        StringBuilder buffer = new StringBuilder().append("/").append(path);
        try {
            NodeList nodeList = (NodeList) xpath.evaluate(buffer.toString(), doc,
                    XPathConstants.NODESET);
            if (nodeList == null || nodeList.item(0) == null) {
                return null;
            }
            return nodeList.item(0).getChildNodes();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates or reuses each element along an absolute path such as "/Root/Host/X/Pos" and puts
     * value as the text of the last one. Because existing elements are looked up first, repeated
     * calls on one document with shared prefixes build a single tree. For example, ".../X/Pos"
     * followed by ".../X/Err" gives one X element with two children.
     */
    private static void setXmlNodeValue(Document doc, String xpathStr, String value) {
        int index;
        String[] xpathElems = xpathStr.split("/");
        Element parent = doc.getDocumentElement();
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        Element curElem = null;
        StringBuilder curPath = new StringBuilder();
        curPath.append("/");
        // Starts at 1 because splitting a path that begins with "/" yields an empty first piece.
        for (index = 1; index < xpathElems.length; index++) {
            curPath.append("/");
            curPath.append(xpathElems[index]);
            try {
                // The lookup path grows one segment at a time: "//Root", then "//Root/Host", and
                // so on. An element already made by an earlier call is found here and reused as
                // the parent.
                curElem = (Element) xpath.evaluate(curPath.toString(), doc, XPathConstants.NODE);
                if (curElem == null) {
                    curElem = doc.createElement(xpathElems[index]);
                    // Only the last segment receives text. Intermediate elements created along the
                    // way stay without content.
                    if (index + 1 == xpathElems.length) {
                        curElem.appendChild(doc.createTextNode(value));
                    }

                    // The first segment becomes the document element. A DOM document holds only
                    // one document element, so every path written into the same document must
                    // begin with the same segment.
                    if (index == 1) {
                        doc.appendChild(curElem);
                    } else {
                        parent.appendChild(curElem);
                    }

                } else {
                    // For an existing leaf, the value of its first child is replaced rather than a
                    // second text node being added. This expects the leaf to already carry a text
                    // child, as one made by this method does.
                    if (index + 1 == xpathElems.length) {
                        curElem.getFirstChild().setNodeValue(value);
                    }
                }
            } catch (XPathExpressionException e) {
                e.printStackTrace();
                curElem = doc.createElement(xpathElems[index]);
                parent.appendChild(curElem);
            }
            // Descends one level so the next segment is created under the element just found or
            // made.
            parent = curElem;
        }
    }

    /**
     * Walks and creates the path in the same way as setXmlNodeValue but never writes text, so new
     * leaves are empty elements. Existing elements are left untouched, so a leaf that already has
     * a value keeps it. Builders use this for reply slots such as Err, Total or Ln.
     */
    private static void setXmlNodeEmpty(Document doc, String xpathStr) {
        int index;
        String[] xpathElems;
        Element parent = doc.getDocumentElement();

        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        Element curElem = null;
        StringBuilder curPath = new StringBuilder();
        curPath.append("/");
        xpathElems = xpathStr.split("/");
        for (index = 1; index < xpathElems.length; index++) {
            curPath.append("/");
            curPath.append(xpathElems[index]);
            try {
                curElem = (Element) xpath.evaluate(curPath.toString(), doc, XPathConstants.NODE);
                if (curElem == null) {
                    curElem = doc.createElement(xpathElems[index]);
                    if (index == 1) {
                        doc.appendChild(curElem);
                    } else {
                        parent.appendChild(curElem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                curElem = doc.createElement(xpathElems[index]);
                parent.appendChild(curElem);
            }
            parent = curElem;
        }
    }

    /**
     * Returns the part after '|'. "STR,5|hello" gives "hello", and "|x" gives "x". A string with
     * no separator gives null, as does a string with more than one '|', such as "a|b|c". Null or
     * empty input also gives null.
     */
    public static String getStrValue(String pValue) {
        if (TextUtils.isEmpty(pValue)) {
            return null;
        }
        String[] nodeValues = pValue.split("\\|");
        if (nodeValues.length == 2) {
            return nodeValues[1];
        } else if (nodeValues.length == 1) {
            // String.split drops trailing empty strings, so "STR,0|" yields one piece. The
            // endsWith check tells that empty value apart from text with no separator, and returns
            // "" for it.
            if (pValue.endsWith("|")) {
                return "";
            }
            return null;
        }
        return null;
    }

    /**
     * Decodes the value part and parses it as an int. "S32,0,0|-3" gives -3. A missing, empty or
     * non-numeric value gives 0, so 0 cannot be told apart from a decoding failure.
     */
    public static int getS32Value(String pValue) {
        String value = getStrValue(pValue);
        int i = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                i = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Same as getS32Value but parsed as a long. For example, "S64,9,9|9" gives 9, and failures
     * give 0.
     */
    public static long getS64Value(String pValue) {
        String value = getStrValue(pValue);
        long i = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                i = Long.parseLong(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Parses a bare number with no descriptor. Null, empty or non-numeric input gives 0.
     */
    public static int changeStrToS32(String pValue) {
        int i = 0;
        if (!TextUtils.isEmpty(pValue)) {
            try {
                i = Integer.parseInt(pValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Long version of changeStrToS32, with the same 0 result on null, empty or non-numeric input.
     */
    public static long changeStrToS64(String value) {
        long i = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                i = Long.parseLong(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    public static String changeS32ToStr(int value) {
        return String.valueOf(value);
    }

    public static String changeS64ToStr(long value) {
        return String.valueOf(value);
    }

    /**
     * Goes through getLabelResult, so it decodes only nodes whose runtime class has the simple
     * name "ElementImpl"; any other node gives 0. A null node, an empty value (such as from
     * "STR,0|") or a non-numeric value also gives 0, and "00" gives 0 as well.
     */
    private static int getS32Result(Node node) {
        String label = XmlDevice.getLabelResult(node);
        int result = 0;
        if (!TextUtils.isEmpty(label)) {
            try {
                result = Integer.parseInt(label);
            } catch (Exception e) {
                result = 0;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the descriptor before '|'. "STR,5|hello" gives "STR,5", "STR,0|" gives "STR,0", and
     * text with no separator is returned whole, so "" gives "". Null is returned only for null
     * input or for text with more than one '|'.
     */
    public static String getXmlStrPrefix(String pValue) {
        if (pValue == null) {
            return null;
        }
        String[] nodeValues = pValue.split("\\|");
        if (nodeValues.length == 2) {
            return nodeValues[0];
        } else if (nodeValues.length == 1) {
            return nodeValues[0];
        }
        return null;
    }

    /**
     * Splits on either ',' or '|'. "S32,1,8|5" gives four pieces and "S32,1,8|" gives three, and
     * in both cases the second piece, 1, is the minimum. Any other piece count gives 0. A
     * non-numeric piece is not caught here, and the node must not be null.
     */
    private static int getResultMinValue(Node node) {
        int result = 0;
        Node titleChild = node.getFirstChild();
        if (titleChild != null) {
            String value = titleChild.getNodeValue();
            if (value != null) {
                String[] minmax = null;
                minmax = value.split(",|\\|");
                if (minmax.length == 4 || minmax.length == 3) {
                    result = Integer.parseInt(minmax[1]);
                }
            }
        }
        return result;
    }

    /**
     * Reads the third piece from the same split as getResultMinValue. "S32,1,8|5" gives 8, and
     * text with a piece count other than three or four gives 0.
     */
    private static int getResultMaxValue(Node node) {
        int result = 0;
        Node titleChild = node.getFirstChild();
        if (titleChild != null) {
            String value = titleChild.getNodeValue();
            if (value != null) {
                String[] minmax = null;
                minmax = value.split(",|\\|");
                if (minmax.length == 4 || minmax.length == 3) {
                    result = Integer.parseInt(minmax[2]);
                }
            }
        }

        return result;
    }

    /**
     * Stricter than getStrValue: the text must split into exactly two pieces at '|'. "STR,0|"
     * therefore gives null here, not "". Null is also returned for a null node, a node with no
     * child, or empty text.
     */
    private static String getResult(Node node) {
        String result = null;
        if (node != null) {
            Node titleChild = node.getFirstChild();
            if (titleChild != null) {
                String value = titleChild.getNodeValue();
                if (!TextUtils.isEmpty(value)) {
                    String[] nodeValues = null;
                    nodeValues = value.split("\\|");
                    if (nodeValues.length == 2) {
                        result = nodeValues[1];
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads a length descriptor. "STR,16|abc" splits into three pieces and "STR,16|" into two, and
     * both give 16. If the value itself contains a ',' or '|', the piece count changes and the
     * result is 0.
     */
    private static int getResultStrLen(Node node) {
        int result = 0;
        Node titleChild = node.getFirstChild();
        if (titleChild != null) {
            String value = titleChild.getNodeValue();
            if (value != null) {
                String[] labelValues = null;
                labelValues = value.split(",|\\|");
                if (labelValues.length == 3 || labelValues.length == 2) {
                    result = Integer.parseInt(labelValues[1]);
                }
            }
        }

        return result;
    }

    /**
     * Chooses its handling by the runtime class's simple name. A node whose class is named
     * "ElementImpl" has its first child's text decoded, and a String is decoded directly. Anything
     * else, including other Node implementations, gives null. An element with no child throws
     * inside the try and also gives null.
     */
    public static String getLabelResult(Object object) {
        if (object == null) {
            return null;
        }
        String type = object.getClass().getSimpleName();
        if ("ElementImpl".equals(type)) {
            Node node = (Node) object;
            String value;
            try {
                value = node.getFirstChild().getNodeValue();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return XmlDevice.getStrValue(value);
        } else if ("String".equals(type)) {
            String value = (String) object;
            return XmlDevice.getStrValue(value);
        }
        return null;
    }

    /**
     * Returns three names: the root element, the root's first element child, and that child's
     * first element child. Entries that cannot be found stay null. For example, a Root with only
     * Host beneath it gives {"Root", "Host", null}.
     */
    public static String[] getXmlLabel(Document document) {
        String[] labels = new String[3];
        Element rootElement = document.getDocumentElement();
        if (rootElement == null) {
            return labels;
        }
        labels[0] = rootElement.getNodeName();
        Node secondNode = null;
        NodeList secondNodes = rootElement.getChildNodes();
        if (secondNodes != null && secondNodes.getLength() > 0) {
            // The loop stops at the first element. If there is none, secondNode is left on the
            // last child, which is why its type is checked again after the loop.
            for (int i = 0; i < secondNodes.getLength(); i++) {
                secondNode = secondNodes.item(i);
                if (secondNode.getNodeType() == Node.ELEMENT_NODE) {
                    break;
                }
            }
            if (secondNode == null || secondNode.getNodeType() != Node.ELEMENT_NODE) {
                return labels;
            }
            Element secondElement = (Element) secondNode;
            labels[1] = secondElement.getNodeName();
            NodeList thirdNodes = secondElement.getChildNodes();

            if (thirdNodes != null && thirdNodes.getLength() > 0) {
                Node thirdNode;
                for (int i = 0; i < thirdNodes.getLength(); i++) {
                    thirdNode = thirdNodes.item(i);
                    if (thirdNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element thirdElement = (Element) thirdNode;
                        labels[2] = thirdElement.getNodeName();
                        break;
                    }
                }
            }
        }
        return labels;
    }

    /**
     * Serializes a document that contains only an empty Root element.
     */
    public static byte[] root() {
        try {
            Document document = getDocument();
            setXmlNodeEmpty(document, "/Root");
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a playback open request under Root/Client/Playback, with the file name, start offset,
     * control word and an empty Err slot for the reply.
     */
    public static byte[] playbackOpen(String fileName, int offset) {
        try {
            Document document = getDocument();
            setXmlNodeValue(document, "/Root/Client/Playback/FileName",
                    "STR," + fileName.getBytes().length + "|" + fileName);
            // The descriptor's range is fixed at 0,0 whatever offset is written. For example,
            // offset 120 gives "S32,0,0|120".
            setXmlNodeValue(document, "/Root/Client/Playback/Offset", "S32,0,0|" + offset);
            setXmlNodeValue(document, "/Root/Client/Playback/Ctrl", "TYP,OpenV|0");
            setXmlNodeEmpty(document, "/Root/Client/Playback/Err");
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the close control with an empty file name, "STR,0|", and a zero offset, "S32,0,0|0".
     * Its element layout matches playbackOpen.
     */
    public static byte[] playbackClose() {
        try {
            Document document = getDocument();
            setXmlNodeValue(document, "/Root/Client/Playback/FileName", XmlDevice.setStrValue(null));
            setXmlNodeValue(document, "/Root/Client/Playback/Offset", XmlDevice.setS32Value(0));
            setXmlNodeValue(document, "/Root/Client/Playback/Ctrl", "TYP,CloseV|1");
            setXmlNodeEmpty(document, "/Root/Client/Playback/Err");
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps child names to raw text, descriptor included, under the first child of the root's first
     * child. For example, with Root/Host/X/{A,B}, it maps A and B. It expects no whitespace text
     * between elements, because item(0) and getFirstChild take whatever node comes first. Children
     * with no content are skipped.
     */
    public static HashMap<String, String> parseThird(Document doc) {
        String third = null;
        HashMap<String, String> result = new HashMap<String, String>();
        Element rootElement = doc.getDocumentElement();
        NodeList secondNodes = rootElement.getChildNodes();
        Node secondNode = secondNodes.item(0);
        NodeList thirdNodes = secondNode.getFirstChild().getChildNodes();
        for (int i = 0; i < thirdNodes.getLength(); i++) {
            Node thirdNode = thirdNodes.item(i);
            if (thirdNode == null || thirdNode.getFirstChild() == null) {
                continue;
            }
            third = thirdNode.getNodeName();
            String thirdValue = thirdNode.getFirstChild().getNodeValue();
            result.put(third, thirdValue);
        }
        return result;
    }

    /**
     * Main builder for a single-label request: Root/client/label/<field> for each entry, then Err,
     * then an optional DevId. A field with a value gets its text, and a field without one becomes
     * an empty slot for the device to fill. For example, client "Host", label "X", map
     * {A:"S32,1,1|1"} and labels {A,B} give X with children A (value), B (empty) and Err.
     */
    public static byte[] setSimplePara(String devId, String client,
                                       String label, HashMap<String, String> labelsValue, String[] labels) {
        try {
            Document document = getDocument();
            if (labels != null) {
                if (labelsValue != null) {
                    // A label not already in the map is added with null, so it becomes an empty
                    // placeholder; keys already present keep their values. A map passed by the
                    // caller is changed in place.
                    for (int i = 0; i < labels.length; i++) {
                        if (!labelsValue.containsKey(labels[i])) {
                            labelsValue.put(labels[i], null);
                        }
                    }
                } else {
                    labelsValue = new HashMap<String, String>();
                    for (int i = 0; i < labels.length; i++) {
                        labelsValue.put(labels[i], null);
                    }
                }
            }
            StringBuilder builder = new StringBuilder();
            builder.append("/Root");
            builder.append("/").append(client);
            builder.append("/").append(label);
            builder.append("/");
            if (null != labelsValue) {
                // HashMap iteration order decides the order of the field elements, so it is not
                // the order of labels. setSimpleParaOrderly follows the labels array instead.
                for (Iterator<Map.Entry<String, String>> it = labelsValue.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();
                    String thirdLabel = entry.getKey();
                    String thirdValue = entry.getValue();
                    StringBuilder sb = new StringBuilder(builder.toString());
                    sb.append(thirdLabel);
                    // isEmpty treats null and "" alike, so both produce an empty element and not
                    // one with blank text.
                    if (TextUtils.isEmpty(thirdValue)) {
                        setXmlNodeEmpty(document, sb.toString());
                    } else {
                        setXmlNodeValue(document, sb.toString(), thirdValue);
                    }
                }
            }
            // Err is added after all the fields. The builder still ends in "/" here, so appending
            // gives ".../label/Err". The builder is not used again after this change.
            setXmlNodeEmpty(document, builder.append("Err").toString());
            // DevId is written only for a non-empty devId, as a sibling of the client element
            // directly under Root.
            if (!TextUtils.isEmpty(devId)) {
                setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devId));
            }
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * client is the segment under Root; no DevId element is written.
     */
    public static byte[] setSimplePara(String client, String label, HashMap<String, String> labelsValue,
                                       int labels) {
        // Resolves the string-array resource id through the application context into field names,
        // which are written as empty placeholders unless the map gives them a value.
        return setSimplePara(null, client, label, labelsValue,
                MaApplication.getContext().getResources().getStringArray(labels));
    }

    public static byte[] setSimplePara(String client, String label, HashMap<String, String> labelsValue) {
        // No labels array, so only the map's entries, Err and nothing else are written under
        // client/label.
        return setSimplePara(null, client, label, labelsValue, null);
    }

    public static byte[] setSimplePara(String client, String label, int labels) {
        // No value map, so every field named by the resource array becomes an empty placeholder.
        return setSimplePara(null, client, label, null,
                MaApplication.getContext().getResources().getStringArray(labels));
    }

    /**
     * Here devId stays the device id, client is the segment under Root and label the third level.
     */
    public static byte[] setSimplePara(String devId, String client, String label,
                                       HashMap<String, String> labelsValue, int labels) {
        return setSimplePara(devId, client, label, labelsValue,
                MaApplication.getContext().getResources().getStringArray(labels));
    }

    public static byte[] setSimplePara(String devId, String client, String label,
                                       HashMap<String, String> labelsValue) {
        // Fields come only from the map's entries; DevId is added when devId is non-empty.
        return setSimplePara(devId, client, label, labelsValue, null);
    }

    public static byte[] setSimplePara(String devId, String client, String label) {
        // Neither values nor labels, so the request holds only the Err slot and the optional
        // DevId.
        return setSimplePara(devId, client, label, null, null);
    }

    public static byte[] setSimplePara(String devId, String client, String label, String[] labels) {
        // Every name in labels becomes an empty placeholder before Err.
        return setSimplePara(devId, client, label, null, labels);
    }

    public static byte[] setSimplePara(String devId, String client, String label, int labels) {
        // Resolves the resource array and writes each name as an empty placeholder.
        return setSimplePara(devId, client, label, null,
                MaApplication.getContext().getResources().getStringArray(labels));
    }

    /**
     * Returns -1 for a missing node and 0 when the value part is exactly "00". Otherwise the value
     * is parsed as an int through getS32Result, so "05" gives 5, while a non-numeric value, or a
     * node whose class getS32Result does not decode, gives 0.
     */
    private static int getErrNo(Node node) {
        if (node != null) {
            String nodeValue = XmlDevice.getResult(node);
            if (!"00".equals(nodeValue)) {
                return getS32Result(node);
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns null for a null stream or for any parse failure. If setting the parser feature
     * fails, the error is printed and parsing still goes ahead.
     */
    public static Document parseInStreamToDoc(InputStream in) {
        if (in == null)
            return null;
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Reject DTDs so no external entities get resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        } catch (Exception e) {
            e.printStackTrace();
            doc = null;
        }
        return doc;
    }

    /**
     * Sets both range bounds to the value itself. For example, 7 gives "U32,7,7|7".
     */
    public static String setU32Value(int value) {
        return "U32," + value + "," + value
                + "|" + value;
    }

    /**
     * Same pattern as setU32Value with the S32 tag. For example, 0 gives "S32,0,0|0" and -2 gives
     * "S32,-2,-2|-2".
     */
    public static String setS32Value(int value) {
        return "S32," + value + "," + value
                + "|" + value;
    }

    /**
     * Writes an explicit range. For example, (3, 1, 10) gives "S32,1,10|3", which
     * getResultMinValue and getResultMaxValue read back as 1 and 10.
     */
    public static String setS32Value(int value, int min, int max) {
        return "S32," + min + "," + max
                + "|" + value;
    }

    /**
     * 64-bit counterpart of setS32Value(int). For example, 5 gives "S64,5,5|5".
     */
    public static String setS64Value(long value) {
        return "S64," + value + "," + value + "|" + value;
    }

    /**
     * The length is the byte count in the platform default charset: "abc" gives "STR,3|abc". Null
     * or "" gives "STR,0|", which getStrValue decodes back to "".
     */
    public static String setStrValue(String req) {
        if (TextUtils.isEmpty(req)) {
            return "STR,0|";
        } else {
            return "STR," + req.getBytes().length + "|" + req;
        }
    }

    /**
     * s32Len is written as the length exactly as given and is not compared with req.
     */
    public static String setStrValue(String req, int s32Len) {
        // For null or empty req, s32Len is ignored and "STR,0|" is returned.
        if (TextUtils.isEmpty(req)) {
            return "STR,0|";
        } else {
            return "STR," + s32Len + "|" + req;
        }
    }

    /**
     * Same length-prefixed layout as setStrValue with the DTA tag. For example, "ab" gives
     * "DTA,2|ab", and empty input gives "DTA,0|".
     */
    public static String setDtaValue(String req) {
        if (TextUtils.isEmpty(req)) {
            return "DTA,0|";
        } else {
            return "DTA," + req.getBytes().length + "|" + req;
        }
    }

    /**
     * Same layout with the HMA tag. The length is the byte count, and empty input gives "HMA,0|".
     */
    public static String setHmaValue(String req) {
        if (TextUtils.isEmpty(req)) {
            return "HMA,0|";
        } else {
            return "HMA," + req.getBytes().length + "|" + req;
        }
    }

    public static String setIpValue(String req) {
        StringBuilder sb = new StringBuilder();
        sb.append("IPA,");
        if (TextUtils.isEmpty(req)) {
            sb.append("0|");
        } else {
            sb.append(req.getBytes().length).append("|");
            sb.append(req);
        }
        return sb.toString();
    }

    /**
     * True only when the value part is "T" in any case, so "BOL|T" and "BOL|t" are true. Anything
     * else, including null, malformed text or "BOL|F", is false.
     */
    public static boolean getBolValue(String pValue) {
        String value = getStrValue(pValue);
        if ("T".equalsIgnoreCase(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the unsigned binary digits with their count. For example, 5 gives "BIT,3|101" and 0
     * gives "BIT,1|0". A negative number gives all 32 two's-complement digits, "BIT,32|...".
     */
    public static String setBitValue(int req) {
        String strBits = Integer.toBinaryString(req);
        return "BIT," + strBits.length() + "|" + strBits;
    }

    /**
     * Same length-prefixed layout with the PWD tag. For example, "1234" gives "PWD,4|1234", and
     * empty input gives "PWD,0|".
     */
    public static String setPwdValue(String pwd) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(pwd)) {
            sb.append("PWD,0|");
        } else {
            sb.append("PWD,");
            sb.append(pwd.getBytes().length).append("|");
            sb.append(pwd);
        }
        return sb.toString();
    }

    /**
     * The descriptor is always the fixed "TYP,TYP", and only the number after '|' changes. For
     * example, 3 gives "TYP,TYP|3".
     */
    public static String setTypValue(int value) {
        StringBuilder sb = new StringBuilder();
        sb.append("TYP,TYP");
        sb.append("|");
        sb.append(value);
        return sb.toString();
    }

    /**
     * Reads a list node at the joined path, such as {"Root","Host","X"} giving "/Root/Host/X". Its
     * scalar children are stored by name with raw text, descriptor included. Ln gives the row
     * count, and rows L0 to L(n-1) each become a name-to-raw-text map. The path node and every row
     * up to the count must exist.
     */
    public static HashMap<String, Object> parseLnList(Document document, String[] path) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < path.length; i++) {
            builder.append("/").append(path[i]);
        }
        Node deviceNode = getNode(document, builder.toString());
        HashMap<String, Object> devInfo = new HashMap<String, Object>();
        NodeList subDevInfo = deviceNode.getChildNodes();
        int listNum = 0;
        for (int i = 0; i < subDevInfo.getLength(); i++) {
            Node item = subDevInfo.item(i);
            if (item.getFirstChild() == null) {
                continue;
            }
            String key = item.getNodeName();
            String value = item.getFirstChild().getNodeValue();
            // The count is taken from Ln, and the "Ln" key is later filled with the row list
            // instead of the count text.
            if ("Ln".equals(key)) {
                listNum = getS32Value(value);
            } else {
                devInfo.put(key, value);
            }
        }
        // Row paths are made with String.format and Locale.ENGLISH, so the index is written with
        // ASCII digits, such as "L0" and "L1".
        builder.append("/L%d");
        String rowPathFormat = builder.toString();
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < listNum; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            Node subNode = getNode(document, String.format(
                    Locale.ENGLISH, rowPathFormat, i));
            NodeList deviceList = subNode.getChildNodes();
            for (int k = 0; k < deviceList.getLength(); k++) {
                Node item = deviceList.item(k);
                if (item.getFirstChild() == null) {
                    continue;
                }
                String key = item.getNodeName();
                String value = item.getFirstChild().getNodeValue();
                map.put(key, value);
            }
            list.add(map);
        }
        devInfo.put("Ln", list);
        return devInfo;
    }

    /**
     * Same traversal as parseLnList, but each value is reduced to its value part with getStrValue.
     * So "STR,3|abc" is stored as "abc", "STR,0|" as "", and text without exactly one '|' as null.
     */
    public static HashMap<String, Object> parseLnListNoType(Document document, String[] path) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < path.length; i++) {
            builder.append("/").append(path[i]);
        }
        Node deviceNode = getNode(document, builder.toString());
        HashMap<String, Object> devInfo = new HashMap<String, Object>();
        NodeList subDevInfo = deviceNode.getChildNodes();
        int listNum = 0;
        for (int i = 0; i < subDevInfo.getLength(); i++) {
            Node item = subDevInfo.item(i);
            if (item.getFirstChild() == null) {
                continue;
            }
            String key = item.getNodeName();
            String value = item.getFirstChild().getNodeValue();
            if ("Ln".equals(key)) {
                listNum = getS32Value(value);
            } else {
                devInfo.put(key, getStrValue(value));
            }
        }
        builder.append("/L%d");
        String rowPathFormat = builder.toString();
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < listNum; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            Node subNode = getNode(document, String.format(
                    Locale.ENGLISH, rowPathFormat, i));
            NodeList deviceList = subNode.getChildNodes();
            for (int k = 0; k < deviceList.getLength(); k++) {
                Node item = deviceList.item(k);
                if (item.getFirstChild() == null) {
                    continue;
                }
                String key = item.getNodeName();
                String value = item.getFirstChild().getNodeValue();
                map.put(key, getStrValue(value));
            }
            list.add(map);
        }
        devInfo.put("Ln", list);
        return devInfo;
    }

    /**
     * Reads a two-level list: rows L0 to L(n-1) under sysPath, each of which may hold sub-rows S0
     * to S(m-1) counted by its own Sn child. Each row's fields are stored raw, and its sub-rows go
     * under "Sn" as a list of maps. Rows are keyed in the result by the decoded value of their
     * field named key.
     */
    public static HashMap<String, Object> parseLnSnList(Document document, String[] sysPath, String key) {
        StringBuilder sysBuilder = new StringBuilder();
        for (int i = 0; i < sysPath.length; i++) {
            sysBuilder.append("/").append(sysPath[i]);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(sysBuilder.toString()).append("/Ln");
        Node lnNode = getNode(document, builder.toString());
        // getS32Result gives 0 for a missing Ln, a non-numeric count or an undecodable node class,
        // and then no rows are read.
        int lnNum = getS32Result(lnNode);
        builder = new StringBuilder();
        builder.append(sysBuilder.toString()).append("/L%d");
        HashMap<String, Object> devMap = new HashMap<String, Object>();
        for (int i = 0; i < lnNum; i++) {
            HashMap<String, Object> devInfo = new HashMap<String, Object>();
            String path = String.format(Locale.ENGLISH, builder.toString(), i);
            Node subNode = getNode(document, path);
            NodeList subDevInfo = subNode.getChildNodes();
            int snNum = 0;
            for (int m = 0; m < subDevInfo.getLength(); m++) {
                Node item = subDevInfo.item(m);
                if (item.getFirstChild() == null) {
                    continue;
                }
                String snKey = item.getNodeName();
                String snValue = item.getFirstChild().getNodeValue();
                if ("Sn".equals(snKey)) {
                    snNum = getS32Value(snValue);
                } else {
                    devInfo.put(snKey, snValue);
                }
            }
            // A row with no Sn child, or with a count of 0, gets no "Sn" entry at all.
            if (snNum > 0) {
                StringBuilder snPathFormat = new StringBuilder();
                snPathFormat.append(path).append("/S%d");
                List<HashMap<String, String>> subList = new ArrayList<HashMap<String, String>>();
                for (int k = 0; k < snNum; k++) {
                    HashMap<String, String> subMap = new HashMap<String, String>();
                    subNode = getNode(document, String.format(Locale.ENGLISH, snPathFormat.toString(), k));
                    subDevInfo = subNode.getChildNodes();
                    for (int n = 0; n < subDevInfo.getLength(); n++) {
                        Node item = subDevInfo.item(n);
                        if (item.getFirstChild() == null) {
                            continue;
                        }
                        String snKey = item.getNodeName();
                        String subValue = item.getFirstChild().getNodeValue();
                        subMap.put(snKey, subValue);
                    }
                    subList.add(subMap);
                }
                devInfo.put("Sn", subList);
            }
            // Two rows with the same key value collapse into the later one. A row missing the key
            // field, or with a malformed value, is stored under a null key.
            devMap.put(getStrValue((String) devInfo.get(key)), devInfo);
        }
        return devMap;
    }

    public static byte[] setSimpleParaOrderly(String client, String label,
                                              HashMap<String, String> labelsValue, String[] labels) {
        // Forwards with no DevId; field order follows labels.
        return setSimpleParaOrderly(null, client, label, labelsValue, labels);
    }

    public static byte[] setSimpleParaOrderly(String client, String label,
                                              HashMap<String, String> labelsValue, int labels) {
        // Resolves the string-array resource id into field names, then forwards with no DevId.
        return setSimpleParaOrderly(null, client, label, labelsValue,
                MaApplication.getContext().getResources().getStringArray(labels));
    }

    public static byte[] setSimpleParaOrderly(String devId, String client,
                                              String label, String[] labels) {
        // With no value map, every label becomes an empty placeholder in array order.
        return setSimpleParaOrderly(devId, client, label,
                null , labels);
    }

    public static byte[] setSimpleParaOrderly(String devId, String client,
                                              String label, int labels) {
        // Resolves the resource array and writes each name as an empty placeholder, in array
        // order.
        return setSimpleParaOrderly(devId, client, label,
                null , MaApplication.getContext().getResources().getStringArray(labels));
    }

    public static byte[] setSimpleParaOrderly(String devId, String client,
                                              String label, HashMap<String, String> labelsValue,
                                              int labels) {
        // Resolves the resource array and forwards, keeping the values from labelsValue.
        return setSimpleParaOrderly(devId, client, label, labelsValue,
                MaApplication.getContext().getResources().getStringArray(labels));
    }

    public static byte[] setSimpleParaOrderly(String devId, String client,
                                              String label,
                                              HashMap<String, String> labelsValue, String[] labels) {
        // Like setSimplePara, except that the field elements follow the order of labels. Map keys
        // not listed in labels are ignored. labels must not be null, because its length is read in
        // both branches.
        try {
            Document document = getDocument();
            StringBuilder builder = new StringBuilder();
            builder.append("/Root");
            builder.append("/").append(client);
            builder.append("/").append(label);
            builder.append("/");
            if (null != labelsValue) {
                for (int i = 0; i < labels.length; i++) {
                    StringBuilder sb = new StringBuilder(builder.toString());
                    sb.append(labels[i]);
                    // Only null counts as missing here. An empty string creates an element with
                    // blank text, unlike setSimplePara, which makes an empty placeholder for "".
                    if (labelsValue.get(labels[i]) != null) {
                        setXmlNodeValue(document, sb.toString()
                                , labelsValue.get(labels[i]));
                    } else {
                        setXmlNodeEmpty(document, sb.toString());
                    }
                }
            } else {
                // With no map, each label is written as an empty slot for the device to fill.
                for (int i = 0; i < labels.length; i++) {
                    setXmlNodeEmpty(document,builder.toString() + labels[i]);
                }
            }
            // Err follows the fields, and DevId is added only when devId is non-empty.
            setXmlNodeEmpty(document, builder.append("Err").toString());
            if (!TextUtils.isEmpty(devId)) {
                setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devId));
            }
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getList(String devId, int offset, String label) {
        try {
            // Requests one page of a Host/label list. Offset carries the starting index, for
            // example "S32,10,10|10" for offset 10. Total, Ln and Err are empty slots for the
            // reply. DevId is always written, and an empty devId gives "STR,0|".
            Document document = getDocument();
            setXmlNodeEmpty(document,"/Root/Host"
                   + "/" + label + "/Total");
            setXmlNodeValue(document,"/Root/Host"
                   + "/" + label + "/Offset", XmlDevice.setS32Value(offset));
            setXmlNodeEmpty(document,"/Root/Host"
                   + "/" + label + "/Ln");
            setXmlNodeEmpty(document,"/Root/Host"
                   + "/" + label + "/Err");
            setXmlNodeValue(document,"/Root/DevId", XmlDevice.setStrValue(devId));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getList(String devId, int offset, String client,
                                 String label, int labels) {
        try {
            Document document = getDocument();
            // Each field named by the resource array is added as an empty element before the
            // paging slots, so the reply can fill them. Names that match Total, Ln or Err reuse
            // the same element.
            String[] labelNames = MaApplication.getContext().getResources().getStringArray(labels);
            for (int i = 0; i < labelNames.length; i++) {
                setXmlNodeEmpty(document,"/Root" + "/" + client + "/" + label + "/" + labelNames[i]);
            }
            setXmlNodeEmpty(document,"/Root" + "/" + client + "/" + label + "/" + "Total");
            setXmlNodeValue(document,"/Root" + "/" + client + "/" + label
                   + "/" + "Offset", XmlDevice.setS32Value(offset));
            setXmlNodeEmpty(document,"/Root" + "/" + client + "/" + label + "/" + "Ln");
            setXmlNodeEmpty(document,"/Root" + "/" + client + "/" + label + "/" + "Err");
            // DevId is always written here, even when devId is empty.
            setXmlNodeValue(document,"/Root/DevId",
                   XmlDevice.setStrValue(devId));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] setByway(String devId, int pos, String isEnable) {
        try {
            // Sets one bypass entry: Pos as "S32,p,p|p", and En as "BOL|" followed by isEnable
            // exactly as given. getBolValue reads "T", in any case, as true.
            Document document = getDocument();
            setXmlNodeValue(document,"/Root/Host/SetByWay/Pos",
                   XmlDevice.setS32Value(pos));
            setXmlNodeValue(document,"/Root/Host/SetByWay/En",
                   "BOL|" + isEnable);
            setXmlNodeEmpty(document,"/Root/Host/SetByWay/Err");
            setXmlNodeValue(document,"/Root/DevId",
                   XmlDevice.setStrValue(devId));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static StructMuxList parseListDataThirdLabel(Document document, String client
            , String label) {
        // Returns null when any argument is null. The struct starts empty, and only the parts the
        // reply contains are filled in.
        if (document == null || client == null || label == null) {
            return null;
        }
        StructMuxList muxList = new StructMuxList();
        String chainLabel = "/Root" + "/" + client + "/" + label;
        // Total and Offset use getResultValue, which decodes the text directly, with no class-name
        // check, and gives 0 when unparseable.
        Node total = getNode(document,chainLabel + "/" + "Total");
        if (total != null) {
            int mTotal = getResultValue(total);
            muxList.setTotal(mTotal);
        }

        Node offset = getNode(document,chainLabel + "/" + "Offset");
        if (offset != null) {
            int mOffset = getResultValue(offset);
            muxList.setOffset(mOffset);
        }
        /**
         * 1.  此处只针对一个子标签的内容
         * 2. 多级根据需求改写
         */
        Node lnNode = getNode(document,chainLabel + "/Ln");
        if (lnNode != null) {
            int count = XmlDevice.getResultValue(lnNode);
            for (int i = 0; i < count; i++) {
                // Each existing row's raw text, descriptor included, is added. A row with no text
                // adds "", and a missing row adds nothing, so the list can be shorter than the
                // count.
                Node labelTitile = getNode(document,chainLabel + "/" + "L" + i);
                if (labelTitile != null) {
                    String item = "";
                    if (labelTitile.getFirstChild() != null) {
                        item = labelTitile.getFirstChild().getNodeValue();
                    }
                    muxList.getStringData().add(item);
                }
            }
        }

        Node errNode = getNode(document,chainLabel + "/Err");
        if (errNode != null) {
            // The Err value part is kept as a string. It is null when the text does not split into
            // exactly two pieces.
            String errnum = getResult(errNode);
            muxList.setErrNum(errnum);
        }
        return muxList;
    }

    public static StructMuxList parseListDataThirdLabelEx(Document document, String client
            , String label) {
        if (document == null || client == null || label == null) {
            return null;
        }
        // Same paging fields as parseListDataThirdLabel, but each row holds Flag and Name
        // children. Their raw texts go into two separate lists in row order.
        StructMuxList muxList = new StructMuxList();
        Node total = getNode(document,"/Root" + "/" + client + "/" + label + "/"
               + "Total");
        if (total != null) {
            int mTotal = getResultValue(total);
            muxList.setTotal(mTotal);
        }

        Node offset = getNode(document,"/Root" + "/" + client + "/" + label + "/"
               + "Offset");
        if (offset != null) {
            int mOffset = getResultValue(offset);
            muxList.setOffset(mOffset);
        }
        /**
         * 1.  此处只针对一个子标签的内容
         * 2. 多级根据需求改写
         */
        Node lnNode = getNode(document,"/Root" + "/" + client + "/" + label + "/Ln");
        if (lnNode != null) {
            int count = XmlDevice.getResultValue(lnNode);
            for (int i = 0; i < count; i++) {
                // Every row up to the Ln count must exist, and any Flag or Name child must carry
                // text. Other children, including whitespace text nodes, are skipped by the name
                // checks.
                NodeList labelTitile = getNodeList(document,"/Root" + "/" + client + "/" + label
                       + "/" + "L" + i);
                for (int j = 0; j < labelTitile.getLength(); j++) {
                    Node item = labelTitile.item(j);
                    if (item.getNodeName().equals("Flag")) {
                        String flagItem = item.getFirstChild().getNodeValue();
                        muxList.getStringData().add(flagItem);
                    } else if (item.getNodeName().equals("Name")) {
                        String nameItem = item.getFirstChild().getNodeValue();
                        muxList.getStringName().add(nameItem);
                    }
                }
            }
        }

        Node errNode = getNode(document,"/Root" + "/" + client + "/" + label + "/Err");
        if(errNode != null){
            String errnum = getResult(errNode);
            muxList.setErrNum(errnum);
        }
        return muxList;
    }

    public static StructMutilList parseMultilList(Document document, String reqDecipher) {
        // Parses a Host/reqDecipher page reply. Total, Offset and Ln go through getS32Result, so a
        // missing or undecodable count reads as 0. Each existing row becomes a map from
        // parseNodeList. The list is attached only when Ln exists, and Err is kept as its value
        // string.
        StructMutilList result = new StructMutilList();
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Node total = getNode(document,"/Root/Host"
               + "/" + reqDecipher + "/" + "Total");
        if (total != null) {
            result.setTotal(XmlDevice.getS32Result(total));
        }
        Node offset = getNode(document,"/Root/Host"
               + "/" + reqDecipher + "/" + "Offset");
        if (offset != null) {
            result.setOffset(XmlDevice.getS32Result(offset));
        }
        Node ln = getNode(document,"/Root/Host"
               + "/" + reqDecipher + "/" + "Ln");
        if (ln != null) {
           int ln_num = XmlDevice.getS32Result(ln);
            for (int i = 0; i < ln_num; i++) {
                NodeList nodeList = getNodeList(document,"/Root/Host"
                       + "/" + reqDecipher + "/" + "L" + i);
                // Rows that do not exist are skipped, so the list can hold fewer maps than the Ln
                // count.
                if (nodeList != null) {
                    list.add(parseNodeList(nodeList));
                }
            }
            result.setList(list);
        }
        Node errNum = getNode(document,"/Root/Host"
               + "/" + reqDecipher + "/" + "Err");
        if (errNum != null) {
            result.setErrNo(XmlDevice.getResult(errNum));
        }
        return result;
    }

    /**
     * Maps each child's node name to its first child's text, with null for an empty child. Text
     * children are included too, under their DOM name "#text", and a later child with the same
     * name overwrites an earlier one.
     */
    private static HashMap<String, String> parseNodeList(NodeList nodeList) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            String key = nodeList.item(i).getNodeName();
            String value = null;
            if (nodeList.item(i).getFirstChild() != null) {
                value = nodeList.item(i).getFirstChild().getNodeValue();
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Returns the enum choices from the descriptor. For example, "ENU,Off,On|On" gives
     * {"Off","On"}. The result is null when the text does not have exactly one '|', when the tag
     * is not "ENU", or when no choices follow the tag.
     */
    public static String[] getEnumResultArray(String resultValue) {
        if (resultValue == null || resultValue.equals("")) {
            return null;
        }
        String[] resultValues = resultValue.split("\\|");
        String typeString = null;
        if (resultValues.length == 2) {
            typeString = resultValues[0];
        } else {
            return null;
        }
        String[] enums = typeString.split(",");
        String[] result = null;
        if (enums.length > 1 && enums[0] != null && enums[0].equals("ENU")) {
            result = new String[enums.length - 1];
            for (int i = 0; i < result.length; i++) {
                result[i] = enums[i + 1];
            }
            return result;
        }
        return null;
    }

    /**
     * Returns the zero-based index of the selected value among the choices. For example,
     * "ENU,Off,On|On" gives 1. It gives -1 for malformed or non-ENU text, or when the value is not
     * among the choices. If a choice is repeated, the first match wins.
     */
    public static int getEnumSelectPos(String resultValue) {
        if (resultValue == null || resultValue.equals("")) {
            return -1;
        }
        String[] resultValues = resultValue.split("\\|");
        String selectString = null;
        if (resultValues.length == 2) {
            selectString = resultValues[1];
        } else {
            return -1;
        }
        String[] enums = resultValues[0].split(",");
        if (selectString == null || enums.length <= 1
                || (enums[0] == null || !enums[0].equals("ENU"))) {
            return -1;
        }
        for (int i = 1; i < enums.length; i++) {
            if (enums[i] != null && enums[i].equals(selectString)) {
                return i - 1;
            }
        }
        return -1;
    }

    /**
     * The request succeeded only when path/Err exists and its value part is exactly "00". A
     * missing Err, a malformed value or any other code gives false.
     */
    public static boolean parseReqIsSuccess(Document document, String[] path) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < path.length; i++) {
            builder.append("/").append(path[i]);
        }
        Node requestResult = getNode(document,builder.append("/").append(
                "Err").toString());
        String errTip = XmlDevice.getResult(requestResult);
        if ("00".equals(errTip)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the success or failure toast according to parseReqIsSuccess for the same path.
     */
    public static void showXmlResultToastTips(Document document, String[] path) {
        if (parseReqIsSuccess(document, path)) {
            ToastUtil.showTips(R.string.all_ctrl_success);
        } else {
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    }

    public static StructSettingListString parseGetListType(Document document,
                                                           String label) {
        // Returns null for a null or empty label, or when Host/label is not in the reply.
        if (label == null) {
            return null;
        }
        if (label.length() == 0) {
            return null;
        }
        Node root = getNode(document,"/Root/Host"
                + "/" + label);
        if (root != null) {
            StructSettingListString listString = new StructSettingListString();
            Node node = getNode(document,"/Root/Host"
                   + "/" + label + "/" + "Total");
            if (node != null) {
                listString.setTotal(XmlDevice.getS32Result(node));
            }

            node = getNode(document,"/Root/Host"
                   + "/" + label + "/" + "Offset");
            // Offset defaults to 0 and is always stored, whether or not the reply carries it.
            int offset = 0;
            if (node != null) {
                offset = XmlDevice.getS32Result(node);
            }
            listString.setOffset(offset);

            node = getNode(document,"/Root/Host"
                   + "/" + label + "/" + "Ln");
            if (node != null) {
                int ln = XmlDevice.getS32Result(node);
                // Works out the next page. For example, Total 25, Offset 0 and Ln 10 give 10 < 25,
                // so the request continues with offset 10. Offset 20 and Ln 5 give 25, which is
                // not below 25, so it stops and the offset stays 20. Without an Ln element, the
                // continue flag is left unset.
                offset += ln;
                if (offset < listString.getTotal()) {
                    listString.setM_bReqContinue(true);
                    listString.setOffset(offset);
                } else {
                    listString.setM_bReqContinue(false);
                }
                for (int i = 0; i < ln; i++) {
                    Node item = getNode(document,"/Root/Host"
                           + "/" + label + "/" + "L" + i);
                    // Each item is the row's value part, or null for a missing or malformed row,
                    // so the list always gains exactly Ln entries.
                    String strItem = XmlDevice.getResult(item);
                    listString.getList().add(strItem);
                }
            }
            node = getNode(document,"/Root/Host"
                   + "/" + label + "/" + "Err");
            if (node != null) {
                // getErrNo turns "00" into 0 and otherwise parses the code.
                listString.setErrNum(getErrNo(node));
            }
            return listString;
        } else {
            return null;
        }
    }

    public static StructSettingWireless parseWireless(Document document,
                                                      String label, boolean isSubNode) {
        // Same paging logic as parseGetListType, with a null result for a null label or a missing
        // Host/label node. Unlike there, Offset is stored only when the reply has one. Rows are
        // read either as single values or, with isSubNode, as Num/Mac groups.
        if (label == null) {
            return null;
        }
        Node root = getNode(document,"/Root/Host"
                + "/" + label);
        if (root != null) {
           StructSettingWireless settingWireless = new StructSettingWireless();
            Node node = getNode(document,"/Root/Host"
                + "/" + label + "/" + "Total");
            if (node != null) {
                settingWireless.setTotal(XmlDevice.getS32Result(node));
            }
            node = getNode(document,"/Root/Host"
                    + "/" + label + "/" + "Offset");
            int offset = 0;
            if (node != null) {
                offset = XmlDevice.getS32Result(node);
                settingWireless.setOffset(offset);
            }
            node = getNode(document,"/Root/Host"
                    + "/" + label + "/" + "Ln");
            if (node != null) {
                int ln = XmlDevice.getS32Result(node);
                offset += ln;
                if (offset < settingWireless.getTotal()) {
                    settingWireless.setIsReqContinue(true);
                    settingWireless.setOffset(offset);
                } else {
                    settingWireless.setIsReqContinue(false);
                }
                for (int i = 0; i < ln; i++) {
                    // Single-value rows store the value part. Each row overwrites the stored min
                    // and max lengths, so the values from the last existing row remain. For
                    // example, a last row of "STR,1,8|x" gives min 1 and max 8.
                    if(!isSubNode){
                        node = getNode(document,"/Root/Host"
                                + "/" + label + "/" + "L" + i);
                        if (node != null) {
                            String value = getResult(node);
                            settingWireless.getList().add(value);
                            int maxLen = getResultMaxValue(node);
                            settingWireless.setNumMaxLen(maxLen);
                            int minLen = getResultMinValue(node);
                            settingWireless.setNumMinLen(minLen);
                        }
                    }else{
                        // Grouped rows: Mac is the value part and Num the decoded int, defaulting
                        // to null and 0 when absent. A pair is added only for rows that exist.
                        NodeList nodeList = getNodeList(document,"/Root/Host"
                                + "/" + label + "/" + "L" + i) ;
                        if(nodeList != null){
                            String mac = null;
                            int num = 0;
                            for (int j = 0; j < nodeList.getLength(); j++) {
                                if(nodeList.item(j).getNodeName().equals("Num")){
                                    num = getS32Result(nodeList.item(j));
                                }else if(nodeList.item(j).getNodeName().equals("Mac")){
                                    mac = getResult(nodeList.item(j));
                                }
                            }
                            settingWireless.addWifiSwitch(mac,num);
                        }
                    }
                }
            }
            node = getNode(document,"/Root/Host"
                    + "/" + label + "/" + "Err");
            if (node != null) {
                // Err is stored as an int through getS32Result, so "00" and an undecodable code
                // both give 0.
                settingWireless.setErrNo(XmlDevice.getS32Result(node));
            }
            return settingWireless;
        }else{
            return null;
        }
    }

    public static StructSettingWirelessAutoCode parseWlsStudy(Document document){
        // Reads a learned-code reply. The code's value part and its declared maximum length are
        // both kept, for example "STR,16|abc" giving code "abc" and max length 16. Returns null
        // when WlsStudy is absent.
        Node root = getNode(document,"/Root/Host/WlsStudy");
        if(root != null){
            StructSettingWirelessAutoCode wirelessAutoCode = new StructSettingWirelessAutoCode();
            Node node = getNode(document,"/Root/Host/WlsStudy/Type");
            if(node != null){
                wirelessAutoCode.setType(getS32Result(node));
            }
            node = getNode(document,"/Root/Host/WlsStudy/Num");
            if(node != null){
                wirelessAutoCode.setPosition(getS32Result(node));
            }
            node = getNode(document,"/Root/Host/WlsStudy/Code");
            if(node != null){
                wirelessAutoCode.setCode(getResult(node));
                int codeLen = getResultStrLen(node);
                wirelessAutoCode.setCodeMaxLen(codeLen);
            }
            node = getNode(document,"/Root/Host/WlsStudy/Err");
            if(node != null){
                wirelessAutoCode.setErrNo(getS32Result(node));
            }
            return wirelessAutoCode;
        }
        return null;
    }
    public static int parseErrNo(Document document,String client,String label){
         // Returns the parsed Err code, but 0 when the label node or its Err is missing or
         // unparseable. So 0 stands both for "00" and for an absent result.
         Node devRoot = getNode(document,"/Root" + "/" + client + "/" + label);
        if( devRoot != null){
            Node errTag = getNode(document,"/Root" + "/" + client + "/" + label + "/" + "Err");
            if(errTag != null){
                return getS32Result(errTag);
            }
        }
        return 0;
    }
    //设置子设备
    public static byte[] setWirelessSave(String devID, StructSettingWirelessAutoCode autoCode){
        // Builds a save request for a learned sub-device. Type is "TYP,NO|" plus the type, and Num
        // is "S32,1,1|" plus the position. Code is included only when present, with its length
        // counted in characters rather than bytes.
        try {
            Document document = getDocument();
            setXmlNodeValue(document,"/Root/Host/WlsSave/Type",
                    "TYP,NO|" + autoCode.getType()
                    );
            setXmlNodeValue(document,"/Root/Host/WlsSave/Num",
                    setS32Value(autoCode.getPosition(),1,1)
            );
            if(autoCode.getCode() != null){
                setXmlNodeValue(document,"/Root/Host/WlsSave/Code",
                        "STR," + autoCode.getCode().length() + "|" + autoCode.getCode()
                );
            }
            setXmlNodeEmpty(document,"/Root/Host/WlsSave/Err");

            setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devID));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    //设置子设备
    public static byte[] setWireless(String devID,String req , int pos ,String str){
        // Returns null when req is null, since req names the element under Host. Pos is written as
        // "S32,1,1|pos", and Code, when given, as "STR,<char count>|str".
        if(req == null){
            return null;
        }
        try {
            Document document = getDocument();
            setXmlNodeValue(document,"/Root/Host"
                    + "/" + req  + "/" + "Pos",
                    setS32Value(pos,1,1)
            );
            if(str != null){
                setXmlNodeValue(document,"/Root/Host"
                        + "/" + req  + "/" + "Code",
                        "STR," + str.length() + "|" + str
                );
            }
            setXmlNodeEmpty(document,"/Root/Host"
                    + "/" + req  + "/" + "Err");

            setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devID));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    //子设备映射
    public static byte[] getSendby(String devID,String cid){
        try {
            // Fields come from the GetSendbyLabel string array. Only Cid receives a value, and
            // only when cid is non-null. Every other name, and Cid when cid is null, becomes an
            // empty slot for the reply.
            String[] labels = MaApplication.getContext().getResources().getStringArray(R.array.GetSendbyLabel);
            Document document = getDocument();
            for(int i = 0 ; i <labels.length ; i++){
                if(labels[i].equals("Cid") && cid != null){
                    setXmlNodeValue(document,"/Root/Host/GetSendby/Cid",
                            "STR," + cid.length() + "|" + cid
                    );
                }else{
                    setXmlNodeEmpty(document,"/Root/Host/GetSendby" + "/" + labels[i]);
                }
            }
            setXmlNodeEmpty(document,"/Root/Host/GetSendby/Err");

            setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devID));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    //电源重启
    public static byte[] reqRebootHost(String devID){
        try {
            // Sets Reset/Ret to "BOL|T" and adds an empty Err slot, together with the device id.
            Document document = getDocument();
            setXmlNodeValue(document,"/Root/Host/Reset/Ret",
                    setBolValue(true));
            setXmlNodeEmpty(document,"/Root/Host/Reset/Err");

            setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devID));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    //无线扫描
    public static byte[] scanWirelessSwitch(String devID){
        try {
            // Only an empty SwScan/Err slot and the device id are sent; there are no parameters.
            Document document = getDocument();
            setXmlNodeEmpty(document,"/Root/Host/SwScan/Err");

            setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devID));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    //开启无线学习
    public static byte[] startFskWirelessStudy(String devID, boolean study){
        try {
            // Study carries "BOL|T" to start learning or "BOL|F" for false, followed by an Err
            // slot and the device id.
            Document document = getDocument();
            setXmlNodeValue(document,"/Root/Host/FskStudy/Study",
                    setBolValue(study));
            setXmlNodeEmpty(document,"/Root/Host/FskStudy/Err");

            setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devID));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    //获取无线设备列表
    public static StructFskWirelessDev parseFskWirelessDevList(Document document){
        // Same paging logic as the other list parsers, using GetWlsList. Each row gives a type
        // (default 0), a code value and a Num index (default -1) to addFskWirelessDev. Every row
        // up to the Ln count must exist. Err is kept as its value string.
        Node reqRoot = getNode(document,"/Root/Host/GetWlsList");
        if(reqRoot != null) {
            StructFskWirelessDev fskwirelessDev = new StructFskWirelessDev();
            Node node = getNode(document, "/Root/Host/GetWlsList/Total");
            if(node != null){
                fskwirelessDev.setS32total(getS32Result(node));
            }
            node = getNode(document, "/Root/Host/GetWlsList/Offset");
            int offset = 0;
            if(node != null){
                offset = getS32Result(node);
                fskwirelessDev.setS32ReqOffset(offset);
            }

            node = getNode(document, "/Root/Host/GetWlsList/Ln");
            if(node != null){
                int devNum = getS32Result(node);
                offset += devNum;
                if(offset < fskwirelessDev.getS32total()){
                    fskwirelessDev.setbReqContinue(true);
                    fskwirelessDev.setS32ReqOffset(offset);
                }else{
                    fskwirelessDev.setbReqContinue(false);
                }
                for(int i = 0 ; i < devNum ; i ++){
                    NodeList nodeList = getNodeList(document,String.format(Locale.ENGLISH,"/Root/Host/GetWlsList/L%d",i));
                    String code = null;
                    int typ = 0;
                    int index = -1;
                    for(int k = 0 ; k < nodeList.getLength() ;k++){
                        if(nodeList.item(k).getNodeName().equals("Num")){
                            index = getS32Result(nodeList.item(k));
                        }else if(nodeList.item(k).getNodeName().equals("Code")){
                            code = getResult(nodeList.item(k));
                        }else if(nodeList.item(k).getNodeName().equals("Type")){
                            typ = getS32Result(nodeList.item(k));
                        }
                    }
                    fskwirelessDev.addFskWirelessDev(typ,code,index);
                }
            }
            node = getNode(document, "/Root/Host/GetWlsList/Err");

            if(node != null){
                fskwirelessDev.setStrErrNo(getResult(node));
            }
            return fskwirelessDev;
        }
        return null;
    }
    //无限设备学习结果
    public static StructSettingWirelessAutoCode parseFskWlsStudy(Document document){
        // Reads the learning state. Status, Type and Num are decoded as ints, and the code comes
        // with its declared length. Returns null when FskStudy is absent.
        Node root = getNode(document,"/Root/Host/FskStudy");
        if(root != null){
            StructSettingWirelessAutoCode wirelessAutoCode = new StructSettingWirelessAutoCode();
            Node node = getNode(document,"/Root/Host/FskStudy/Status");

            if(node != null){
                wirelessAutoCode.setStatus(getS32Result(node));
            }
            node = getNode(document,"/Root/Host/FskStudy/Type");
            if(node != null){
                wirelessAutoCode.setType(getS32Result(node));
            }
            node = getNode(document,"/Root/Host/FskStudy/Num");
            if(node != null){
                wirelessAutoCode.setPosition(getS32Result(node));
            }
            node = getNode(document,"/Root/Host/FskStudy/Code");
            if(node != null){
                wirelessAutoCode.setCode(getResult(node));
                int codeLen = getResultStrLen(node);
                wirelessAutoCode.setCodeMaxLen(codeLen);
            }
            node = getNode(document,"/Root/Host/FskStudy/Err");
            // The error number is 0 only for an Err value of exactly "00". A missing Err or any
            // other code gives -1.
            if(node != null && "00".equals(XmlDevice.getResult(node))){
                wirelessAutoCode.setErrNo(0);
            }else{
                wirelessAutoCode.setErrNo(-1);
            }
            return wirelessAutoCode;
        }
        return null;
    }
    //删除无线设备
    public static byte[] deleteFskWirelessDev(String devID,int devNum){
        try {
            // Num is written as "S32,n,n|n" for the device to delete, for example "S32,3,3|3" for
            // device 3.
            Document document = getDocument();
            setXmlNodeValue(document,"/Root/Host/DelWlsDev/Num",
                    setS32Value(devNum)
            );
            setXmlNodeEmpty(document,"/Root/Host/DelWlsDev/Err");

            setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devID));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    //主机关机
    public static byte[] hostShutDown(String devID){
        try {
            // Only an empty ShutDown/Err slot and the device id are sent.
            Document document = getDocument();
            setXmlNodeEmpty(document,"/Root/Host/ShutDown/Err");

            setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devID));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    //获取主机的无线设备
    public static byte[] getFskSingleDevStatus(String devID,int devNum){
        try {
            // Asks for one device's state: Num carries the index, and Bat, Tamp, Status and Err
            // are empty slots in that order for the reply to fill.
            Document document = getDocument();
            setXmlNodeValue(document,"/Root/Host/GetWlsStatus/Num",
                    setS32Value(devNum)
            );

            setXmlNodeEmpty(document,"/Root/Host/GetWlsStatus/Bat");

            setXmlNodeEmpty(document,"/Root/Host/GetWlsStatus/Tamp");

            setXmlNodeEmpty(document,"/Root/Host/GetWlsStatus/Status");

            setXmlNodeEmpty(document,"/Root/Host/GetWlsStatus/Err");

            setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devID));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param data
     * @param labels
     * @return 根据code精简
     */
    public static HashMap<String, String> trimXmlData(HashMap<String, String> data, String[] labels) {
        // Keeps only the listed labels that appear in data, with their length descriptors
        // recomputed. Keys not in labels, and labels whose value is null, are left out of the new
        // map. The input map is not changed.
        HashMap<String, String> mData = new HashMap<String, String>();
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                if (data.containsKey(labels[i])) {
                    String labelTrim = trimXmlTextLen(data.get(labels[i]));
                    if (labelTrim != null) {
                        mData.put(labels[i], labelTrim);
                    }
                }

            }
        }
        return mData;
    }

    /**
     * @param text
     * @return 根据code精简
     */
    private static String trimXmlTextLen(String text) {
        // For the tags MAC, IPA, STR, PWD, GBA and UTF, replaces the declared length with the
        // value's actual byte count. For example, "STR,32|abc" gives "STR,3|abc", and "STR,32|"
        // gives "STR,0|". Other tags, such as "S32,0,9|5", and text with more than one '|' are
        // returned unchanged.
        if (text == null) {
            return null;
        }
        final String valueInType = "\\|";
        String[] nodeValues = text.split(valueInType);
        String typeString = null;
        String valueString = null;
        if (nodeValues.length == 1) {
            typeString = nodeValues[0];
            valueString = "";
        } else if (nodeValues.length == 2) {
            typeString = nodeValues[0];
            valueString = nodeValues[1];
        } else {
            return text;
        }

        final String typeInSub = ",";
        String[] typeSubs = typeString.split(typeInSub);
        if (typeSubs.length > 0) {
            if (typeSubs[0].equals("MAC") || typeSubs[0]
                    .equals("IPA") || typeSubs[0]
                    .equals("STR") || typeSubs[0]
                    .equals("PWD") || typeSubs[0]
                    .equals("GBA") || typeSubs[0]
                    .equals("UTF")
                    ) {
                typeSubs[0] = typeSubs[0] + "," + valueString.getBytes().length
                        + "|" + valueString;
                return typeSubs[0];
            } else {
                return text;
            }
        }
        return text;
    }

    public static StructMutilList parseMultilList(Document document,
                                                  String labelCenter,String reqDecipher) {
        // Same as the two-argument parseMultilList, but the list sits under Root/labelCenter
        // instead of Root/Host.
        StructMutilList result = new StructMutilList();
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Node total = getNode(document,"/Root" + "/" + labelCenter
                + "/" + reqDecipher + "/" + "Total");
        if (total != null) {
            result.setTotal(XmlDevice.getS32Result(total));
        }
        Node offset = getNode(document,"/Root" + "/" + labelCenter
                + "/" + reqDecipher + "/" + "Offset");
        if (offset != null) {
            result.setOffset(XmlDevice.getS32Result(offset));
        }
        Node ln = getNode(document,"/Root" + "/" + labelCenter
                + "/" + reqDecipher + "/" + "Ln");
        if (ln != null) {
            int ln_num = XmlDevice.getS32Result(ln);
            for (int i = 0; i < ln_num; i++) {
                NodeList nodeList = getNodeList(document,"/Root" + "/" + labelCenter
                        + "/" + reqDecipher + "/" + "L" + i);
                if (nodeList != null) {
                    HashMap<String, String> nodemap = parseNodeList(nodeList);
                    if(nodemap != null){
                        list.add(nodemap);
                    }
                }
            }
            result.setList(list);
        }
        Node errNum = getNode(document,"/Root" + "/" + labelCenter
                + "/" + reqDecipher + "/" + "Err");
        if (errNum != null) {
            result.setErrNo(XmlDevice.getResult(errNum));
        }
        return result;
    }

    public static StructMuxList parseListDataFourLabel(Document document, String client, String label) {
        // Returns null when any argument is null. Each row must exist up to the Ln count, because
        // its child list is passed straight to parseNodeList.
        if (document == null || client == null || label == null) {
            return null;
        }
        List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>() ;
        StructMuxList muxList = new StructMuxList();
        Node total = getNode(document,"/Root" + "/" + client + "/" + label + "/"
                + "Total");
        if (total != null) {
            int mTotal = getResultValue(total);
            muxList.setTotal(mTotal);
        }

        Node offset = getNode(document,"/Root" + "/" + client + "/" + label + "/"
                + "Offset");
        if (offset != null) {
            int mOffset = getResultValue(offset);
            muxList.setOffset(mOffset);
        }
        // The label map comes from parseThird, which reads the root's first child's first child
        // regardless of client and label.
        muxList.setMapLabel(parseThird(document));
        /**
         * 1.  此处只针对一个子标签的内容
         * 2. 多级根据需求改写
         */
        Node lnNode = getNode(document,"/Root" + "/" + client + "/" + label + "/" + "Ln");
        if (lnNode != null) {
            int count = XmlDevice.getResultValue(lnNode);
            for (int i = 0; i < count; i++) {
                NodeList nodeList = getNodeList(document,"/Root" + "/" + client + "/" + label + "/" + "L" + i);
                listData.add(parseNodeList(nodeList));
            }
            muxList.setLabelData(listData);
        }
        Node errNode = getNode(document,"/Root" + "/" + client + "/" + label + "/" + "Err");
        if (errNode != null) {
            String errnum = getResult(errNode);
            muxList.setErrNum(errnum);
        }
        return muxList;
    }

    public static StructDeviceAction parseDeviceInfoList(Document document,String devID) {
        // Reads the action list for one device under Root/Home/devID. It returns null when DevNo
        // is absent. The device number is decoded before that check, and decoding a missing node
        // gives 0.
        StructDeviceAction action = new StructDeviceAction();
        Node devNo = getNode(document,"/Root" + "/" + "Home" + "/" + devID + "/" + "DevNo");
        int devno = getS32Result(devNo);
        if(devNo != null){
            action.setmDevNo(devno);
            Node ln = getNode(document,"/Root" + "/" + "Home" + "/" + devID  + "/Ln");
            if(ln != null){
               String len = getResult(ln);
               if(len != null){
                   // The count is parsed without a fallback, so the Ln value part must be numeric
                   // here.
                   int count = Integer.parseInt(len);
                   for(int i = 0 ; i < count ; i ++){
                      NodeList nodeList = getNodeList(document,"/Root" + "/" + "Home" + "/" + devID +  "/L" + i);
                       String fun = null;
                       String statusStr = null;
                       int subDevSel = 0;
                       int statusInt = -1;
                       // Defaults for fields a row omits: DevActionNo and StatusInt -1, SubDevSel
                       // 0, and null for Fun and StatusStr.
                       int devActionNo = -1;
                       for(int j = 0 ; j < nodeList.getLength() ; j++){
                           if(nodeList.item(j).getNodeName().equals("Fun")){
                               fun = getResult(nodeList.item(j));
                           }else if(nodeList.item(j).getNodeName().equals("DevActionNo")) {
                               devActionNo = getS32Result(nodeList.item(j));
                           }else if(nodeList.item(j).getNodeName().equals("SubDevSel")){
                               subDevSel = getS32Result(nodeList.item(j));
                           }else if(nodeList.item(j).getNodeName().equals("StatusInt")) {
                               statusInt = getS32Result(nodeList.item(j));
                           } else if (nodeList.item(j).getNodeName().equals("StatusStr")) {
                                   statusStr = getResult(nodeList.item(j));
                             }
                       }
                       action.addDeviceAction(devno, fun,  devActionNo, statusInt, statusStr, "");
                       // Sets the selection on the last entry of the action list, which expects
                       // addDeviceAction to append the new action at the end.
                       action.getActionList().get(action.getActionList().size() - 1).setMultiPointSel(subDevSel);
                   }
               }
            }

            Node err = getNode(document,"/Root" + "/" + "Home" + "/" +  devID  + "/" + "Err");
            if(err != null){
                action.setErrNo( getResult(err));
            }
            return action;
        }else {
            return null;
        }
    }

    /**
     * Performs the same traversal as parseLnList and returns the same result for the same input:
     * raw scalar fields, and rows under "Ln".
     */
    public static HashMap<String, Object> parseLnListLabel(Document document, String[] path) {
        StringBuilder builder = new StringBuilder();
        NodeList subDevInfo ;
        for (int i = 0; i < path.length; i++) {
            builder.append("/").append(path[i]);
        }
        int listNum = 0;

        Node deviceNode = getNode(document,builder.toString());
        subDevInfo = deviceNode.getChildNodes();


        HashMap<String, Object> devInfo = new HashMap<String, Object>();
        for (int i = 0; i < subDevInfo.getLength(); i++) {
            Node item = subDevInfo.item(i);
            if (item.getFirstChild() == null) {
                continue;
            }
            String key = item.getNodeName();
            String value = item.getFirstChild().getNodeValue();
            if ("Ln".equals(key)) {
                listNum = getS32Value(value);
            } else {
                devInfo.put(key, value);
            }
        }
        builder.append("/L%d");
        String rowPathFormat = builder.toString();
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < listNum; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            Node subNode = getNode(document,String.format(
                    Locale.ENGLISH, rowPathFormat, i));
            NodeList deviceList = subNode.getChildNodes();
            for (int k = 0; k < deviceList.getLength(); k++) {
                Node item = deviceList.item(k);
                if (item.getFirstChild() == null) {
                    continue;
                }
                String key = item.getNodeName();
                String value = item.getFirstChild().getNodeValue();
                map.put(key, value);
            }
            list.add(map);
        }
        devInfo.put("Ln", list);
        return devInfo;
    }
    public static byte[] getWifiList(String devId, int offset, String client) {
        try {
            // Page request for the Wi-Fi list under Root/Client/client. Offset is given, and
            // Total, Ln and Err are empty slots; DevId is always written.
            Document document = getDocument();
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "Total");
            setXmlNodeValue(document,"/Root/Client"
                    + "/" + client + "/" + "Offset", XmlDevice.setS32Value(offset));
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "Ln");
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "Err");
            setXmlNodeValue(document,"/Root/DevId", XmlDevice.setStrValue(devId));
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] setSettingWifiCtrl(String devId, String ssid, String pwd, String client) {
        try {
            Document document = getDocument();
            // The length prefixes are fixed at 32 for Ssid and 64 for Pwd, whatever the actual
            // length of ssid and pwd. The other network fields are sent empty so the reply can
            // fill them.
            setXmlNodeValue(document,"/Root/Client"
                    + "/" + client + "/" + "Ssid", "STR,32|" + ssid);
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "AuthMode");
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "Mask");
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "Dns1");
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "GateWay");
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "Dhcp");
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "Ip");
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "Mac");
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "Dns2");
            setXmlNodeValue(document,"/Root/Client"
                    + "/" + client + "/" + "Pwd", "PWD,64|" + pwd);
            setXmlNodeEmpty(document,"/Root/Client"
                    + "/" + client + "/" + "Err");
            setXmlNodeValue(document,"/Root/DevId", XmlDevice.setStrValue(devId));

            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] setSimpleParaLn(String devId, String client, String label
            , HashMap<String, String> labelsValue,List<HashMap<String, String>> list) {
        try {
            // Like setSimplePara, but it can also send a table. The list size goes into Ln as
            // "S32,n,n|n", and each map becomes row L<k> with one child per entry. For example,
            // two maps give Ln "S32,2,2|2", then L0 and L1. Err comes after the rows, and DevId
            // only when non-empty.
            Document document = getDocument();
            StringBuilder builder = new StringBuilder();
            builder.append("/Root");
            builder.append("/").append(client);
            builder.append("/").append(label);
            builder.append("/");
            if (null != labelsValue) {
              for (Iterator<Map.Entry<String, String>> it = labelsValue.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();
                    String thirdLabel = entry.getKey();
                    String thirdValue = entry.getValue();
                    StringBuilder sb = new StringBuilder(builder.toString());
                    sb.append(thirdLabel);
                    // Only null counts as missing, so an empty string creates an element with
                    // blank text and not an empty placeholder.
                    if(thirdValue != null){
                        setXmlNodeValue(document,sb.toString()
                                , thirdValue);
                    }else{
                        setXmlNodeEmpty(document, sb.toString());
                    }

                }
            }
            // An empty or null list writes no Ln and no rows. Within a row, children follow the
            // map's HashMap iteration order.
            if(list != null && list.size() > 0){
                int lnNum = list.size();
                setXmlNodeValue(document, builder.toString() + "Ln", setS32Value(lnNum));
                StringBuilder lnTagBuilder = new StringBuilder();
                lnTagBuilder.append(builder.toString()).append("L");
                for(int k = 0 ; k < lnNum; k++ ){
                    StringBuilder sbLnTag = new StringBuilder();
                    sbLnTag.append(lnTagBuilder.toString()).append( k ).append("/");
                    HashMap<String,String> tagMao =   list.get(k);
                    for (Iterator<Map.Entry<String, String>> it = tagMao.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> entry = it.next();
                        String thirdLabel = entry.getKey();
                        String thirdValue = entry.getValue();
                        StringBuilder ssb = new StringBuilder(sbLnTag.toString());
                        ssb.append(thirdLabel);
                        if(thirdValue != null){
                            setXmlNodeValue(document,ssb.toString()
                                    , thirdValue);
                        }else{
                            setXmlNodeEmpty(document, ssb.toString());
                        }
                    }

                }
            }

            setXmlNodeEmpty(document, builder.append("Err").toString());
            if (!TextUtils.isEmpty(devId)) {
                setXmlNodeValue(document, "/Root/DevId", XmlDevice.setStrValue(devId));
            }
            return getXml(new DOMSource(document.getDocumentElement())).getBytes("UTF8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Produces the two values getBolValue understands: "BOL|T" for true and "BOL|F" for false.
     */
    public static String setBolValue(boolean req) {
        if(req){
            return "BOL|T";
        }else {
            return "BOL|F";
        }
    }

}
