// Stand-in for the Esptouch library's result: whether a device took the Wi-Fi, or the task was
// interrupted first.
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    boolean isSuc();

    boolean isCancelled();
}
