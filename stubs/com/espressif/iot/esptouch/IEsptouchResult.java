// Stand-in for the Esptouch library's result: whether a device took the Wi-Fi.
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    boolean isSuc();
}
