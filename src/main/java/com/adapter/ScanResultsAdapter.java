/*
 * Collects Bluetooth LE scan results into a de-duplicated list kept in address order, and shows
 * each one as "address (name)". addScanResult either replaces the entry for a device already seen,
 * or appends the result and re-sorts. It then notifies the list. clearScanResults empties it.
 */
package com.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.sdspyalarmv2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanResultsAdapter extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_inflater;
    private List<CRPScanDevice> data;

    public ScanResultsAdapter(Context context) {
        this.m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        data = new ArrayList<>();
    }

    /**
     * Orders by the address string, compared character by character, so "11:..." sorts before
     * "A0:...".
     */
    public Comparator<CRPScanDevice> SORTING_COMPARATOR = new Comparator<CRPScanDevice>() {
        @Override
        public int compare(CRPScanDevice a, CRPScanDevice b) {
            return a.getDevice().getAddress().compareTo(b.getDevice().getAddress());
        }
    };

    public void addScanResult(CRPScanDevice result) {
        // Did we already see this device?
        for (int i = 0; i < data.size(); i++) {
            // BluetoothDevice equality compares addresses, so a repeat report replaces the old
            // entry in place. The address is unchanged, so no re-sort is needed.
            if (data.get(i).getDevice().equals(result.getDevice())) {
                data.set(i, result);
                notifyDataSetChanged();
                return;
            }
        }
        data.add(result);
        // Each new device costs a linear search plus a full sort of the list.
        Collections.sort(data, SORTING_COMPARATOR);
        notifyDataSetChanged();
    }

    public void clearScanResults() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CRPScanDevice getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores convertView.
        View view = m_inflater.inflate(R.layout.item_scan_wristband, null);
        TextView text = (TextView) view.findViewById(R.id.text1);
        BluetoothDevice device = data.get(position).getDevice();
        // A device with no name still formats, since %s renders null as "null".
        text.setText(String.format("%s (%s)", device.getAddress(), device.getName()));
        return view;
    }

}
