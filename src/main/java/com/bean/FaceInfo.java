package com.bean;

import java.io.Serializable;

/**
 * One face of a face-recognition alarm: B picture id, N name, D match in percent, M list
 * (0 white list, 1 black list, other stranger). Field names are the JSON keys.
 */
public class FaceInfo implements Serializable {
    public String B;
    public String N;
    public int D;
    public int M;
}
