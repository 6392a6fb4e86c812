// Stand-in for the BLE wristband SDK (com.caltenex.ble): writes commands to the wristband. There is no
// radio here, so each frame is only logged.
package com.caltenex.ble.conn.sender;

import com.caltenex.ble.util.BleLog;
import com.caltenex.ble.util.BytesUtil;

public class CommandSender {
    private static CommandSender s_instance;

    public static synchronized CommandSender getInstance() {
        if (s_instance == null) {
            s_instance = new CommandSender();
        }
        return s_instance;
    }

    public void send(byte[] cmd) {
        BleLog.log("send: " + BytesUtil.bytesToString(cmd));
    }
}
