package com.util;

import com.google.gson.Gson;

/**
 * JSON requests and replies of the devices, to and from their bean classes.
 */
public class JsonUtil {

    private static final Gson m_gson = new Gson();

    public static String objectToString(Object object) {
        return m_gson.toJson(object);
    }

    /**
     * Null when the text does not fit the class.
     */
    public static <T> T stringToClass(String strJson, Class<T> cls) {
        try {
            return m_gson.fromJson(strJson, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
