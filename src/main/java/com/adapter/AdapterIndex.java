package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.database.MaMsmDataBase;
import com.sdspyalarmv2.R;

/**
 * The SMS alarm hosts of the SMS index page, one name (tv_name) a row.
 */
public class AdapterIndex extends SimpleCursorAdapter {

    public AdapterIndex(Context context, int s32Layout, Cursor cursor, String[] from, int[] to) {
        super(context, s32Layout, cursor, from, to, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME)));
    }
}
