/*
 * Shows the device's channels in a grid and forwards each tap to a handler supplied by the host,
 * with the tapped position as the message code. The channel count and selection are stored by
 * setters and applied to the adapter. The count reaches the adapter only when the view is created,
 * so setChs must come before onCreateView. A selection stored while the view is absent is drawn on
 * the next onResume.
 */
package com.quarevex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.activity.defense.MaBaseVideoActivity;
import com.adapter.AdapterCh;
import com.sdspyalarmv2.R;

public class MaChFragment extends MaBaseChFragment {
    /**
     * Supplied through registerHandler; it must be set before the first grid tap.
     */
    private Handler m_handlerCh;
    private int m_s32ChSelect;
    private int m_s32ChCnt;
    private AdapterCh m_adapterCh;
    private MaBaseVideoActivity m_videoActivity;

    @Override
    public void onAttach(Context context) {
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }

        super.onAttach(context);
    }

    @Override
    public void registerHandler(Handler handler) {
        m_handlerCh = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_ch, container, false);
        GridView gvCh = (GridView) view.findViewById(R.id.gv_ch);
        gvCh.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The channel count is read once here; a later setChs does not reach an existing adapter.
        m_adapterCh = new AdapterCh(m_videoActivity, m_s32ChCnt);
        gvCh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sends the position as the message code, so tapping the third cell sends 2.
                m_handlerCh.sendEmptyMessage(i);
            }
        });
        gvCh.setAdapter(m_adapterCh);
        return view;
    }

    @Override
    public void setChs(int s32ChCnt) {
        m_s32ChCnt = s32ChCnt;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (m_adapterCh != null) {
            // Reapplies a selection that setSelectCh stored while the fragment was not resumed.
            m_adapterCh.setSelect(m_s32ChSelect);
            m_adapterCh.notifyDataSetChanged();
        }
    }

    @Override
    public void setSelectCh(int s32ChSelect) {
        // Stores the selection only; the grid updates on the next onResume.
        m_s32ChSelect = s32ChSelect;
    }

    @Override
    public void setSelectChView(int s32ChSelect) {
        // An unchanged selection skips the adapter redraw. When the adapter is absent the value is
        // still stored, and onResume applies it.
        if (m_s32ChSelect != s32ChSelect) {
            m_s32ChSelect = s32ChSelect;
            if (m_adapterCh != null) {
                m_adapterCh.setSelect(s32ChSelect);
                m_adapterCh.notifyDataSetChanged();
            }
        }
    }
}
