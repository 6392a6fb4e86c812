package com.tech.struct;

import org.w3c.dom.Document;

import java.util.HashMap;

/**
 * One parsed XML reply: the document, its label path (Root, client, command, ...) and, for the
 * area and device lists, the rows parsed from it.
 */
public class StructDocument {

    private Document document;
    private String[] arrayLabels;
    private HashMap<String, Object> hmData;

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public String[] getArrayLabels() {
        return arrayLabels;
    }

    public void setArrayLabels(String[] arrayLabels) {
        this.arrayLabels = arrayLabels;
    }

    public HashMap<String, Object> getHmData() {
        return hmData;
    }

    public void setHmData(HashMap<String, Object> hmData) {
        this.hmData = hmData;
    }
}
