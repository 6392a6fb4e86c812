package com.tech.struct;

/**
 * One row of the simple settings lists. type picks the row layout in AdapterSimpleEdit and
 * MaSimpleEditAdapter (1/3/6 title and content, 2 slide switch, 4 spacer, 7 title, 8 selector,
 * 13 title without arrow, 15 full-width text, ...).
 */
public class StructEditItem {

    private String title;
    private String content = "";
    private String titleSub = "";
    private String contentSub = "";
    private int type;
    private int titleRes;
    private int iconRes;
    private int status;
    private boolean isEdit = true;
    private boolean isEnable;
    private boolean isSelected;

    public StructEditItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public StructEditItem(String title, String content, int type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitleSub() {
        return titleSub;
    }

    public String getContentSub() {
        return contentSub;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
