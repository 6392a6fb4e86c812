package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.database.MaMsmDataBase;
import com.sdspyalarmv2.R;

/**
 * The SMS log: a row number (tv_num), the time (tv_time) and the message (tv_content).
 */
public class AdapterLog extends SimpleCursorAdapter {

    public AdapterLog(Context context, int s32Layout, Cursor cursor, String[] from, int[] to) {
        super(context, s32Layout, cursor, from, to, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvNum.setText(String.valueOf(cursor.getPosition() + 1));
        tvTime.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_LOG_TIME)));
        tvContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_LOG_CONTENT)));
    }
}
