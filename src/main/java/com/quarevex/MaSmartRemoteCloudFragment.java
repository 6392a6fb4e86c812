/*
 * Inflates the remote learning layout and stores a device id and a sub-device id passed in through
 * setters. The click listener reads the view id but has no cases, so clicks on it do nothing.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdspyalarmv2.R;

/**
 * 遥控器远程学习 设置
 */
public class MaSmartRemoteCloudFragment extends MaBaseFragment
{

	/**
	 * Set only through setDevId and setSubDevId, which just store the value, so they can be called
	 * before the view is created.
	 */
	private String		m_strDevId;
	private String		m_strSubDevId;

	
	public MaSmartRemoteCloudFragment()
	{

	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return inflater.inflate( R.layout.fragment_ma_smart_remote_learn, container, false );
	}

	// 按钮点击监听
	View.OnClickListener m_onClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			int viewId = v.getId();
			switch ( viewId )
			{

			}
		}
	};

	/**
	 * 设置设备Id
	 * @param strDevId
	 */
	public void setDevId( String strDevId )
	{
		m_strDevId = strDevId;
	}

	/**
	 * 设置子设备Id
	 * @param strSubDevId
	 */
	public void setSubDevId( String strSubDevId )
	{
		m_strSubDevId = strSubDevId;
	}
}
