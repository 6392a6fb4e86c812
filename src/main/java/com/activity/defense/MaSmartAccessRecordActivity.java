/*
 * Shows the door-access records of one access device received through the intent. onCreate builds
 * the list, attaches the adapter and sends a single record-list request through AccessUtil with
 * m_handler, then shows a wait dialog. The handler dismisses the dialog, parses the JSON reply for
 * message 4661, appends each record to m_listRecordInfo and refreshes the adapter. The adapter
 * draws each row from that same list: a picture, a source-and-method label, a success or failure
 * text and a time. Tapping a row opens the record's picture in a full-image activity.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.lidroid.xutils.BitmapUtils;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.util.AccessUtil;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartAccessRecordActivity extends MaBaseActivity {

    /**
     * One parsed record; every field is the raw string taken from the reply's data array.
     */
    class RecordInfo {
        public String pic;
        public String result;
        public String type;
        public String time;
    }

    class RecordInfoAdapter extends BaseAdapter {

        /**
         * Loads row pictures, showing image_default until a load completes.
         */
        private BitmapUtils s_utils;

        RecordInfoAdapter() {
            s_utils = new BitmapUtils(MaSmartAccessRecordActivity.this);
            s_utils.configDefaultLoadingImage(R.drawable.image_default);
        }

        @Override
        public int getCount() {

            return m_listRecordInfo.size();
        }

        @Override
        public Object getItem(int position) {

            return m_listRecordInfo.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = View.inflate(MaSmartAccessRecordActivity.this,
                        R.layout.item_record_info, null);
                viewHolder = new ViewHolder();
                viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.tvResult = (TextView) convertView.findViewById(R.id.tv_result);
                viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // A recycled row is reset to the placeholder so that a record with an empty pic
                // does not show the previous row's picture.
                viewHolder.ivPic.setImageResource(R.drawable.image_default);
            }

            RecordInfo record = m_listRecordInfo.get(position);
            String strUrl = record.pic;
            // With an empty url no load starts and the placeholder stays.
            if (!TextUtils.isEmpty(strUrl)) {
                s_utils.display(viewHolder.ivPic, strUrl);
                viewHolder.ivPic.setTag(strUrl);
            }

            //来自:
            StringBuilder builder = new StringBuilder();
            builder.append("来自:");
            // The literal string "null" counts as a missing name, so the device id is shown
            // instead.
            String name = !TextUtils.isEmpty(m_accessInfo.name) && !"null".equals(m_accessInfo.name)
                    ? m_accessInfo.name : m_accessInfo.id;
            builder.append(name).append(" ");

            // Only type codes 2, 3 and 4 have labels; any other value, including null, is shown as
            // unknown.
            if ("2".equals(record.type)) {
                builder.append("密码开门");
            } else if ("3".equals(record.type)) {
                builder.append("呼叫开门");
            } else if ("4".equals(record.type)) {
                builder.append("App远程开门");
            } else {
                builder.append("未知");
            }
            viewHolder.tvType.setText(builder.toString());

            //result 0:成功 其他：失败
            viewHolder.tvResult.setText("0".equals(record.result) ? "开门成功"
                    : "开门失败");

            String time = record.time;
            // Example: with m_bIsUtcDate true the stored time is passed through
            // DateUtil.utc2Local, otherwise it is shown unchanged.
            viewHolder.tvTime.setText(m_bIsUtcDate ? DateUtil.utc2Local(time)
                    : time);

            return convertView;
        }

    }

    class ViewHolder {
        public ImageView ivPic;
        public TextView tvResult;
        public TextView tvType;
        public TextView tvTime;
    }

    private LoadingDialog m_dialogWait;
    private AccessInfo m_accessInfo;
    private RecordInfoAdapter m_recordInfoAdapter;
    /**
     * Shared by the handler, which only appends, and the adapter and click listener, which read by
     * position.
     */
    private List<RecordInfo> m_listRecordInfo;
    /**
     * Set once in onCreate and read by every getView call.
     */
    private boolean m_bIsUtcDate;
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Dismissed for every message, before the reply is checked, so the dialog closes even
            // when the reply is empty or invalid.
            m_dialogWait.dismiss();
            String strReport = (String) msg.obj;
            LogUtil.d("handleMessage result:" + strReport);
            switch (msg.what) {

                case 4661: // 门禁记录列表
                    // An empty reply leaves the list and the view unchanged.
                    if (TextUtils.isEmpty(strReport)) {
                        break;
                    }
                    try {
                        JSONObject json = new JSONObject(strReport);
                        JSONObject resp = json.getJSONObject("response");
                        int iRet = resp.getInt("ret");
                        // When ret is non-zero the data array is not read.
                        if (iRet == 0) { // 正确返回
                            JSONArray arrJson = json.getJSONArray("data");
                            int iLen = arrJson.length();
                            for (int i = 0; i < iLen; i++) {
                                // json is reused for each array element, since the outer object is
                                // no longer needed.
                                json = arrJson.getJSONObject(i);
                                RecordInfo recordInfo = new RecordInfo();
                                String strPic = json.getString("pic");
                                // 缩略图地址换成原图地址
                                strPic = strPic.replace("_s.jpg", ".jpg");
                                recordInfo.pic = strPic;
                                recordInfo.result = json.getString("result");
                                recordInfo.type = json.getString("type");
                                recordInfo.time = json.getString("time");
                                m_listRecordInfo.add(recordInfo);
                            }
                            // The view is refreshed once, after the whole batch is appended.
                            m_recordInfoAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Records appended before a parse error stay in the list.
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_access_record);
        setBackButton();

        // 初始化页面参数
        Intent intent = getIntent();
        // Must be present, because its id is read when the request is sent below.
        m_accessInfo = (AccessInfo) intent.getSerializableExtra("IT_DATA_KEY");

        setTitle(R.string.access_visitor_photo);
        PullAbleLoadMoreListView listView = (PullAbleLoadMoreListView) this.findViewById(R.id.lv_list);
        // Created before the adapter and the request, because both use it.
        m_listRecordInfo = new ArrayList<>();
        m_recordInfoAdapter = new RecordInfoAdapter();
        listView.setAdapter(m_recordInfoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(
                        MaSmartAccessRecordActivity.this,
                        MaViewBigImageUrlActivity.class);
                intent.putExtra("IT_DATA_KEY",
                        m_listRecordInfo.get(position).pic);
                startActivity(intent);
            }
        });

        m_dialogWait = new LoadingDialog(this);
        // Example: a stored server version of 1003 makes record times be treated as UTC; 1002 or
        // lower shows them unchanged.
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
        AccessUtil.getSingleton().reqGetAppTrafficRecordList(m_handler, m_accessInfo.id, 0, 1);
        // Shown after the request is sent; it is closed by the first message the handler receives.
        m_dialogWait.show();
    }

}
