package com.activity.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterIndex;
import com.database.MaMsmDataBase;
import com.sdspyalarmv2.R;
import com.service.SmsService;

/**
 * Device list screen. A tap opens the send screen for that row, a long press offers deletion, and
 * the add button opens the add screen.
 */
public class MaIndexActivity extends Activity {
    private ListView m_lvIndex;
    private AdapterIndex m_adapterIndex;
    private MaMsmDataBase m_DataBase;

    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent _intent = new Intent(MaIndexActivity.this, MaSendActivity.class);
            // Adapter items are cursors positioned at the tapped row, so the id is read from that
            // row.
            Cursor _cursor = (Cursor) m_lvIndex.getItemAtPosition(position);
            _intent.putExtra("SEND_ID", _cursor.getInt(_cursor.getColumnIndex(MaMsmDataBase.KEY_ID)));
            MaIndexActivity.this.startActivity(_intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msm_index);
        // Runs on every creation of this screen; starting a service that is already running does
        // not create a second instance.
        startService(new Intent(this, SmsService.class));
        m_lvIndex = (ListView) findViewById(R.id.lv_index);
        m_lvIndex.setOnItemClickListener(m_itemListener);
        initAdapter();
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent _intent = new Intent(MaIndexActivity.this, MaAddActivity.class);
                MaIndexActivity.this.startActivity(_intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        m_lvIndex.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor _cursor = (Cursor) m_lvIndex.getItemAtPosition(position);
                CreateDialog(_cursor);
                return true;
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    private void initAdapter() {
        m_DataBase = new MaMsmDataBase();
        // Both tables are initialised before the first query, so the query below has tables to
        // read.
        m_DataBase.initDeviceTable();
        m_DataBase.initLogTable();
        Cursor _cursor = m_DataBase.fetchDeviceAllData();
        if (_cursor != null && _cursor.getCount() >= 0) {
            String[] from = { MaMsmDataBase.KEY_ALARM_NAME };
            int[] to = { R.id.tv_name };
            m_adapterIndex = new AdapterIndex(this, R.layout.item_msm_index, _cursor, from, to);
            m_lvIndex.setAdapter(m_adapterIndex);
        }
    }

    public void CreateDialog(final Cursor cursor) {
        AlertDialog.Builder _builder = new AlertDialog.Builder(this);
        _builder.setTitle(R.string.all_tips);
        _builder.setMessage(getString(R.string.all_del) + cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME)));
        _builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirm deletes by KEY_ID, then swaps in a fresh cursor so the list drops the
                // row.
                int _iId = cursor.getInt(cursor.getColumnIndex(MaMsmDataBase.KEY_ID));
                m_DataBase.deleteDeviceData(_iId);

                Cursor _cursor1 = m_DataBase.fetchDeviceAllData();
                m_adapterIndex.changeCursor(_cursor1);
                m_adapterIndex.notifyDataSetChanged();
                dialog.cancel();
            }
        });
        _builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        _builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cursor _cursor2 = m_DataBase.fetchDeviceAllData();
        m_adapterIndex.changeCursor(_cursor2);
        m_adapterIndex.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}
