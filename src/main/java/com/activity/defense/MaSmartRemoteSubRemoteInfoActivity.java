/*
 * Shows the learned keys of one infrared sub-remote in a list and lets the user send, add or
 * delete keys through JSON requests to the hub device. onCreate reads the hub id, sub-device id
 * and sub-device bean from the intent, then asks for the key list. Each request method builds the
 * same envelope, shows the loading dialog and hands the bytes to the NetManage singleton. Replies
 * come back on m_handler, which matches them to the hub id, dispatches on the Type of the first
 * data entry, and fetches the list again after a successful add or delete. After each key-list
 * reply, m_listKey ends with a null entry that the adapter and click handlers treat as the add
 * button.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspIrStyKeyDelInfo;
import com.bean.RspIrStyKeyInfo;
import com.bean.RspIrStyKeyLstInfo;
import com.bean.RspIrStyKeySendInfo;
import com.bean.RspIrStyLstInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartRemoteSubRemoteInfoActivity extends MaBaseFragmentActivity {
    /**
     * Keys shown in the list. After a key-list reply it holds the device's keys followed by one
     * null entry for the add cell, so the real key count is size minus one.
     */
    private List<RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean> m_listKey;
    /**
     * Highest number of keys the sub-remote accepts, taken from the key-list reply; it stays 0
     * until that reply arrives.
     */
    private int m_s32MaxKey;

    private LoadingDialog m_loadingDialog;
    /**
     * Kept in a field so the add-key reply branch in m_handler can dismiss it once the device
     * answers.
     */
    private AlertDialog m_addKeyDialog;
    /**
     * Kept so the cancel and delete branches of m_onClickListener can close the edit dialog they
     * were clicked in.
     */
    private AlertDialog m_editKeyDialog;
    private String m_strDevId;
    private String m_strSubDevId;
    /**
     * Sub-device bean passed in by the caller; its name becomes the title and its index goes into
     * every request.
     */
    private RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean m_SubDev;
    private KeyAdapter m_keyAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_remote_info);
        setBackButton();

        // Registered here and again in onResume so that replies from NetManage reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        ListView lv_keys =(ListView)findViewById(R.id.lv_keys);
        m_loadingDialog =new LoadingDialog(this);
        m_listKey =new ArrayList<>();
        m_keyAdapter =new KeyAdapter();
        lv_keys.setAdapter(m_keyAdapter);

        Intent intent = getIntent();
        m_strDevId=intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId=intent.getStringExtra("SUB_DEV_ID");
        // The intent must carry SUB_DEV_INFO, because the title and every request read from
        // m_SubDev.
        m_SubDev = (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean)intent.getSerializableExtra("SUB_DEV_INFO");
        setTitle(m_SubDev.getName());

        // First request; the list stays empty until the key-list reply fills it and appends the
        // add entry.
        getSubDevKeyList();

        lv_keys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the null add entry. Example: three keys give size 4, so
                // tapping position 3 takes the add path. The limit check then compares the 3 real
                // keys with m_s32MaxKey and refuses when the maximum is 3 or less.
                if(m_listKey.size() ==position+1){
                    if((m_listKey.size()-1)>=m_s32MaxKey){
                        ToastUtil.showTips("添加按键已到达上限,请删除后再添加");
                    }else {
                        showAddKeyDialog();
                    }
                }else {
                    // Any other row sends that key's stored code to the sub-remote.
                    keySend(m_listKey.get(position).getKey());
                }
            }
        });

        lv_keys.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The add entry ignores long presses. Returning true for every row consumes the
                // long press, so a normal click does not also fire.
                if(m_listKey.size() !=position+1){
                    //长按编辑
                   editKeyDialog(m_listKey.get(position));
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Builds a custom delete/cancel dialog. The key bean rides on the delete view's tag so the
     * shared click listener knows which key to confirm.
     */
    protected void editKeyDialog(RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean keyBean){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view=View.inflate(this, R.layout.dialog_remote_key_edit,null);
        ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener).setTag(keyBean);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        m_editKeyDialog = builder.create();
        // Zero spacing lets the inflated layout fill the dialog without the default padding.
        m_editKeyDialog.setView(view, 0, 0, 0, 0);
        m_editKeyDialog.setCanceledOnTouchOutside(false);
        m_editKeyDialog.show();
    }

    /**
     * Asks for a key name; the positive button sends the add request with the trimmed text.
     */
    private void showAddKeyDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        builder.setTitle("请输入遥控器按键的昵称:").setView(editText);
        builder.setPositiveButton("开始学码", new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The name is trimmed but not checked, so an empty entry goes out as an empty
                // Name.
                addKey(editText.getText().toString().trim());
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        m_addKeyDialog=builder.create();
        m_addKeyDialog.setCanceledOnTouchOutside(false);
        m_addKeyDialog.show();
    }

    /**
     * All four request builders share one shape: {Id: hub id, Data: [{Type: code, command: {Id:
     * sub-device id, Index: sub-device index, ...}}]}. Only the Type, the command key and the
     * extra field differ; here the extra field is Name.
     */
    private void addKey(String strName){
        m_loadingDialog.show();
        try {
            JSONObject reqObject=new JSONObject();
            reqObject.put("Id", m_strDevId);
            JSONArray reqArray =new JSONArray();
            JSONObject reqDataObject=new JSONObject();
            reqDataObject.put("Type", 34603028);
            JSONObject cmdObject=new JSONObject();
            cmdObject.put("Id", m_strSubDevId);
            cmdObject.put("Index", m_SubDev.getIndex());
            cmdObject.put("Name",strName);
            reqDataObject.put("CmdIrStyKey",cmdObject);
            reqArray.put(reqDataObject);
            reqObject.put("Data",reqArray);
            byte[] reqBytes=reqObject.toString().getBytes();
            NetManage.getSingleton().reqJson(reqBytes);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same envelope, with the key code under Key; the reply only produces a success or failure
     * toast.
     */
    private void keySend(int key){
        m_loadingDialog.show();
        try {
            JSONObject reqObject=new JSONObject();
            reqObject.put("Id", m_strDevId);
            JSONArray reqArray =new JSONArray();
            JSONObject reqDataObject=new JSONObject();
            reqDataObject.put("Type", 34603032);
            JSONObject cmdObject=new JSONObject();
            cmdObject.put("Id", m_strSubDevId);
            cmdObject.put("Index", m_SubDev.getIndex());
            cmdObject.put("Key",key);
            reqDataObject.put("CmdIrStyKeySend",cmdObject);
            reqArray.put(reqDataObject);
            reqObject.put("Data",reqArray);
            byte[] reqBytes=reqObject.toString().getBytes();
            NetManage.getSingleton().reqJson(reqBytes);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Also called after a successful add or delete so the list reflects the device's current keys.
     */
    private void getSubDevKeyList(){
        m_loadingDialog.show();
        try {
            JSONObject reqObject=new JSONObject();
            reqObject.put("Id", m_strDevId);
            JSONArray reqArray =new JSONArray();
            JSONObject reqDataObject=new JSONObject();
            reqDataObject.put("Type", 34603027);
            JSONObject cmdObject=new JSONObject();
            cmdObject.put("Id", m_strSubDevId);
            cmdObject.put("Index", m_SubDev.getIndex());
            reqDataObject.put("CmdIrStyKeyLst",cmdObject);
            reqArray.put(reqDataObject);
            reqObject.put("Data",reqArray);
            byte[] reqBytes=reqObject.toString().getBytes();
            NetManage.getSingleton().reqJson(reqBytes);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The key argument is the numeric code from the KeyBean, not the list position.
     */
    private void deleteKey(int key){
        m_loadingDialog.show();
        try {
            JSONObject reqObject=new JSONObject();
            reqObject.put("Id", m_strDevId);
            JSONArray reqArray =new JSONArray();
            JSONObject reqDataObject=new JSONObject();
            reqDataObject.put("Type", 34603030);
            JSONObject cmdObject=new JSONObject();
            cmdObject.put("Id", m_strSubDevId);
            cmdObject.put("Index", m_SubDev.getIndex());
            cmdObject.put("Key",key);
            reqDataObject.put("CmdIrStyKeyDel",cmdObject);
            reqArray.put(reqDataObject);
            reqObject.put("Data",reqArray);
            byte[] reqBytes=reqObject.toString().getBytes();
            NetManage.getSingleton().reqJson(reqBytes);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

     /**
      * Final confirmation before deleteKey; the message shows the key's name.
      */
     private void showSureDeleteDialog(final RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean key){
         final AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(R.string.all_tips);
         builder.setMessage("是否要删除:"+key.getName());
         builder.setPositiveButton(R.string.all_sure,new DialogInterface.OnClickListener(){
             @Override
             public void onClick(DialogInterface dialog, int which) {
                deleteKey(key.getKey());
                 dialog.dismiss();
             }
         });

         builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
             }
         });
         AlertDialog dlg = builder.create();
         dlg.setCanceledOnTouchOutside(false);
         dlg.show();
     }

    private View.OnClickListener m_onClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Both ids belong to the edit dialog's layout, so m_editKeyDialog is the dialog
            // currently open.
            switch (view.getId()) {
                case R.id.tv_cancel:
                    m_editKeyDialog.dismiss();
                    break;
                case R.id.tv_delete_dev:
                    m_editKeyDialog.dismiss();
                    // The tag was set in editKeyDialog to the long-pressed key.
                    RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean keyBean=(RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean) view.getTag();
                    showSureDeleteDialog(keyBean);
                    break;
            }
        }
    };

    /**
     * Built in a field initializer on the activity's thread, so the callback runs on the main
     * looper and can touch views directly.
     */
    private Handler m_handler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            LogUtil.d("handleMessage");
            switch (msg.what) {
                // Only message code 4661 is handled; it carries the raw JSON reply string in obj.
                case 4661:
                    // The loading dialog is cancelled for every such reply before parsing, even a
                    // reply for another hub.
                    if (m_loadingDialog.isShowing()) {
                        m_loadingDialog.cancel();
                    }
                    String strRsp = (String) msg.obj;
                    try {
                        RspInfo rspInfo = JsonUtil.stringToClass(strRsp, RspInfo.class);
                        LogUtil.d("rsp=" + rspInfo.getId());
                        // Replies for other hub ids are ignored, and only the first entry of Data
                        // is examined.
                        if (m_strDevId.equals(rspInfo.getId())) {
                            long s64Type = rspInfo.getData().get(0).getType();
                            if (s64Type == 2147483648L) {
                                RspDefInfo rspDefInfo = JsonUtil.stringToClass(strRsp, RspDefInfo.class);
                                // Generic reply: a status of 0 counts as success, and anything
                                // else counts as failure.
                                if (rspDefInfo.getData().get(0).getRspDef().getStatus() == 0) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            } else if(s64Type == 2182086675L){
                                // The list is rebuilt from scratch so that repeated refreshes
                                // don't duplicate keys.
                                m_listKey.clear();
                                RspIrStyKeyLstInfo.DataBean dataBean =JsonUtil.stringToClass(strRsp, RspIrStyKeyLstInfo.class).getData().get(0);
                                m_listKey.addAll(dataBean.getRspIrStyKeyLst().getKeys());
                                // trailing null entry is the "add" item
                                m_listKey.add(null);
                                m_s32MaxKey =dataBean.getRspIrStyKeyLst().getMaxStyKeys();
                                m_keyAdapter.notifyDataSetChanged();
                            }else if(s64Type == 2182086676L){
                                // Closes the name dialog once the device answers. On success the
                                // list is fetched again so the new key appears.
                                m_addKeyDialog.dismiss();
                                RspIrStyKeyInfo rspIrStyKeyInfo =JsonUtil.stringToClass(strRsp, RspIrStyKeyInfo.class);
                                RspIrStyKeyInfo.DataBean dataBean =rspIrStyKeyInfo.getData().get(0);
                                if(dataBean.getRspIrStyKey().isStatus()){
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                    getSubDevKeyList();
                                }else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            }else if(s64Type == 2182086678L) {
                                // Delete reply; on success the list is fetched again so the
                                // removed key disappears.
                                RspIrStyKeyDelInfo rspIrStyKeyDelInfo = JsonUtil.stringToClass(strRsp, RspIrStyKeyDelInfo.class);
                                RspIrStyKeyDelInfo.DataBean dataBean = rspIrStyKeyDelInfo.getData().get(0);
                                if (dataBean.getRspIrStyKeyDel().isStatus()) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                    getSubDevKeyList();
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            }else if(s64Type == 2182086680L) {
                                // Send reply; nothing is refreshed, only a toast is shown.
                                RspIrStyKeySendInfo rspIrStyKeySendInfo = JsonUtil.stringToClass(strRsp, RspIrStyKeySendInfo.class);
                                RspIrStyKeySendInfo.DataBean dataBean = rspIrStyKeySendInfo.getData().get(0);
                                if (dataBean.getRspIrStyKeySend().isStatus()) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            } else {
                                // Unknown types are only logged.
                                LogUtil.d("s64Type" + s64Type);
                            }
                        }
                    }catch (Exception e){
                        // Parse errors, including a reply whose Data array is empty, are printed
                        // and dropped.
                        e.printStackTrace();
                    }
                    break;
            }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });

        /**
         * Reads m_listKey directly, so notifyDataSetChanged after a reply is enough to redraw.
         */
        class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listKey.size();
        }

        @Override
        public RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean getItem(int i) {
            return m_listKey.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View rootView =View.inflate(MaSmartRemoteSubRemoteInfoActivity.this,R.layout.item_ma_remotel_key,null);
            // The last row is the null add entry, so it gets a fixed label and icon instead of
            // reading getItem.
            if(m_listKey.size() ==position+1){
                TextView tv_name =(TextView)rootView.findViewById(R.id.tv_name);
                ImageView iv_icon =(ImageView)rootView.findViewById(R.id.iv_icon);
                tv_name.setText("添加");
                iv_icon.setImageResource(R.drawable.all_add_smart_remote);
            }else {
                TextView tv_name =(TextView)rootView.findViewById(R.id.tv_name);
                ImageView iv_icon =(ImageView)rootView.findViewById(R.id.iv_icon);
                // Real keys show only their name; the icon keeps whatever the layout sets.
                tv_name.setText(getItem(position).getName());
            }
            return rootView;
        }
    }

}
