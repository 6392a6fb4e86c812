// Stand-in for the BLE wristband SDK (com.caltenex.ble): HTTP result callback.
package com.caltenex.ble.http.callback;

import com.caltenex.ble.http.HttpResponse;

public interface HttpCallback {
    void onSuccess(HttpResponse response);

    void onFailure(HttpResponse response);
}
