/*
 * Lets the user keep a list of saved login entries, each stored as one string of account, password
 * and custom id joined by slashes, and shows the account part of each in a list. The entries are
 * loaded once from SharedPreferencesUtil as a set and copied into a list. The list gives the order
 * and the positions the adapter and the dialogs use, and the set is what gets written back.
 * Tapping a row opens the edit dialog, the add icon opens the same dialog with position -1, and a
 * long press asks before deleting. Each save or delete rewrites the stored set and also stores one
 * entry's three parts as the current login values.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MaAccountManagerActivity extends Activity {
	
    /**
     * Persisted form of the entries, with no duplicates; every change to m_listAccountInfos is
     * mirrored here before saveAccountSetInfo is called.
     */
    private Set<String> m_setAccountInfos;
    /**
     * Display order of the entries, indexed by adapter position; it starts in the order the loaded
     * set iterates, and new entries are inserted at index 0.
     */
    private List<String> m_listAccountInfos;

    /**
     * These three fields are reassigned each time showAddAccountDialog builds a dialog, so
     * verifyInput always reads the fields of the dialog shown last.
     */
    private EditText m_etAccount;
    private EditText m_etPass;
    private EditText m_etServiceCode;
    private AccountsAdapter m_accountsAdapter;
    private Dialog m_dialogAdd;


    /**
	 * 初始化布局
	 * 
	 * @param savedInstanceState
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		// From API 23 the layout extends under a transparent status bar with dark icons; below
		// that level onResume hides the view_status_bar view instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int s32UiFlags = window.getDecorView().getSystemUiVisibility() |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			window.getDecorView().setSystemUiVisibility(s32UiFlags);
			window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
		}
        // Pans the window instead of resizing it when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.activity_ma_account_manager);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.title_account_manager);
		
	    m_listAccountInfos = new ArrayList<String>();
	    // A missing stored set becomes an empty one so later add, remove and save calls have a set
	    // to work on.
	    m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
	    if (m_setAccountInfos == null) {
	    	m_setAccountInfos = new HashSet<String>();
		}
	    m_listAccountInfos.addAll(m_setAccountInfos);

        // setViewListener returns the view it wired, so the same ImageView is then shown as the
        // add button; its click reaches m_onClickListener, which calls showAddAccountDialog(-1).
        ImageView imageView = (ImageView) ViewUtil.setViewListener(this,R.id.iv_more, m_onClickListener);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.all_add_white);
        ViewUtil.setViewListener(this, R.id.ib_left, m_onClickListener);

		ListView lvAccount = (ListView) findViewById(R.id.lv_account);
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A non-negative position puts the dialog in edit mode for that entry.
				showAddAccountDialog(position);
			}
			
		});
		
		lvAccount.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				showDeleteAccountDialog(position);
				// Returning true consumes the long press, so the item click does not also open the
				// edit dialog.
				return true;
			}

		});

		m_accountsAdapter = new AccountsAdapter();
		lvAccount.setAdapter(m_accountsAdapter);
	}


    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(R.id.view_status_bar).setVisibility(View.GONE);
        }
        super.onResume();
    }


    /**
     * 显示添加账户界面
     */
    private void showAddAccountDialog(final int s32Position) {
        View view = View.inflate(this,R.layout.dialog_add_account,null);
        m_etAccount = (EditText) view.findViewById(R.id.et_phone);
        m_etPass = (EditText) view.findViewById(R.id.et_pass);
        m_etServiceCode = (EditText) view.findViewById(R.id.et_service_code);
        // Edit mode prefills all three fields from splitAccountInfo; for "u1/a/b/7" they get "u1",
        // "a/b" and "7", and the cursor goes to the end of the account.
        if (s32Position >= 0) {
            ((TextView) view.findViewById(R.id.tv_hint)).setText(R.string.account_change_account);
            String[] astrArray = splitAccountInfo(m_listAccountInfos.get(s32Position));
            m_etAccount.setText(astrArray[0]);
            m_etAccount.setSelection(astrArray[0].length());
            m_etPass.setText(astrArray[1]);
            m_etServiceCode.setText(astrArray[2]);
        } else {
            // Add mode prefills only the service code, with the stored login custom id turned into
            // text.
            m_etServiceCode.setText("" + SharedPreferencesUtil.getLoginCustomId());
        }

        ButtonUtil.setButtonListener(view,R.id.btn_save,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyInput(s32Position);
			}
		});


		// Touching outside does not close the dialog; it closes when verifyInput accepts the
		// input.
		m_dialogAdd = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogAdd.setCanceledOnTouchOutside(false);
        m_dialogAdd.setContentView(view);
        m_dialogAdd.show();
	}
	
	/**
	 * 验证输入账号是否为空
	 * 
	 * @param s32Position 要修改账号列表中项的位置,-1为添加账号
	 */
	private void verifyInput(int s32Position) {
		String strPhone = m_etAccount.getText().toString().trim();
		String strPwd = m_etPass.getText().toString().trim();
		String strCustomId = m_etServiceCode.getText().toString().trim();
		
		// All three trimmed fields are required; otherwise a tip is shown and the dialog stays
		// open for correction.
		if (TextUtils.isEmpty(strPhone) || TextUtils.isEmpty(strPwd) || TextUtils.isEmpty(strCustomId)) {
			ToastUtil.showTips(R.string.register_null_hint);
		} else {
	    	m_dialogAdd.dismiss();

            // Same slash-joined format that splitAccountInfo and the adapter take apart.
            String strAccountInfo = strPhone + "/" + strPwd + "/" + strCustomId;
			// Edit replaces the string at the same position, then rebuilds the set from the list
			// so the old string is dropped from it.
			if (s32Position >= 0) {
	    		m_listAccountInfos.remove(s32Position);
	    		m_listAccountInfos.add(s32Position, strAccountInfo);
	    		
	    		m_setAccountInfos.clear();
	    		m_setAccountInfos.addAll(m_listAccountInfos);
			} else {
				// New entries go to the top of the list. If an equal string is already in the set,
				// neither the set nor the list changes.
				if (m_setAccountInfos.add(strAccountInfo)) {
					m_listAccountInfos.add(0, strAccountInfo);
				}
			}
			m_accountsAdapter.notifyDataSetChanged();
			
			// The accepted entry's parts also become the current login values; parseInt throws
			// NumberFormatException if the custom id is not a decimal int.
			SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
			SharedPreferencesUtil.saveAccount(strPhone);
    		SharedPreferencesUtil.savePassword(strPwd);
    		SharedPreferencesUtil.saveLoginCustomId(Integer.parseInt(strCustomId));
		}
	}

	/**
	 * Splits an entry into account, password and custom id. The password is everything between
	 * the first and the last slash, so it may itself contain slashes.
	 */
	private static String[] splitAccountInfo(String strInfo) {
		// With "u1/a/b/7", first is 2 and last is 4, giving "u1", "a/b" and "7".
		int s32First = strInfo.indexOf('/');
		int s32Last = strInfo.lastIndexOf('/');
		return new String[] { strInfo.substring(0, s32First),
				strInfo.substring(s32First + 1, s32Last), strInfo.substring(s32Last + 1) };
	}

	/**
	 * The password of an entry, for the login screens: everything between the first and the last
	 * slash, or after the only slash there is.
	 */
	public static String getAccountPassword(String strInfo) {
		// With "u1/pw", first and last are both 2, so the end falls back to the length and the
		// result is "pw"; with "u1/a/b/7" it is "a/b".
		int s32First = strInfo.indexOf('/');
		int s32Last = strInfo.lastIndexOf('/');
		return strInfo.substring(s32First + 1, s32Last > s32First ? s32Last : strInfo.length());
	}

	/**
	 * 删除账号对话框
	 * 
	 * @param s32Position 要删除账号列表中项的位置
	 */
	private void showDeleteAccountDialog(final int s32Position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MaAccountManagerActivity.this);
		builder.setTitle(R.string.all_tips);
	    builder.setMessage(R.string.account_del_account);
	    builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The string is looked up by position and removed from the set before the list
                // entry is removed.
                m_setAccountInfos.remove(m_listAccountInfos.get(s32Position));
				m_listAccountInfos.remove(s32Position);
				m_accountsAdapter.notifyDataSetChanged();
				
				SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
	    		// After a delete, the entry now at the top becomes the current login; with none
	    		// left, account and password are cleared and the custom id is set to 11.
	    		if (m_listAccountInfos.size() > 0) {
					String[] astrFirst = splitAccountInfo(m_listAccountInfos.get(0));
					SharedPreferencesUtil.saveAccount(astrFirst[0]);
		    		SharedPreferencesUtil.savePassword(astrFirst[1]);
		    		SharedPreferencesUtil.saveLoginCustomId(Integer.parseInt(astrFirst[2]));
				} else {
					SharedPreferencesUtil.saveAccount("");
		    		SharedPreferencesUtil.savePassword("");
		    		SharedPreferencesUtil.saveLoginCustomId(11);
				}
	        }  
	    });  
	    builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	        	dialog.dismiss();
	        }
	    });  
	    
	    builder.create().show();
	}
	
	
	/**
	 * 账户列表适配器 
	 * 
	 */
	class AccountsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return m_listAccountInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listAccountInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift after a delete or an insert at the top.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, without reusing convertView, and shows only the
			// text before the first slash.
			View view = View.inflate(MaAccountManagerActivity.this, R.layout.item_account_add_account, null);
			((TextView) view.findViewById(R.id.tv_account)).setText(m_listAccountInfos.get(position).split("/")[0]);
			return view;
		}		
    }
	
	
	/**
	 * 按钮响应函数
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_left:
				finish();
				break;

			case R.id.iv_more:
				showAddAccountDialog(-1);
				break;
			}
		}
	};
}
