/*
 * Shows the host activity's linked switch devices in a list and passes each adapter event on to a
 * listener that the host sets. The fragment stores its activity in onAttach and needs it in
 * onCreateView, where the adapter is built over getSwitchData. The host calls updateListView after
 * changing that data and can use getWaitingView to reach the progress bar.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.activity.defense.MaBaseVideoActivity;
import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.sdspyalarmv2.R;

/**
 * description:设置 外设联动设备 列表
 */
public class MaSwitchFragment extends Fragment implements AdapterCallBackListener {

    private ProgressBar m_pbWaiting;

    private MaBaseVideoActivity m_videoActivity;

    //智能设备列表的适配器
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;

    private AdapterCallBackListener m_adapterCallBackListenerTarget;

    /**
     * Given to the adapter in place of this fragment, so item events go to the target from
     * setAdapterCallBackListener and are dropped while none is set.
     */
    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {

        @Override
        public void onListenerCallBack(int msgType, int p, int res, int deviceId) {
            if (m_adapterCallBackListenerTarget != null) {
                m_adapterCallBackListenerTarget.onListenerCallBack(msgType, p, res, deviceId);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored only for MaBaseVideoActivity hosts; onCreateView dereferences it, so any other
        // host would fail there.
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ma_peripheral_dev, container, false);

        ListView listView = (ListView) view.findViewById(R.id.lv_device);
        m_pbWaiting = (ProgressBar) view.findViewById(R.id.pb_waiting);

        // The adapter is built over the activity's switch data; the host calls updateListView to
        // redraw after that data changes.
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(m_videoActivity,
                m_videoActivity.getSwitchData(), m_adapterCallBackListener);
        listView.setAdapter(m_smartDeviceAdapter);


        return view;
    }

    @Override
    public void onListenerCallBack(int msgType, int p, int res, int deviceId) {
    }

    /**
     * Null until onCreateView has run.
     */
    public ProgressBar getWaitingView() {
        return m_pbWaiting;
    }


    /**
     * 更新设备联动开关列表
     */
    public void updateListView() {
        // Does nothing before onCreateView has built the adapter.
        if (m_smartDeviceAdapter != null) {
            m_smartDeviceAdapter.notifyDataSetChanged();
        }
    }

    public void setAdapterCallBackListener(AdapterCallBackListener l) {
        this.m_adapterCallBackListenerTarget = l;
    }
}
