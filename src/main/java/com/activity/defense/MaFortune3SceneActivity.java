/*
 * Lists the scenes of one device and lets the user add, rename, delete or activate them, and opens
 * a settings screen for a scene when its row is tapped. Each change goes out as an XML request
 * built by XmlDevice and sent through the NetManage singleton. Each reply comes back to m_handler
 * as message 4660, and the last label of the reply names the request it answers. The scene list is
 * fetched page by page into m_listScene, an empty entry is appended as the add row, and then the
 * current scene is requested, whose reply triggers the redraw. After a successful add, edit or
 * delete, the list is cleared and fetched again from offset zero instead of being patched locally.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bean.Fortune3SceneInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Screen state lives in the fields below and is shared by the dialogs, the adapter and the reply
 * handler.
 */
public class MaFortune3SceneActivity extends MaBaseActivity
{
    /**
     * Device id taken from the launching intent; it goes into every request below and is passed on
     * to the scene settings screen.
     */
    private String m_strDevId;
    /**
     * Holds the device's scenes in the order received; after a complete load it also holds one
     * trailing empty entry that stands for the add row.
     */
    private ArrayList<Fortune3SceneInfo> m_listScene;
    private SceneAdapter m_sceneAdapter;
    private LoadingDialog m_loadingDialog;
    /**
     * Dialogs are kept in fields so the listeners created inside them can dismiss them.
     */
    private AlertDialog m_addSceneDialog, m_editSceneDialog, m_editSceneInfoDialog;
    /**
     * m_s32SelectScene is the scene number of the active scene, or -1 while unknown;
     * m_s32SelectSceneType is the spinner index minus one, where -1 means no type chosen.
     */
    private int m_s32SelectScene, m_s32SelectSceneType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_fortune3_scene);
        setBackButton();
        setTitle(R.string.setting_dev_scene);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        ListView lv_scene = (ListView) findViewById(R.id.lv_scene);
        m_listScene = new ArrayList<>();
        m_sceneAdapter = new SceneAdapter();
        lv_scene.setAdapter(m_sceneAdapter);
        lv_scene.setOnItemClickListener(m_onItemClickListenerScene);
        lv_scene.setOnItemLongClickListener(m_onItemLongClickListenerScene);
        m_loadingDialog = new LoadingDialog(this);
        // -1 means the active scene is not yet known; no row gets a selection mark until a
        // GetCurrentScene or CtrlScene reply sets a real number.
        m_s32SelectScene = -1;

        // The handler is registered before the first request so the paged SceneList replies reach
        // it; loading starts at offset 0 with an empty list, which the paging in the handler
        // relies on.
        NetManage.getSingleton().registerHandler(m_handler);
        reqSceneList(0);
    }

    @Override
    protected void onResume()
    {
        // Registers again when the screen comes back to the foreground, for example after the
        // scene settings screen opened from a row is closed.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void showAddSceneDialog() {
        // Reset so that a type chosen in an earlier dialog cannot pass validation; it changes only
        // when this dialog's spinner reports a selection.
        m_s32SelectSceneType = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_fortune3_scene_add, null);
        final EditText etSceneName = (EditText) view.findViewById(R.id.et_area_name);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            // Spinner index 0 maps to -1, which the confirm check rejects; index 3 maps to type 2,
            // so only indexes 1 to 9 (types 0 to 8) are accepted.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first spinner entry is not a scene type
                m_s32SelectSceneType = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        builder.setTitle(R.string.scene_add).setView(view);
        // Buttons get null listeners here and real ones in onShow, because a builder listener
        // would close the dialog on any press; taking over the buttons keeps the dialog open when
        // the name is empty or no type is chosen.
        builder.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null);
        m_addSceneDialog = builder.create();
        m_addSceneDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirmButton = m_addSceneDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancelButton = m_addSceneDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The name is trimmed, so a name made only of spaces counts as empty and
                        // is refused.
                        String strSceneName = etSceneName.getText().toString().trim();
                        if (TextUtils.isEmpty(strSceneName)) {
                            ToastUtil.showTips(R.string.register_null_hint);
                        } else if (m_s32SelectSceneType > -1 && m_s32SelectSceneType < 9) {
                            // The dialog closes before the request goes out, and the control mode
                            // is sent as 0 from this dialog.
                            m_addSceneDialog.dismiss();
                            reqAddScene(strSceneName, m_s32SelectSceneType, 0);
                        } else {
                            ToastUtil.showTips(R.string.scene_select_type);
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m_addSceneDialog.dismiss();
                    }
                });
            }
        });
        // Outside touches are ignored, so the dialog closes only through its buttons or the back
        // key.
        m_addSceneDialog.setCanceledOnTouchOutside(false);
        m_addSceneDialog.show();
    }

    /**
     * Shows the long-press menu for one row. Each option view carries the row position as its tag,
     * and the shared m_onClickListener reads that tag to act on the right scene; the long-click
     * listener never calls this for the trailing add entry.
     */
    protected void editSceneDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_fortune3_scene_edit, null);
        TextView tv_select = (TextView) ViewUtil.setViewListener(view, R.id.tv_select, m_onClickListener);
        tv_select.setTag(position);
        TextView tv_edit = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit, m_onClickListener);
        tv_edit.setTag(position);
        TextView tv_delete = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete, m_onClickListener);
        tv_delete.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editSceneDialog = builder.create();
        // The custom view is set on the built dialog with zero spacing, so the menu layout fills
        // the dialog without the default padding.
        m_editSceneDialog.setView(view, 0, 0, 0, 0);
        m_editSceneDialog.setCanceledOnTouchOutside(false);
        m_editSceneDialog.show();
    }

    /**
     * Reuses the add layout to rename and retype one scene; the scene object is captured when the
     * dialog opens, and its scene number is what the EditScene request targets.
     */
    private void showEditSceneInfoDialog(int position) {
        m_s32SelectSceneType = -1;
        final Fortune3SceneInfo scene = m_listScene.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_fortune3_scene_add, null);
        final EditText etSceneName = (EditText) view.findViewById(R.id.et_area_name);
        etSceneName.setText(scene.getName());
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        int s32Type = scene.getType();
        // Only stored types 0 to 8 are preselected, shifted by one past the leading entry, so type
        // 4 selects index 5; other values leave the spinner on its first entry, and the user must
        // then pick a type before confirming.
        if (s32Type > -1 && s32Type < 9) {
            spinner.setSelection(scene.getType() + 1);
        }
        // Uses the same index-minus-one mapping as the add dialog; until the spinner reports a
        // selection, m_s32SelectSceneType stays at the -1 set above and the confirm check refuses
        // it.
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_s32SelectSceneType = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        builder.setTitle(R.string.scene_edit).setView(view);
        builder.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null);
        m_editSceneInfoDialog = builder.create();
        m_editSceneInfoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirmButton = m_editSceneInfoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancelButton = m_editSceneInfoDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String strSceneName = etSceneName.getText().toString().trim();
                        if (TextUtils.isEmpty(strSceneName)) {
                            ToastUtil.showTips(R.string.register_null_hint);
                        } else if (m_s32SelectSceneType > -1 && m_s32SelectSceneType < 9) {
                            m_editSceneInfoDialog.dismiss();
                            // Sends the captured scene number with the new name and type and
                            // control mode 0; a successful reply reloads the whole list from
                            // offset 0.
                            reqEditScene(scene.getSceneNo(), strSceneName, m_s32SelectSceneType, 0);
                        } else {
                            ToastUtil.showTips(R.string.scene_select_type);
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m_editSceneInfoDialog.dismiss();
                    }
                });
            }
        });
        m_editSceneInfoDialog.setCanceledOnTouchOutside(false);
        m_editSceneInfoDialog.show();
    }

    /**
     * Asks before deleting; only the confirm button sends DelScene, and the list is reloaded only
     * when the reply reports success.
     */
    private void showSureDeleteSceneDialog(int position) {
        final Fortune3SceneInfo scene = m_listScene.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(this.getString(R.string.android_host_delete) + scene.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reqRemoveScene(scene.getSceneNo());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog deleteDialog = builder.create();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
    }

    /**
     * Handles the four options of the long-press menu. Each path first closes that menu, then
     * reads the row position that editSceneDialog stored in the view's tag as an index into
     * m_listScene.
     */
    private android.view.View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_select:
                    m_editSceneDialog.dismiss();
                    // Activates the scene at once; the CtrlScene reply then moves the selection
                    // mark.
                    reqCtrlScene(m_listScene.get((int) v.getTag()).getSceneNo());
                    break;
                case R.id.tv_edit:
                    m_editSceneDialog.dismiss();
                    showEditSceneInfoDialog((Integer) v.getTag());
                    break;
                case R.id.tv_delete:
                    m_editSceneDialog.dismiss();
                    showSureDeleteSceneDialog((Integer) v.getTag());
                    break;
                case R.id.tv_cancel:
                    m_editSceneDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Renders m_listScene directly, one row per entry, so the trailing empty entry appended after
     * loading becomes the last row and is drawn as the add button.
     */
    public class SceneAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listScene.size();
        }

        @Override
        public Fortune3SceneInfo getItem(int position) {
            return m_listScene.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their child views are cached in a ViewHolder stored as
            // the row's tag; recycled rows reuse that holder, and the branches below reset the
            // icon and visibility on each bind.
            if (view == null) {
                view = LayoutInflater.from(MaFortune3SceneActivity.this).inflate(R.layout.item_ma_fortune3_scene, null);
                holder = new ViewHolder();
                holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Fortune3SceneInfo scene = getItem(position);
            // The last position is the add entry: with scenes 1 and 2 loaded the list holds 3
            // entries, and position 2 shows the add icon with no name and no mark.
            if (m_listScene.size() == position + 1) {
                holder.iv_icon.setImageResource(R.drawable.all_add);
                holder.tv_name.setVisibility(View.GONE);
                holder.iv_select.setVisibility(View.GONE);
            } else {
                holder.iv_icon.setImageResource(R.drawable.device_curtain_on);
                holder.tv_name.setVisibility(View.VISIBLE);
                // Shows the number before the name, for example "3 : Night" for scene 3 named
                // Night.
                holder.tv_name.setText(scene.getSceneNo() + " : " + scene.getName());
                // The mark is shown only on the row whose scene number equals the active scene,
                // and hidden on every other row.
                if (m_s32SelectScene != -1) {
                    if (m_s32SelectScene == scene.getSceneNo()) {
                        holder.iv_select.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_select.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }

        private class ViewHolder {
            private ImageView iv_icon, iv_select;
            private TextView tv_name;
        }
    }

    /**
     * A tap on the last row opens the add dialog. Any other row opens the settings screen for that
     * scene and passes the device id plus the scene number, not the row position, under
     * IT_DATA_KEY.
     */
    AdapterView.OnItemClickListener m_onItemClickListenerScene = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (m_listScene.size() == position + 1) {
                showAddSceneDialog();
            } else {
                Intent intent = new Intent(MaFortune3SceneActivity.this, MaFortune3SceneSettingActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DATA_KEY", m_listScene.get(position).getSceneNo());
                startActivity(intent);
            }
        }
    };

    /**
     * Returns true on every long press so the press is consumed and no click follows; on the add
     * row nothing else happens.
     */
    AdapterView.OnItemLongClickListener m_onItemLongClickListenerScene = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (m_listScene.size() != position + 1) {
                editSceneDialog(position);
            }
            return true;
        }
    };

    /**
     * Requests one page of scenes starting at s32Offset, which the handler sets to the number of
     * scenes already stored; the reply is read back through its Ln and Total entries.
     */
    private void reqSceneList(int s32Offset) {
        m_loadingDialog.show();
        HashMap<String, String> stuXmlListDeep1Values = new HashMap<>();
        stuXmlListDeep1Values.put("Offset", XmlDevice.setS32Value(s32Offset));
        byte[] bXmlContent = XmlDevice.setSimplePara(m_strDevId, "Home", "SceneList", stuXmlListDeep1Values, new String[]{"Ln", "Total", "Offset"});
        // Every request in this screen uses the same code with reqTap; replies are told apart by
        // the request name in their last label, not by this code.
        NetManage.getSingleton().reqTap(bXmlContent, 41222);
    }

    /**
     * Sends the name, a type from 0 to 8 as checked by the dialog, and the control mode; the
     * loading dialog stays up until the AddScene reply arrives.
     */
    private void reqAddScene(String strName, int s32Type, int s32ControlMode) {
        m_loadingDialog.show();
        HashMap<String, String> stuXmlListDeep1Values = new HashMap<>();
        stuXmlListDeep1Values.put("Name", XmlDevice.setStrValue(strName));
        stuXmlListDeep1Values.put("Type", XmlDevice.setS32Value(s32Type));
        stuXmlListDeep1Values.put("ControlMode", XmlDevice.setS32Value(s32ControlMode));
        byte[] bXmlContent = XmlDevice.setSimplePara(m_strDevId, "Home", "AddScene", stuXmlListDeep1Values);
        NetManage.getSingleton().reqTap(bXmlContent, 41222);
    }

    /**
     * Carries the same fields as AddScene plus the scene number that chooses which scene to
     * change.
     */
    private void reqEditScene(int s32SceneNo, String strName, int s32Type, int s32ControlMode) {
        m_loadingDialog.show();
        HashMap<String, String> stuXmlListDeep1Values = new HashMap<>();
        stuXmlListDeep1Values.put("SceneNo", XmlDevice.setS32Value(s32SceneNo));
        stuXmlListDeep1Values.put("Name", XmlDevice.setStrValue(strName));
        stuXmlListDeep1Values.put("Type", XmlDevice.setS32Value(s32Type));
        stuXmlListDeep1Values.put("ControlMode", XmlDevice.setS32Value(s32ControlMode));
        byte[] bXmlContent = XmlDevice.setSimplePara(m_strDevId, "Home", "EditScene", stuXmlListDeep1Values);
        NetManage.getSingleton().reqTap(bXmlContent, 41222);
    }

    private void reqRemoveScene(int s32SceneNo) {
        m_loadingDialog.show();
        HashMap<String, String> stuXmlListDeep1Values = new HashMap<>();
        stuXmlListDeep1Values.put("SceneNo", XmlDevice.setS32Value(s32SceneNo));
        byte[] bXmlContent = XmlDevice.setSimplePara(m_strDevId, "Home", "DelScene", stuXmlListDeep1Values);
        NetManage.getSingleton().reqTap(bXmlContent, 41222);
    }

    /**
     * Asks which scene is active. It is sent after the last SceneList page, and its reply is what
     * refreshes the adapter.
     */
    private void reqGetCurrentScene() {
        m_loadingDialog.show();
        byte[] bXmlContent = XmlDevice.setSimpleParaOrderly(m_strDevId, "Home", "GetCurrentScene", new String[]{"SceneNo"});
        NetManage.getSingleton().reqTap(bXmlContent, 41222);
    }

    /**
     * Requests activation of a scene by its number; the selection mark moves only when the reply
     * reports success.
     */
    private void reqCtrlScene(int s32SceneNo) {
        m_loadingDialog.show();
        HashMap<String, String> stuXmlListDeep1Values = new HashMap<>();
        stuXmlListDeep1Values.put("SceneNo", XmlDevice.setS32Value(s32SceneNo));
        byte[] bXmlContent = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlScene", stuXmlListDeep1Values);
        NetManage.getSingleton().reqTap(bXmlContent, 41222);
    }

    /**
     * Dispatches network replies. Each reply arrives with what 4660 and a StructDocument, and the
     * last entry of its label array is the request name, which selects the branch. Each branch
     * closes the loading dialog before checking the result, so a failed reply still ends the wait.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument stuDocument = (StructDocument) msg.obj;
                    Document document = stuDocument.getDocument();
                    String[] arrayLabels = stuDocument.getArrayLabels();
                    // For example, a SceneList reply ends its labels with SceneList; a name that
                    // matches no branch below changes nothing.
                    String strReqName = arrayLabels[arrayLabels.length - 1];
                    if ("SceneList".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            HashMap<String, Object> listObject = XmlDevice.parseLnList(document, arrayLabels);
                            // A missing or null Ln or Total stops with a failure tip, leaving the
                            // scenes gathered so far without an add entry or a redraw.
                            if (listObject.containsKey("Ln")) {
                                if (listObject.get("Ln") == null) {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                    return false;
                                }
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                                return false;
                            }

                            @SuppressWarnings("unchecked")
                            List<HashMap<String, String>> list = (List<HashMap<String, String>>) listObject.get("Ln");
                            // s32Count is the number of scenes in this page, while s32Total is the
                            // device's full count.
                            int s32Count = list.size();

                            int s32Total;
                            if (listObject.containsKey("Total")) {
                                if (listObject.get("Total") == null) {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                    return false;
                                }
                                s32Total = XmlDevice.getS32Value((String) listObject.get("Total"));
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                                return false;
                            }

                            // Each page is appended rather than replacing the list, which is why
                            // the add, edit and delete branches clear the list before reloading
                            // from offset 0.
                            for (int i = 0; i < s32Count; i++) {
                                HashMap<String, String> mapScene = list.get(i);
                                Fortune3SceneInfo sceneInfo = new Fortune3SceneInfo();
                                sceneInfo.setSceneNo(XmlDevice.getS32Value(mapScene.get("SceneNo")));
                                sceneInfo.setName(XmlDevice.getStrValue(mapScene.get("Name")));
                                sceneInfo.setControlMode(XmlDevice.getS32Value(mapScene.get("ControlMode")));
                                sceneInfo.setType(XmlDevice.getS32Value(mapScene.get("Type")));
                                m_listScene.add(sceneInfo);
                            }
                            // Paging trace: with a Total of 25 and pages of 10, the size goes 10,
                            // 20, 25, so requests are sent at offsets 10 and 20; at 25 the add
                            // entry is appended, making 26 entries.
                            int s32CurrentCount = m_listScene.size();
                            if (s32CurrentCount < s32Total) {
                                reqSceneList(s32CurrentCount);
                            } else {
                                // trailing empty entry is shown as the "add scene" item
                                m_listScene.add(new Fortune3SceneInfo());
                                // The current-scene request follows the complete list, and the
                                // adapter is notified only in its reply branch, so the rows appear
                                // once that reply arrives.
                                reqGetCurrentScene();
                            }
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("AddScene".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // Cleared before reloading so that the SceneList branch appends into
                            // an empty list starting from offset 0.
                            m_listScene.clear();
                            reqSceneList(0);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("EditScene".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            m_listScene.clear();
                            reqSceneList(0);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("DelScene".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        // Uses the same success path as AddScene and EditScene: the list is
                        // cleared and reloaded.
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            m_listScene.clear();
                            reqSceneList(0);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("GetCurrentScene".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            // parseThird returns the reply's fields as a map, and its SceneNo
                            // becomes the marked scene.
                            HashMap<String, String> map = XmlDevice.parseThird(document);
                            m_s32SelectScene = XmlDevice.getS32Value(map.get("SceneNo"));
                        }
                        // The adapter is refreshed even when the reply fails, so a freshly loaded
                        // list is still drawn, just without a new mark.
                        m_sceneAdapter.notifyDataSetChanged();
                    } else if ("CtrlScene".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            HashMap<String, String> map = XmlDevice.parseThird(document);
                            // The mark follows the SceneNo given in the reply, not the number that
                            // was sent.
                            m_s32SelectScene = XmlDevice.getS32Value(map.get("SceneNo"));
                            m_sceneAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            // Returns false in every case, so the Handler's own handleMessage also runs.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Closes the loading dialog if a request was still pending, so its window does not outlive
        // the activity.
        if (m_loadingDialog.isShowing()) {
            m_loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
