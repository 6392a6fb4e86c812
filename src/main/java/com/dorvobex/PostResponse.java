package com.dorvobex;

/**
 * JSON reply of the camera's station-mode request: {"Result":0} on success.
 */
public class PostResponse {

    private int Result = -1;

    public int getResult() {
        return Result;
    }
}
