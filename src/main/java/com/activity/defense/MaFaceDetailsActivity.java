/*
 * Shows the face-match entries of one alarm for one device, each with its picture. The intent
 * carries the device id and a list of FaceInfo, and initFaceInfo asks FaceUtil for each entry's
 * picture through m_handler. Replies are message 4661 with a JSON string. A GetAlarmImgBinReq
 * reply with ret 0 holds a base64 picture, which is decoded into m_mapPic under its binId before
 * the list is redrawn. On a new intent the map is cleared and m_handler is replaced, so replies
 * still sent to the old handler are dropped by the target check in m_callback.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.FaceInfo;
import com.sdspyalarmv2.R;
import com.util.FaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaFaceDetailsActivity extends MaBaseActivity{
    private String                m_strDevId;
    private FaceAdapter           m_faceAdapter;
    private ArrayList<FaceInfo>   m_listFace;
    private Map<String, Bitmap>   m_mapPic;     // pictures by picture id
    private FaceUtil              m_faceUtil;

    private ImageView         m_ivLoading;
    private AnimationDrawable m_loadAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_face_details);
        setBackButton();
        setTitle(R.string.title_alarm_info);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_faceUtil = FaceUtil.getSingleton();
        initFaceInfo(getIntent());
        ListView lvFace = (ListView) findViewById(R.id.lv_face);
        m_faceAdapter = new FaceAdapter();
        lvFace.setAdapter(m_faceAdapter);
        // The handler was created on this thread, so no reply can be handled before onCreate
        // returns and this map exists.
        m_mapPic = new HashMap<String, Bitmap>();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The handler is replaced before initFaceInfo, so the new requests carry the new handler
        // and pictures for the old list no longer get in.
        m_mapPic.clear();
        m_handler = new Handler(m_callback);
        initFaceInfo(intent);
        m_faceAdapter.notifyDataSetChanged();
    }

    private void initFaceInfo(Intent intent){
        // The loading animation stops on the first picture that decodes, not after all of them
        // arrive.
        changeState(1);
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_listFace = (ArrayList) intent.getSerializableExtra("IT_DATA_KEY");
        for(FaceInfo info : m_listFace){
            // Field B is the picture id. The reply's binId is matched against it in the map and in
            // getView.
            m_faceUtil.reqGetAlarmImgBin(m_handler,m_strDevId,info.B);
        }
    }

    /**
     * One callback is shared by the current handler and any earlier ones, so it must check which
     * handler a message came to.
     */
    private final Handler.Callback m_callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.getTarget() != m_handler) return false;
            String strResponseResult = (String) msg.obj;

            switch (msg.what) {
                case 4661:
                    // An empty reply is ignored and leaves the loading animation running.
                    if (TextUtils.isEmpty(strResponseResult)) return false;
                    try {
                        JSONObject jsonObject = new JSONObject(strResponseResult);
                        String request = jsonObject.getJSONObject("request")
                                .getString("type");

                        if ("GetAlarmImgBinReq".equals(request)) {
                            String strPicId = jsonObject.getJSONObject("request")
                                    .getJSONObject("data").getString("binId");
                            JSONObject responseObj = jsonObject.getJSONObject("response");
                            // Only ret 0 stores a picture. Other results leave the entry without
                            // one.
                            int ret = responseObj.getInt("ret");
                            if (ret == 0) {
                                String strFile =  responseObj.getString("resultBin");
                                if(TextUtils.isEmpty(strFile)) return false;
                                changeState(2);
                                byte[]  bitmapArray;
                                bitmapArray = Base64.decode(strFile, Base64.DEFAULT);
                                // Pictures are kept by the picture id the reply answers. getView
                                // gives each face the picture of its own id, whatever order the
                                // replies arrive in. An undecodable picture is kept as null.
                                m_mapPic.put(strPicId, BitmapFactory.decodeByteArray(bitmapArray, 0,
                                        bitmapArray.length));
                                m_faceAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }

            return false;
        }
    };
    /**
     * Declared after m_callback because field initializers run in source order. Declared earlier,
     * it would get a null callback.
     */
    private Handler m_handler = new Handler(m_callback);

    private void changeState(int state){
        switch (state){
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Lists m_listFace in order, taking each picture from m_mapPic.
     */
    class FaceAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return m_listFace.size();
        }

        @Override
        public FaceInfo getItem(int position) {
            return m_listFace.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(MaFaceDetailsActivity.this).inflate(R.layout.item_face,null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
            TextView tvId = (TextView) view.findViewById(R.id.tv_id);
            TextView tvType = (TextView) view.findViewById(R.id.tv_type);
            FaceInfo info  = getItem(position);
            // An empty name leaves the name line at its layout default.
            if(!TextUtils.isEmpty(info.N)){
                tvName.setText(getString(R.string.all_name)+":"+info.N);
            }
            // D is shown as a percentage, for example 87 becomes "87%".
            tvNum.setText(getString(R.string.all_compatibility)+":"+info.D+"%");
            tvId.setText(getString(R.string.all_dev_id)+":"+m_strDevId);
            // M 0 and 1 have their own labels. Every other value is shown as a stranger.
            switch(info.M){
                case 0:
                    tvType.setText(R.string.face_white);
                    break;
                case 1:
                    tvType.setText(R.string.face_black);
                    break;
                default:
                    tvType.setText(R.string.face_strange);
                    break;
            }
            // Until the picture for this id has arrived and decoded, the row keeps the layout's
            // default icon.
            if(m_mapPic.get(info.B)!=null){
                ivIcon.setImageBitmap(m_mapPic.get(info.B));
            }

            return view;
        }
    }
}
