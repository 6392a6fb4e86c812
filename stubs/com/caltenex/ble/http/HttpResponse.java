// Stand-in for the BLE wristband SDK (com.caltenex.ble): the result of one HTTP request.
package com.caltenex.ble.http;

public class HttpResponse {
    /**
     * HTTP status, or -1 when no answer came.
     */
    public int code = -1;
    public String body;
}
