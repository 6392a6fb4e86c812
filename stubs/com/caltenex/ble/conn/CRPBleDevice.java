// Stand-in for the BLE wristband SDK (com.caltenex.ble): one wristband by address. The link comes up
// whenever the phone's Bluetooth is on; the wristband's own state lives in its CRPBleConnection.
package com.caltenex.ble.conn;

import com.caltenex.ble.CRPBleClient;

public class CRPBleDevice {
    private final CRPBleClient m_client;
    private CRPBleConnection m_connection;

    public CRPBleDevice(CRPBleClient client) {
        m_client = client;
    }

    /**
     * Returns at once; the listener set on the connection then hears CONNECTING and CONNECTED,
     * or DISCONNECTED when Bluetooth is off.
     */
    public CRPBleConnection connect() {
        if (m_connection == null) {
            m_connection = new CRPBleConnection();
        }
        m_connection.open(m_client.isBluetoothEnable());
        return m_connection;
    }

    public void disconnect() {
        if (m_connection != null) {
            m_connection.close();
        }
    }

    public boolean isConnected() {
        return m_connection != null && m_connection.isConnected();
    }
}
