/*
 * Shows a do-not-disturb switch for each room of one access-control unit and sends each change to
 * the server. onCreate reads the AccessInfo from the launching Intent, binds an empty room list to
 * the adapter and asks AccessUtil for the unit's rooms; every reply comes back through m_handler.
 * The handler branches on the reply's "opt" field. A room-list reply fills m_listRoomInfo. A
 * toggle reply either keeps or reverts the change. Moving a switch flips that room's disturb value
 * at once, stores the room in m_roomInfoPending and sends the new value; the toggle reply then
 * clears the pending room and redraws the list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.AccessUtil;
import com.view.LoadingDialog;
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门禁主机：免打扰设置界面
 */
public class MaSmartAccessNoDisturbingActivity extends MaBaseActivity {
    /**
     * Unit whose rooms are shown: its unitId selects the room list and its name heads the screen.
     */
    private AccessInfo m_accessInfo;
    /**
     * Backing list read directly by the adapter; only the room-list reply adds rows to it.
     */
    private List<RoomInfo> m_listRoomInfo;
    private RoomInfoAdapter m_roomInfoAdapter;
    private LoadingDialog m_dialogWait;
    /**
     * Room whose disturb value was flipped and sent but not yet answered; the toggle reply reverts
     * it on failure and then resets this to null.
     */
    private RoomInfo m_roomInfoPending;

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Dismissed before the code and emptiness checks, so any reply ends the wait,
            // including one that is then ignored.
            m_dialogWait.dismiss();
            String strResult = (String) message.obj;
            LogUtil.e("handleMessage result:" + strResult);
            // Only messages with what 4661 and non-empty text are parsed; anything else returns
            // false and leaves the list untouched.
            if (message.what != 4661 || TextUtils.isEmpty(strResult)) {
                return false;
            }
            try {
                JSONObject jResult = new JSONObject(strResult);
                String strCmd = jResult.getString("opt");
                if ("GetUserRoomInfoListCmdReq".equals(strCmd)) {
                    JSONObject jResponse = jResult.getJSONObject("response");
                    // ret comes from the "response" object, but the rows come from the top-level
                    // "data" array.
                    if (jResponse.getInt("ret") == 0) {
                        JSONArray jsonArray = jResult.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            RoomInfo roomInfo = new RoomInfo();
                            roomInfo.id = jsonObject.getString("roomId");
                            roomInfo.name = jsonObject.getString("roomName");
                            // disturb stays a string; getView treats only "1" as on and any other
                            // value as off.
                            roomInfo.disturb = jsonObject.getString("disturb");
                            m_listRoomInfo.add(roomInfo);
                        }
                        m_roomInfoAdapter.notifyDataSetChanged();
                    }
                } else if ("DonotDisturbReq".equals(strCmd)) {
                    JSONObject jResponse = jResult.getJSONObject("response");
                    if (jResponse.getInt("ret") == 0) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        if (m_roomInfoPending != null) {
                            // Undoes the flip made when the switch moved: "1" becomes "0", and any
                            // other value becomes "1".
                            m_roomInfoPending.disturb = "1".equals(m_roomInfoPending.disturb) ? "0" : "1";
                        }
                    }
                    m_roomInfoPending = null;
                    // The room's disturb value was already flipped when the switch moved. It is
                    // flipped back when ret is not 0, and the refresh draws the switches from it.
                    m_roomInfoAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Bad JSON or a missing key stops parsing at that point; rows already added stay
                // in the list, but the adapter is not notified.
                e.printStackTrace();
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_no_disturbing);

        setBackButton();
        setTitle(R.string.access_do_not_disturb);

        Intent intent = getIntent();
        // Must be present, because onCreate reads its name and unitId without a null check.
        m_accessInfo = (AccessInfo) intent.getSerializableExtra("IT_DATA_KEY");

        ListView lvList = (ListView) findViewById(R.id.lv_list);
        m_dialogWait = new LoadingDialog(this);

        m_listRoomInfo = new ArrayList<>();
        m_roomInfoAdapter = new RoomInfoAdapter();
        lvList.setAdapter(m_roomInfoAdapter);

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(m_accessInfo.name);

        // The reply arrives on m_handler, which fills the list and dismisses the dialog shown
        // below.
        AccessUtil.getSingleton().reqGetUserRoomInfoList(m_handler, m_accessInfo.unitId);
        m_dialogWait.show();
    }

    //房号信息
    class RoomInfo {
        /**
         * id identifies the room in the toggle request, and name is the row label.
         */
        public String id;
        public String name;
        public String disturb;
    }

    /**
     * Renders one row per room, with a name and a switch; the row position doubles as the item id.
     */
    class RoomInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listRoomInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listRoomInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // A view is inflated only when none is recycled; otherwise the cached holder is
                // reused and rebound below.
                convertView = View.inflate(MaSmartAccessNoDisturbingActivity.this, R.layout.item_room_info, null);
                viewHolder = new ViewHolder();
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.sbSwitch = (SlipButton) convertView.findViewById(R.id.sbtn_switch);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final RoomInfo roomInfo = m_listRoomInfo.get(position);
            viewHolder.tvName.setText(roomInfo.name);
            // Rebound on every call: the switch is on only when disturb is "1".
            viewHolder.sbSwitch.setSelect("1".equals(roomInfo.disturb));
            // A new listener is set on each bind so that the captured roomInfo matches the row
            // this recycled view now shows.
            viewHolder.sbSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    // Flips the value before sending: for example, "0" becomes "1", "1" is sent as
                    // the new value, and the reply decides whether it stays.
                    roomInfo.disturb = "1".equals(roomInfo.disturb) ? "0" : "1";
                    m_roomInfoPending = roomInfo;
                    AccessUtil.getSingleton().reqDonotDisturb(m_handler, roomInfo.id, roomInfo.disturb);
                }
            });

            return convertView;
        }
    }

    /**
     * Stored in the row's tag, so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        public TextView tvName;
        public SlipButton sbSwitch;
    }
}
