/*
 * Shows eight recording slots, numbered 0 to 7. Tapping a slot opens a settings dialog whose items
 * start recording, playback or download for that slot, each in another activity given the slot
 * index and device id. After a recording returns RESULT_OK, the user is offered an upload, and
 * declining that offers playback. The UploadRecordUtil singleton is set up in onCreate and closed
 * in onDestroy, and m_s32SelectIndex carries the chosen slot from the settings dialog to every
 * later step.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;
import com.util.UploadRecordUtil;

public class SettingUploadRecordingActivity extends MaBaseActivity
{
    private AlertDialog m_dialogSettings;
    private String m_strDevId;
    /**
     * Only this request code leads to a follow-up; play uses 101, while upload and download both
     * use 102.
     */
    private final int REQUEST_CODE_RECORDING = 100;
    private final int REQUEST_CODE_PLAY = 101;
    private final int REQUEST_CODE_UPLOAD = REQUEST_CODE_PLAY + 1;
    /**
     * Slot chosen when the settings dialog opened; it is read again by the upload dialog after the
     * recording returns.
     */
    private int m_s32SelectIndex;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_setting_upload_record );
        setBackButton();
        setTitle( R.string.setting_recording_upload );

        m_strDevId = getIntent().getStringExtra( "IT_DEV_ID" );

        // All eight slot images share one listener, which maps each view id to a slot index.
        ViewUtil.setViewListener( this, R.id.iv_recording_0, m_onClickListener );
        ViewUtil.setViewListener( this, R.id.iv_recording_1, m_onClickListener );
        ViewUtil.setViewListener( this, R.id.iv_recording_2, m_onClickListener );
        ViewUtil.setViewListener( this, R.id.iv_recording_3, m_onClickListener );
        ViewUtil.setViewListener( this, R.id.iv_recording_4, m_onClickListener );
        ViewUtil.setViewListener( this, R.id.iv_recording_5, m_onClickListener );
        ViewUtil.setViewListener( this, R.id.iv_recording_6, m_onClickListener );
        ViewUtil.setViewListener( this, R.id.iv_recording_7, m_onClickListener );

        // Paired with close() in onDestroy, so the utility stays open for this screen's lifetime.
        UploadRecordUtil.getSingleton().init();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Cancelled or failed results are ignored for every request code.
        if ( resultCode != RESULT_OK )
        {
            return;
        }
        if ( requestCode == REQUEST_CODE_RECORDING )
        {
            showUploadDialog();
        }
    }

    @Override
    protected void onDestroy()
    {
        UploadRecordUtil.getSingleton().close();
        super.onDestroy();
    }

    /**
     * The four dialog items use the same listener as the slot images. m_dialogSettings keeps the
     * latest dialog so that listener can dismiss it, and the view is set with zero padding.
     */
    private void showSettingsDialog( int p_s32Index )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        View view = View.inflate( this, R.layout.dialog_upload_recording_settings, null );
        ViewUtil.setViewListener( view, R.id.tv_recording, m_onClickListener );
        ViewUtil.setViewListener( view, R.id.tv_play, m_onClickListener );
        ViewUtil.setViewListener( view, R.id.tv_download_from_device, m_onClickListener );
        ViewUtil.setViewListener( view, R.id.tv_settings_cancel, m_onClickListener );
        m_s32SelectIndex = p_s32Index;
        m_dialogSettings = builder.create();
        m_dialogSettings.setView( view, 0, 0, 0, 0 );
        m_dialogSettings.show();
    }

    /**
     * Confirming opens the upload activity for the selected slot, while cancelling leads on to the
     * play dialog.
     */
    private void showUploadDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( SettingUploadRecordingActivity.this );
        builder.setMessage( R.string.dialog_upload_recording );
        builder.setTitle( R.string.all_tips );
        builder.setPositiveButton( R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                Intent intent = new Intent( SettingUploadRecordingActivity.this,
                        MaDeviceRecordUploadActivity.class );
                intent.putExtra( "IT_DATA_KEY", m_s32SelectIndex );
                intent.putExtra( "IT_DEV_ID", m_strDevId );
                startActivityForResult( intent, REQUEST_CODE_UPLOAD );
                dialog.dismiss();
            }
        } );
        builder.setNegativeButton( R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                showPlayDialog();
                dialog.dismiss();
            }
        } );
        builder.create().show();
    }

    private void showPlayDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( SettingUploadRecordingActivity.this );
        builder.setMessage( R.string.dialog_play_recording );
        builder.setTitle( R.string.all_tips );
        builder.setPositiveButton( R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                Intent intent = new Intent( SettingUploadRecordingActivity.this,
                        MaDeviceRecordPlayActivity.class );
                // Passes the fixed value 8 instead of the selected slot, and no device id, unlike
                // the tv_play item.
                intent.putExtra( "IT_DATA_KEY", 8 );
                startActivityForResult( intent, REQUEST_CODE_PLAY );
                dialog.dismiss();
            }
        } );
        builder.setNegativeButton( R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                dialog.dismiss();
            }
        } );
        builder.create().show();
    }

    /**
     * Handles both the activity's slot images and the settings dialog's items. The dialog cases
     * rely on m_dialogSettings, which showSettingsDialog sets before those views exist.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            switch ( v.getId() )
            {
            case R.id.iv_recording_0:
                showSettingsDialog( 0 );
                break;
            case R.id.iv_recording_1:
                showSettingsDialog( 1 );
                break;
            case R.id.iv_recording_2:
                showSettingsDialog( 2 );
                break;
            case R.id.iv_recording_3:
                showSettingsDialog( 3 );
                break;
            case R.id.iv_recording_4:
                showSettingsDialog( 4 );
                break;
            case R.id.iv_recording_5:
                showSettingsDialog( 5 );
                break;
            case R.id.iv_recording_6:
                showSettingsDialog( 6 );
                break;
            case R.id.iv_recording_7:
                showSettingsDialog( 7 );
                break;
            case R.id.tv_settings_cancel:
                m_dialogSettings.dismiss();
                break;
            case R.id.tv_play:
                m_dialogSettings.dismiss();
                // The intent is declared in this case and reassigned by the later cases, as they
                // share the switch's scope.
                Intent intent = new Intent( SettingUploadRecordingActivity.this,
                        MaDeviceRecordPlayActivity.class );
                intent.putExtra( "IT_DATA_KEY", m_s32SelectIndex );
                intent.putExtra( "IT_DEV_ID", m_strDevId );
                startActivityForResult( intent, REQUEST_CODE_PLAY );
                break;
            case R.id.tv_recording:
                m_dialogSettings.dismiss();
                intent = new Intent( SettingUploadRecordingActivity.this,
                        MaDeviceRecordingActivity.class );
                intent.putExtra( "IT_DATA_KEY", m_s32SelectIndex );
                intent.putExtra( "IT_DEV_ID", m_strDevId );
                startActivityForResult( intent, REQUEST_CODE_RECORDING );
                break;
            case R.id.tv_download_from_device:
                m_dialogSettings.dismiss();
                intent = new Intent( SettingUploadRecordingActivity.this,
                        MaDeviceRecordDownloadActivity.class );
                intent.putExtra( "IT_DATA_KEY", m_s32SelectIndex );
                intent.putExtra( "IT_DEV_ID", m_strDevId );
                // Download shares the upload request code, so its result never opens the upload
                // dialog.
                startActivityForResult( intent, REQUEST_CODE_UPLOAD );
                m_dialogSettings.dismiss();
                break;
            }
        }
    };
}
