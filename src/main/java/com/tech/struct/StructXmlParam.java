/*
 * Holds the state of one settings row described by XML. It records which widget the row is, its
 * visible text, whether it is editable and visible, and values for switches, selectors and numeric
 * fields. Nothing here parses or renders; callers fill the fields and read them back. Several
 * accessors use names that differ from their fields, so search by method name as well as field
 * name.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructXmlParam {
    /**
     * Widget kinds for type run from 1 to 34; type starts at -1, which matches none of them, until
     * setType is called.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SLIP_BUTTON = 2;
    public static final int TYPE_SELECTOR = 3;
    public static final int TYPE_EMPTY = 4;
    public static final int TYPE_MULTI_CHOICE = 5;
    public static final int TYPE_WHEEL_TIME = 6;
    public static final int TYPE_TEXT_RO = 7;
    public static final int TYPE_SELECTOR_ITEM = 8;
    public static final int TYPE_LIST = 9;
    public static final int TYPE_WIRELESS = 10;
    public static final int TYPE_NUMBER = 11;
    public static final int TYPE_SWITCH = 12;
    public static final int TYPE_TEXT_ONLY = 13;
    public static final int TYPE_SMART_SWITCH = 14;
    public static final int TYPE_DATE = 15;
    public static final int TYPE_LAYOUT_BUTTON = 16;
    public static final int TYPE_HEAD_TIPS = 17;
    public static final int TYPE_HOUR_MINITURE = 18;
    public static final int TYPE_LOGS = 19;
    public static final int TYPE_PAIR_TEXT = 20;
    public static final int TYPE_BIT_SETTING = 21;
    public static final int TYPE_VIDEO_CH = 22;
    public static final int TYPE_STR_WITH_ADD = 23;
    public static final int TYPE_THREE_COLUMN = 24;
    public static final int TYPE_ONE_CONTENT = 25;
    public static final int TYPE_SEARCH_IPC = 26;
    public static final int TYPE_EMPTY_WITH_PARA = 27;
    public static final int TYPE_USER_ACCOUNT = 28;
    public static final int TYPE_WL_DEV = 29;
    public static final int TYPE_ENUM = 30;
    public static final int TYPE_EDIT_AND_SELECTOR = 31;
    public static final int TYPE_WIFI_SSID = 32;//Wifi_SSID
    public static final int TYPE_WIFI_LIST = 33;//Wifi列表
    public static final int TYPE_LOGS_NAME = 34;
    //列表显示样式
    public static final int TYPE_DISPLAY_ONE_ROW = 100;
    /**
     * The display styles 100 and 101 belong to displayType, a field separate from type, so they
     * cannot collide with the 1 to 34 widget kinds.
     */
    public static final int TYPE_DISPLAY_TWO_ROW = 101;
    /**
     * Both flags start true, so a row is editable and shown unless a setter turns that off.
     */
    private boolean isEdit = true;//是否可编辑
    private boolean isVisible = true;//是否可见
    private int displayType = TYPE_DISPLAY_ONE_ROW;
    private int type = -1;
    private int area;
    private int status;
    private String title;
    private String content;
    private String label;
    private String title2;
    private String content2;
    private String label2;
    /**
     * isWithScale and numScale are separate: isNumScale and setIsNumScale reach the boolean, while
     * getNumScale and setNumScale reach the int.
     */
    private boolean isWithScale;
    private int numScale;
    /**
     * Reached only through getNumberUnit and setNumberUnit.
     */
    private String strUnit;

    /**
     * Stored and returned as the same map object, so changes a caller makes after setMapLabel or
     * getMapLabel show up here.
     */
    private HashMap<String, String> mapLabel;


    private String xmlVal;
    /**
     * Reached through getSwitchStatusXmlVal and setSwitchStatusXmlVal rather than accessors named
     * after the field.
     */
    private String switchStatusXml;//开关联动
    private String optionName;
    /**
     * Backs getBtnEnable and setBtnEnable; starts false.
     */
    private boolean slipButtonEnable;
    /**
     * Backs getSelectorNames and setSelectorNames; the array is stored as given, with no copy.
     */
    private String[] selectorName;

    private String switchName;
    private String switchID;

    private int selPosition;

    /**
     * A String kept apart from the int area field and its getArea and setArea accessors.
     */
    private String devArea;

    private long devType;


    public long getDevType() {
        return devType;
    }

    public void setDevType(long devType) {
        this.devType = devType;
    }

    public String getDevArea() {
        return devArea;
    }

    public void setDevArea(String devArea) {
        this.devArea = devArea;
    }

    public boolean isNumScale() {
        return isWithScale;
    }

    public void setIsNumScale(boolean numScale) {
        isWithScale = numScale;
    }

    public int getNumScale() {
        return numScale;
    }

    public void setNumScale(int numScale) {
        this.numScale = numScale;
    }

    public String getNumberUnit() {
        return strUnit;
    }

    public void setNumberUnit(String unit) {
        this.strUnit = unit;
    }

    public String getSwitchName() {
        return switchName;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    public String getSwitchID() {
        return switchID;
    }

    public void setSwitchID(String switchID) {
        this.switchID = switchID;
    }

    public int getDisplayType() {
        return displayType;
    }

    /**
     * Any int is accepted; only 100 and 101 are defined for it here.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public HashMap<String, String> getMapLabel() {
        return mapLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        this.mapLabel = mapLabel;
    }

    public boolean getBtnEnable() {
        return slipButtonEnable;
    }

    public void setBtnEnable(boolean enable) {
        this.slipButtonEnable = enable;
    }

    public String[] getSelectorNames() {
        return selectorName;
    }

    public void setSelectorNames(String[] selectorName) {
        this.selectorName = selectorName;
    }

    public int getSelPosition() {
        return selPosition;
    }

    /**
     * Stores the index as given, without checking it against the selector names array.
     */
    public void setSelPosition(int position) {
        this.selPosition = position;
    }

    public String getXmlVal() {
        return xmlVal;
    }

    public void setXmlVal(String xmlVal) {
        this.xmlVal = xmlVal;
    }

    public String getSwitchStatusXmlVal() {
        return switchStatusXml;
    }

    public void setSwitchStatusXmlVal(String switchStatusXml) {
        this.switchStatusXml = switchStatusXml;
    }

    public int getType() {
        return type;
    }

    /**
     * Accepts any int, including values outside 1 to 34.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
