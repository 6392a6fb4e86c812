/*
 * Lists the temporary passwords issued earlier for one access unit, with each one's validity
 * period and state. onCreate reads the AccessInfo, decides from the server version whether times
 * need UTC conversion, binds an empty list to the adapter and requests the records with the unit's
 * id and the argument 1. m_handler parses the reply's "data" array into PasswordApplyRecordInfo
 * rows and notifies the adapter. The adapter converts the times each time a row is bound, and it
 * colours and labels the row from vaild and status.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.AccessInfo;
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

/**
 * 门禁主机密码申请记录界面
 */
public class MaSmartAccessPasswordApplyRecordActivity extends MaBaseActivity {
    /**
     * Supplies the id for the record request; it is passed in by the password screen.
     */
    private AccessInfo m_accessInfo;
    /**
     * Filled only by the reply to the single request made in onCreate.
     */
    private List<PasswordApplyRecordInfo> m_listRecordInfo;
    private RecordInfoAdapter m_recordInfoAdapter;
    /**
     * True when the stored server version is above 1002; getView then converts both times to local
     * time.
     */
    private boolean m_bIsUtcDate;
    private LoadingDialog m_dialogWait;

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Dismissed before the code and emptiness checks, so even an ignored reply ends the
            // wait.
            m_dialogWait.dismiss();
            String strResult = (String) message.obj;
            LogUtil.d("handleMessage result:" + strResult);
            if (message.what != 4661 || TextUtils.isEmpty(strResult)) {
                return false;
            }
            try {
                JSONObject jResult = new JSONObject(strResult);
                JSONObject jResponse = jResult.getJSONObject("response");
                // ret comes from "response", while the rows come from the top-level "data" array.
                if (jResponse.getInt("ret") == 0) {
                    JSONArray jsonArray = jResult.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        PasswordApplyRecordInfo recordInfo = new PasswordApplyRecordInfo();
                        recordInfo.password = jsonObject.getString("password");
                        recordInfo.beginTime = jsonObject.getString("beginTime");
                        recordInfo.endTime = jsonObject.getString("endTime");
                        recordInfo.status = jsonObject.getString("status");
                        // vaild is read as an int and status stays a string; the adapter compares
                        // vaild with 1 and 0, and status with "1" and "0".
                        recordInfo.vaild = jsonObject.getInt("vaild");

                        m_listRecordInfo.add(recordInfo);
                    }
                    m_recordInfoAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // A malformed row stops the loop; rows added before it stay, but the adapter is
                // not notified.
                e.printStackTrace();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_access_password_apply_record);
        setBackButton();
        setTitle("申请记录");

        m_dialogWait = new LoadingDialog(this);
        Intent intent = getIntent();
        m_accessInfo = (AccessInfo) intent.getSerializableExtra("IT_DATA_KEY");
        // Same rule as the password screen: above 1002, times are converted with
        // DateUtil.utc2Local.
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;

        PullAbleLoadMoreListView lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
        m_listRecordInfo = new ArrayList<>();
        m_recordInfoAdapter = new RecordInfoAdapter();
        lvList.setAdapter(m_recordInfoAdapter);

        // Uses the unit's id and the argument 1; the reply arrives on m_handler, which closes the
        // dialog shown next.
        AccessUtil.getSingleton().reqGetTemporaryPasswordList(m_handler, m_accessInfo.id, 1);
        m_dialogWait.show();
    }

    @Override
    public void onDestroy() {
        // Dismissed here so that a dialog still waiting on a reply does not outlive the activity.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

    /**
     * One issued password as parsed from a "data" entry; its times are kept exactly as received.
     */
    class PasswordApplyRecordInfo {
        public String password;
        public String beginTime;
        public String endTime;
        public String status;   //状态，0已使用，1未使用
        public int vaild;       //是否有效，0已过期，1有效
    }

    /**
     * Renders each record with its password, validity period and state; the row position doubles
     * as the item id.
     */
    class RecordInfoAdapter extends BaseAdapter {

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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(MaSmartAccessPasswordApplyRecordActivity.this, R.layout.item_password_apply_record_info, null);
                viewHolder = new ViewHolder();
                viewHolder.tvPassword = (TextView) convertView.findViewById(R.id.tv_password);
                viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PasswordApplyRecordInfo recordInfo = m_listRecordInfo.get(position);
            String strUtcBeginTime = recordInfo.beginTime;
            String strUtcEndTime = recordInfo.endTime;
            // Converted on every bind rather than once at parse time, so each scroll back to a row
            // repeats the conversion.
            String strLocalBeginTime = m_bIsUtcDate ? DateUtil.utc2Local(strUtcBeginTime) : strUtcBeginTime;
            String strLocalEndTime = m_bIsUtcDate ? DateUtil.utc2Local(strUtcEndTime) : strUtcEndTime;
            String strTime = "有效期:" + strLocalBeginTime + "至" + strLocalEndTime;

            viewHolder.tvPassword.setText(recordInfo.password);
            viewHolder.tvTime.setText(strTime);
            // Cases: vaild 1 with status "1" gives "未使用" in the theme colour. vaild 0 gives "已过期"
            // whatever the status. vaild 1 with status "0" gives "已使用". Any other pair, such as
            // vaild 2 with status "1", gives "未知状态".
            if (recordInfo.vaild == 1 && "1".equals(recordInfo.status)) {
                viewHolder.tvStatus.setText("未使用");
                viewHolder.tvStatus.setTextColor(getResources().getColor(R.color.theme));
                viewHolder.tvPassword.setTextColor(getResources().getColor(R.color.theme));
            } else {
                // Both branches set both the colour and the text, so a recycled row never keeps
                // the previous row's state.
                viewHolder.tvStatus.setTextColor(getResources().getColor(R.color.popu_hint));
                viewHolder.tvPassword.setTextColor(getResources().getColor(R.color.popu_hint));
                if (recordInfo.vaild == 0) {
                    viewHolder.tvStatus.setText("已过期");
                } else if ("0".equals(recordInfo.status)) {
                    viewHolder.tvStatus.setText("已使用");
                } else {
                    viewHolder.tvStatus.setText("未知状态");
                }
            }
            return convertView;
        }
    }

    /**
     * Kept in the row's tag, so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        public TextView tvPassword;
        public TextView tvStatus;
        public TextView tvTime;
    }
}
