package com.bean;

import java.util.ArrayList;

/**
 * One advert: layout model, publisher, type, title, push time, text, picture URLs and the URLs
 * opened when a picture is clicked.
 */
public class AdverInfo {
    private int modelType;
    private String publisher;
    private String adverType;
    private String title;
    private String pushTime;
    private String adverCon;
    private ArrayList<String> picUrlList;
    private ArrayList<String> alClickPicUrl;

    public AdverInfo(int modelType, String publisher, String adverType, String title, String pushTime,
                     String adverCon, ArrayList<String> picUrlList, ArrayList<String> alClickPicUrl) {
        this.modelType = modelType;
        this.publisher = publisher;
        this.adverType = adverType;
        this.title = title;
        this.pushTime = pushTime;
        this.adverCon = adverCon;
        this.picUrlList = picUrlList;
        this.alClickPicUrl = alClickPicUrl;
    }

    public int getModelType() {
        return modelType;
    }

    public String getTitle() {
        return title;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getAdverCon() {
        return adverCon;
    }

    public ArrayList<String> getPicUrlList() {
        return picUrlList;
    }

    public ArrayList<String> getAlClickPicUrl() {
        return alClickPicUrl;
    }
}
