// Stand-in for the BLE wristband SDK (com.caltenex.ble): the client the app scans and connects with.
// There is no radio here: Bluetooth on/off is the phone's adapter state, a scan finds no device and
// ends after its period (or when cancelled), and devices are handed out by address.
package com.caltenex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.caltenex.ble.scan.callback.CRPScanCallback;
import com.caltenex.ble.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CRPBleClient {
    private final Context m_context;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Map<String, CRPBleDevice> m_mapDevice = new HashMap<>();
    private CRPScanCallback m_scanCallback;

    private final Runnable m_runScanEnd = new Runnable() {
        @Override
        public void run() {
            endScan();
        }
    };

    private CRPBleClient(Context context) {
        m_context = context.getApplicationContext();
        ContextUtil.init(m_context);
    }

    public static CRPBleClient create(Context context) {
        return new CRPBleClient(context);
    }

    public boolean isBluetoothEnable() {
        BluetoothManager manager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Starts a scan of s64PeriodMs; false when Bluetooth is off. onScanComplete comes on the main
     * thread when the period ends or cancelScan is called.
     */
    public boolean scanDevice(CRPScanCallback callback, long s64PeriodMs) {
        if (callback == null || !isBluetoothEnable()) {
            return false;
        }
        m_handler.removeCallbacks(m_runScanEnd);
        m_scanCallback = callback;
        m_handler.postDelayed(m_runScanEnd, s64PeriodMs);
        return true;
    }

    public void cancelScan() {
        m_handler.removeCallbacks(m_runScanEnd);
        endScan();
    }

    /**
     * The device with this address, the same object for the same address; null for an invalid
     * address.
     */
    public CRPBleDevice getBleDevice(String strMac) {
        if (!BluetoothAdapter.checkBluetoothAddress(strMac)) {
            return null;
        }
        CRPBleDevice device = m_mapDevice.get(strMac);
        if (device == null) {
            device = new CRPBleDevice(this);
            m_mapDevice.put(strMac, device);
        }
        return device;
    }

    private void endScan() {
        CRPScanCallback callback = m_scanCallback;
        m_scanCallback = null;
        if (callback != null) {
            // No radio, so nothing was found.
            callback.onScanComplete(new ArrayList<CRPScanDevice>());
        }
    }
}
