/*
 * Shows six picture slots for the device named by the IT_DEV_ID extra and keeps them in step with
 * the server through ContractUtil requests. Once permissions are granted, all six images are
 * fetched. m_handler decodes each returned base64 image, writes it to a file, shows it in its slot
 * and stores the file path in m_picPath. A tap on a slot opens that image full size. A long press
 * opens a dialog to delete the picture, take a photo or pick one from the gallery. The chosen slot
 * is kept in m_s32SelectPage until the delete confirmation or onActivityResult sends the request,
 * and every successful upload or delete triggers a fresh fetch.
 */
package com.activity.defense;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.ContractUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.view.LoadingDialog;
import com.view.SquareImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PermissionHelper calls back into this activity through PermissionInterface: it asks for the code
 * and the permissions list, then calls either requestPermissionsSuccess or requestPermissionsFail.
 */
public class MaPolicyUploadPicturesActivity extends MaBaseActivity implements PermissionInterface, View.OnClickListener, View.OnLongClickListener
{
    /**
     * onActivityResult tells the gallery result apart by SELECT_PIC_BY_PICK_PHOTO, so the two
     * codes must differ.
     */
    private final int SELECT_PIC_BY_TACK_PHOTO = 1;
    private final int SELECT_PIC_BY_PICK_PHOTO = 2;
    /**
     * Slots iv1 to iv6 match m_picPath indexes 0 to 5 and page numbers 1 to 6.
     */
    private SquareImageView m_iv1,m_iv2,m_iv3,m_iv4,m_iv5,m_iv6;
    /**
     * The 1-based slot picked by the last long press, so it runs from 1 to 6. Only
     * showSelectPictures sets it, so it still names the same slot when the confirm dialog or
     * onActivityResult reads it.
     */
    private int m_s32SelectPage;
    private ContractUtil m_contractUtil;
    private LoadingDialog m_dialogWait;
    private String m_strDevId;
    /**
     * Holds the local file path of each slot's image, or null when the slot is empty. It is
     * rebuilt on every successful fetch.
     */
    private String[] m_picPath;
    /**
     * For the camera, this is the MediaStore row created before launch; for the gallery, it is
     * replaced by the returned URI. onActivityResult reads the file path from it in both cases.
     */
    private Uri m_photoUri;
    private AlertDialog m_dialogSelectPhoto;
    private PermissionHelper mPermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_policy_upload_pictures);
        setTitle(R.string.account_info_upload_pictures);
        setBackButton();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_iv1 = (SquareImageView)ViewUtil.setViewListener(this,R.id.iv_1,this);
        m_iv2 = (SquareImageView)ViewUtil.setViewListener(this,R.id.iv_2,this);
        m_iv3 = (SquareImageView)ViewUtil.setViewListener(this,R.id.iv_3,this);
        m_iv4 = (SquareImageView)ViewUtil.setViewListener(this,R.id.iv_4,this);
        m_iv5 = (SquareImageView)ViewUtil.setViewListener(this,R.id.iv_5,this);
        m_iv6 = (SquareImageView)ViewUtil.setViewListener(this,R.id.iv_6,this);
        m_iv1.setOnLongClickListener(this);
        m_iv2.setOnLongClickListener(this);
        m_iv3.setOnLongClickListener(this);
        m_iv4.setOnLongClickListener(this);
        m_iv5.setOnLongClickListener(this);
        m_iv6.setOnLongClickListener(this);

        // One entry per slot. All entries start null, so taps do nothing until a fetch fills them.
        m_picPath = new String[6];  //初始化文件路径
        m_contractUtil = ContractUtil.getSingleton();
        m_dialogWait = new LoadingDialog(this);
        mPermissionHelper = new PermissionHelper(this, this);
        // The first image fetch only happens in requestPermissionsSuccess, so the slots stay empty
        // until permission is granted.
        mPermissionHelper.requestPermissions();  //请求权限

    }

    @Override
    public void onClick(View v)
    {
        // -1 marks a view that is not one of the six slots.
        int s32Position = -1;
        switch (v.getId())  //展示大图
        {
            case R.id.iv_1:
                s32Position = 0;
                break;
            case R.id.iv_2:
                s32Position = 1;
                break;
            case R.id.iv_3:
                s32Position = 2;
                break;
            case R.id.iv_4:
                s32Position = 3;
                break;
            case R.id.iv_5:
                s32Position = 4;
                break;
            case R.id.iv_6:
                s32Position = 5;
                break;
            default:
                break;
        }
        // An empty slot ignores taps. For example, a tap on iv_3 gives index 2, and m_picPath[2]
        // is passed as IT_DATA_KEY.
        if(s32Position != -1 && !TextUtils.isEmpty(m_picPath[s32Position]))
        {
            Intent it = new Intent(this, MaViewBigImageActivity.class);
            it.putExtra("IT_DATA_KEY",m_picPath[s32Position]);
            startActivity(it);

        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_1:
                // Long press passes the 1-based page, not the array index.
                showSelectPictures(1);
                break;
            case R.id.iv_2:
                showSelectPictures(2);
                break;
            case R.id.iv_3:
                showSelectPictures(3);
                break;
            case R.id.iv_4:
                showSelectPictures(4);
                break;
            case R.id.iv_5:
                showSelectPictures(5);
                break;
            case R.id.iv_6:
                showSelectPictures(6);
                break;
            default:
                break;
        }
        // The long press is consumed.
        return true;
    }

    /**
     * Builds the action dialog for slot page (1 to 6) and stores page before any option can fire.
     * Each option dismisses the dialog first through m_dialogSelectPhoto, which is assigned below
     * before show, so the listeners only ever see it set.
     */
    private void showSelectPictures(final int page) {
        m_s32SelectPage = page;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_select_pictures, null);
        TextView tvDelete = (TextView)ViewUtil.setViewListener(view, R.id.tv_delete, new View.OnClickListener() {
            public void onClick(View v) {
                m_dialogSelectPhoto.dismiss();
                showSureDeletePictures();
            }
        });
        TextView tvTackPhoto = (TextView)ViewUtil.setViewListener(view, R.id.tv_tack_photo, new View.OnClickListener() {
            public void onClick(View v) {
                m_dialogSelectPhoto.dismiss();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                ContentValues values = new ContentValues();
                // Inserting an empty row into external images yields a URI for the camera to write
                // to. The "output" extra is the MediaStore output key, and the result data from
                // the camera is not read.
                m_photoUri = MaPolicyUploadPicturesActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra("output", m_photoUri);
                MaPolicyUploadPicturesActivity.this.startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
            }
        });
        TextView tvPickPhoto = (TextView)ViewUtil.setViewListener(view, R.id.tv_pick_photo, new View.OnClickListener() {
            public void onClick(View v) {
                m_dialogSelectPhoto.dismiss();
                // The gallery returns the chosen image's URI in the result intent's data.
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                MaPolicyUploadPicturesActivity.this.startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
            }
        });
        ViewUtil.setViewListener(view, R.id.tv_cancel, new View.OnClickListener() {
            public void onClick(View v) {
                m_dialogSelectPhoto.dismiss();
            }
        });
        // page - 1 turns the page into an array index. The delete option is made visible only when
        // that slot holds an image; otherwise it keeps the layout's visibility.
        if (!TextUtils.isEmpty(this.m_picPath[this.m_s32SelectPage - 1])) {
            tvDelete.setVisibility(View.VISIBLE);
        }
        m_dialogSelectPhoto = builder.create();
        m_dialogSelectPhoto.setView(view, 0, 0, 0, 0);
        m_dialogSelectPhoto.show();
    }

    private void showSureDeletePictures()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage("确定删除该图片？");
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
                // The delete uses the same 1-based page. Its reply reaches m_handler with opt
                // DeleteUserContractReq.
                m_contractUtil.reqDeleteUserContractReq(m_handler, m_strDevId, m_s32SelectPage);
                m_dialogWait.show();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // The user must pick one of the buttons; a touch outside does not close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The handler is registered with NetManage before any upload request below can be sent.
        NetManage.getSingleton().registerHandler(this.m_handler);
        // A cancelled capture or pick is ignored.
        if (resultCode == RESULT_OK)
        {
            String strPhotoPath = "";
            // A camera result skips this block and keeps the URI that was inserted before launch.
            if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
                if (data == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
                m_photoUri = data.getData();
                if (m_photoUri == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The "_data" column of a media row holds its file path on disk.
            String[] projection = new String[]{"_data"};
            // managedQuery ties the cursor to the activity. This code closes it only below Ice
            // Cream Sandwich, and the path comes from the first row.
            Cursor cursor = this.managedQuery(m_photoUri, projection, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                cursor.moveToFirst();
                strPhotoPath = cursor.getString(columnIndex);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close();
                }
            }
            // The path stays "" when the cursor is null, and only names ending in .jpg or .JPG are
            // sent. For example, "a.jpeg", "a.png" or a null path get the error toast.
            if (strPhotoPath != null && (strPhotoPath.endsWith(".jpg") || strPhotoPath.endsWith(".JPG"))) {
                // The reply arrives in m_handler with opt UpdateUserContractReq.
                m_contractUtil.reqUpdateUserContractReq(m_handler, m_strDevId, m_s32SelectPage,strPhotoPath);
                m_dialogWait.show();
            }
            else {
                Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    //android6.0之后的动态权限处理机制,权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The helper returns true when the request code is its own, so other codes fall through to
        // the base class.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults))
        {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getPermissionsRequestCode() {
        // 设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他请求码冲突即可。
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // 设置该界面所需的全部权限
        return new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
    }

    //权限通过后才处理相应的功能
    @Override
    public void requestPermissionsSuccess() {
        // This is the first fetch of all six slots. The wait dialog stays up until m_handler
        // receives a message.
        m_contractUtil.reqGetUserContractImgBinReq(m_handler, m_strDevId);
        m_dialogWait.show();
    }

    @Override
    public void requestPermissionsFail() {
        // Without the permissions the screen closes, since the camera and file access above need
        // them.
        finish();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }
    //这里的数据是由字节转字符后的形式
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // The wait dialog is dismissed for every message, including ones that are ignored
            // below.
            m_dialogWait.dismiss();
            String dataReturn = (String)msg.obj;
            String binJson,strOpt;
            int s32Ret;
            // Only messages whose what is 4661 and that carry a non-empty string are parsed;
            // anything else falls through to return false.
            if(msg.what == 4661 && !TextUtils.isEmpty(dataReturn))
            {
                JSONObject retJson = null;
                try
                {
                    retJson = new JSONObject(dataReturn);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    return false;
                }
                try
                {
                    strOpt = retJson.getString("opt");
                    if("GetUserContractImgBinReq".equals(strOpt))
                    {
                        JSONObject resultJson = retJson.getJSONObject("response");
                        s32Ret = resultJson.getInt("ret");
                        if(s32Ret == 0)
                        {
                            // Each slot i is first reset to the default image and a null path, so
                            // a binData key that is missing or null leaves that slot empty. For
                            // example, i = 2 reads binData3 into m_iv3.
                            for(int i = 0; i < 6; i++)
                            {
                                SquareImageView imageView = null;
                                switch (i)
                                {
                                    case 0:
                                    	imageView = m_iv1;
                                    	break;
                                	case 1:
                                    	imageView = m_iv2;
                                    	break;
                                	case 2:
                                    	imageView = m_iv3;
                                    	break;
                                	case 3:
                                    	imageView = m_iv4;
                                    	break;
                                	case 4:
                                    	imageView = m_iv5;
                                    	break;
                                	case 5:
                                    	imageView = m_iv6;
                                    	break;                               	
                                    default:
                                        break;
                                }
                                if(null != imageView)
                                {
                                    imageView.setImageResource(R.drawable.image_default);
                                }
                                String binDataKey = "binData"+(i+1);
                                m_picPath[i] = null;
                                if(!resultJson.isNull(binDataKey))
                                {
                                    binJson = resultJson.getString(binDataKey);
                                    // Splitting on the data-URL prefix leaves an empty piece
                                    // before the first prefix, which the emptiness check skips. If
                                    // several images appear under one key, each is decoded in turn
                                    // and the last one sets both the path and the bitmap.
                                    String[] bins = binJson.split("data:image\\/jpg;base64,");

                                    for(int j = 0; j < bins.length; j++)
                                    {
                                        String bin = bins[j].trim();
                                        if(!TextUtils.isEmpty(bin))
                                        {
                                            byte[] binBytes = Base64.decode(bin, Base64.DEFAULT);
                                            // The file is named after the key, such as binData1,
                                            // and its path is what a tap passes to the full-size
                                            // viewer.
                                            m_picPath[i] = FileUtil.createFileWithByte(binDataKey, binBytes);
                                            final Bitmap bm = BitmapFactory.decodeByteArray(binBytes, 0, binBytes.length);
                                            switch (i)
                                            {
                                                case 0:
                                                	imageView = m_iv1;
                                                	break;
                                            	case 1:
                                                	imageView = m_iv2;
                                                	break;
                                            	case 2:
                                                	imageView = m_iv3;
                                                	break;
                                            	case 3:
                                                	imageView = m_iv4;
                                                	break;
                                            	case 4:
                                                	imageView = m_iv5;
                                                	break;
                                            	case 5:
                                                	imageView = m_iv6;
                                                	break;                                         
                                                default:
                                                    break;
                                            }                           
                                            // If the bytes do not decode to a bitmap, the default
                                            // image stays, but the path is still set.
                                            if(null != imageView && null != bm)
                                            {
                                                imageView.setImageBitmap(bm);
                                            }
                                        }
                                    }
                                }
                            }
                        }                        
                    }
                    else if("UpdateUserContractReq".equals(strOpt) || "DeleteUserContractReq".equals(strOpt))
                    {
                        JSONObject resultJson = retJson.getJSONObject("response");
                        s32Ret = resultJson.getInt("ret");
                        if(s32Ret == 0)
                        {
                            // After a successful upload or delete, all six slots are fetched again.
                            m_contractUtil.reqGetUserContractImgBinReq(m_handler, m_strDevId);  //重新请求图片，就是那个bin数据
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        }
                        else
                        {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }                        
                    }
                } 
                catch (Exception e)
                {
                    // Any failure while reading the reply, such as a missing key or a bad image,
                    // lands here. The reply is checked again: a ret of 0 for an upload or delete
                    // still refetches and shows success, and every other case shows failure.
                    e.printStackTrace();
                    try
                    {
                        JSONObject resultJson = retJson.getJSONObject("response");
                        s32Ret = resultJson.getInt("ret");
                        if(s32Ret == 0 && !"GetUserContractImgBinReq".equals(retJson.optString("opt")))
                        {
                            m_contractUtil.reqGetUserContractImgBinReq(m_handler, m_strDevId);
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        }
                        else
                        {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });
}
