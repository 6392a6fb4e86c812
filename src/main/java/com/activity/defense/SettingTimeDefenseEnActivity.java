/*
 * Loads a device's arm-timer list over the network in pages, shows each entry as a two-column row,
 * and lets the user edit one entry before sending it back. onCreate registers m_handler with
 * NetManage and asks for the GetArmTimer list from offset 0. Replies come back through
 * handleMessage, which passes list pages to processGetDefenseTime and answers to a save to a
 * toast. processGetDefenseTime appends rows and keeps asking for the next page until Total entries
 * have arrived. Tapping a row starts a dialog chain that ends in setReqSimple or setReqNewSimple,
 * chosen by m_bIsNew, while m_bIsSaving holds back a second save until the reply to the first
 * arrives.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SettingTimeDefenseEnActivity extends MaBaseActivity
{
    /**
     * Wraps m_listStructXmlParam itself, so rows added to or edited in that list appear after
     * notifyDataSetChanged.
     */
    private AdapterXmlParam m_simpleTextAdapter;
    /**
     * Request parameters for the list query, reused for each page and cleared before the later
     * pages.
     */
    private HashMap< String, String > m_hmEditLabel;
    private ListView m_lvSettingTimeDefense;
    /**
     * One row per timer entry; a row's index is what is sent as "Pos" when that entry is saved.
     */
    private List< StructXmlParam > m_listStructXmlParam;
    private String m_strDevId;
    /**
     * Collects the label data of every page received; total and offset are overwritten by each new
     * page.
     */
    private StructMuxList m_stMuxList;

    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;
    /**
     * Action picked in the type dialog, one of the CMD_ values 0 to 3.
     */
    private int m_s32SelectType;
    /**
     * Index of the row last tapped, shared by the dialogs and both request builders, so a save
     * always targets that row.
     */
    private int m_s32SelectPosition;
    /**
     * Set once a list reply contains an IsNew node and never cleared; it selects the time format
     * with seconds and the start-then-type dialog chain.
     */
    private boolean m_bIsNew;
    /**
     * Set when a save is sent and cleared by the SetArmTimer reply; while it is set, edits still
     * change the row but no request goes out.
     */
    private boolean m_bIsSaving;
    /**
     * Field order for the old-format save, read from a resource array.
     */
    private String[] m_arraySendLabel;
    /**
     * These values match the device's Type field and map to labels in getXmlType.
     */
    private final int CMD_STOP = 0;
    private final int CMD_DISARM = 1;
    private final int CMD_STAY = 2;
    private final int CMD_ARM = 3;
    private Dialog m_dialogWin;
    /**
     * Also used to route replies: a reply whose last label equals this goes to
     * processGetDefenseTime.
     */
    private String GET_NAME = "GetArmTimer";
    private String m_strSecondLabel = "Client";
    /**
     * A reply whose last label equals this answers a save and clears m_bIsSaving.
     */
    private String m_strThirdLabelSet = "SetArmTimer";

    private WheelUtil m_wheelUtil;

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage( Message p_msg )
        {
            switch ( p_msg.what )
            {
            // Messages of this kind carry a StructDocument whose last label names the request
            // being answered.
            case 4660:
                StructDocument stDoc = (StructDocument)p_msg.obj;
                Document doc = stDoc.getDocument();
                String[] arrayLabels = stDoc.getArrayLabels();
                String strLastLabel = arrayLabels[arrayLabels .length - 1];
                // Stops the loading animation for every reply; when a further page is requested,
                // processGetDefenseTime starts it again.
                changeState( 2 );

                if ( strLastLabel.equals( GET_NAME ) )
                {
                    processGetDefenseTime( doc );
                }
                else if ( strLastLabel.equals( m_strThirdLabelSet ) )
                {
                    m_bIsSaving = false;
                    XmlDevice.showXmlResultToastTips( doc, arrayLabels );
                }
                break;
            default:
                return false;
            }
            return false;
        }
    } );

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_module_list_para );
        setTitle( R.string.time_defensing );
        setBackButton();
        // Registered before the first request is sent, so the reply to it can reach m_handler.
        NetManage.getSingleton().registerHandler( m_handler );
        m_ivLoading = (ImageView)findViewById( R.id.iv_more );
        // Clears the image so only the animated background drawable is visible.
        m_ivLoading.setImageResource( android.R.color.transparent );
        m_ivLoading.setBackgroundResource( R.drawable.loading_anim );
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();

        m_strDevId = getIntent().getStringExtra( "IT_DEV_ID" );

        m_hmEditLabel = new HashMap< String, String >();
        m_lvSettingTimeDefense = (ListView)findViewById( R.id.lv_setting_system );
        m_listStructXmlParam = new ArrayList< StructXmlParam >();
        m_arraySendLabel = getResources().getStringArray( R.array.SetDefenseLabelEvs );

        m_stMuxList = new StructMuxList();
        m_simpleTextAdapter = new AdapterXmlParam( this, m_listStructXmlParam );
        m_lvSettingTimeDefense.setAdapter( m_simpleTextAdapter );
        m_lvSettingTimeDefense.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView< ? > p_adapter, View p_view, int p_position,
                    long p_id )
            {
                m_s32SelectPosition = p_position;
                showTimeDialog( m_listStructXmlParam.get( p_position ).getTitle(),1 );
            }
        } );

        // First page: offset 0 and all weekdays, with field order given explicitly; later pages
        // send only Offset through setSimplePara.
        m_hmEditLabel.put( "Week", "TYP,ALL|0" );
        m_hmEditLabel.put( "Offset", XmlDevice.setS32Value( 0 ) );
        byte[] data = XmlDevice.setSimpleParaOrderly( m_strDevId, m_strSecondLabel, GET_NAME,
                m_hmEditLabel, new String[] { "Offset", "Week", "AreaNo", "Ln", "Total" } );
        NetManage.getSingleton().reqTap( data, 41222 );
        changeState( 1 );
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler( m_handler );
        super.onResume();
    }

    /**
     * Returns true only when the GetArmTimer reply holds an IsNew node, whatever its value; an
     * XPath error counts as false.
     */
    private boolean getIsNewLabel( Document p_doc )
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        try
        {
            Node nIsNew = (Node)xpath.evaluate( "/Root/Client/GetArmTimer/IsNew",
                    p_doc, XPathConstants.NODE );
            if ( nIsNew != null )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch ( XPathExpressionException e )
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns one reply page into rows and requests the next page if needed. If parsing gives null,
     * the page is dropped and no further page is asked for.
     */
    private void processGetDefenseTime( Document p_doc )
    {
        StructMuxList stMuxList = XmlDevice.parseListDataFourLabel( p_doc, m_strSecondLabel,
                GET_NAME );
        if ( stMuxList == null )
        {
            return;
        }

        boolean bIsNew = getIsNewLabel( p_doc );
        int i = 0;

        // New format: the first column is DefStart and the second the action label from Type. When
        // both keys are present, the row's label ends as "Type", because it is set last.
        if ( bIsNew )
        {
            m_bIsNew = true;
            for ( i = 0; i < stMuxList.getLabelData().size(); i++ )
            {
                HashMap< String, String > hmValues = stMuxList.getLabelData().get( i );
                StructXmlParam structXmlParam = new StructXmlParam();
                structXmlParam.setType( StructXmlParam.TYPE_PAIR_TEXT );
                structXmlParam.setTitle( getString( R.string.all_set_time ) );
                if ( hmValues.containsKey( "DefStart" ) )
                {
                    if ( hmValues.get( "DefStart" ) != null )
                    {
                        structXmlParam.setContent( hmValues.get( "DefStart" ) );
                        structXmlParam.setLabel( "DefStart" );
                    }
                }
                structXmlParam.setTitle2( getString( R.string.all_status_tip ) );
                if ( hmValues.containsKey( "Type" ) )
                {
                    if ( hmValues.get( "Type" ) != null )
                    {
                        // Type is read as a number and turned into a label; values outside 0 to 3
                        // show as the stop label.
                        structXmlParam.setContent2( getXmlType( XmlDevice.getS32Value( hmValues
                                .get( "Type" ) ) ) );
                        structXmlParam.setLabel( "Type" );
                    }
                }

                m_listStructXmlParam.add( structXmlParam );
            }
        }
        else
        {
            // Old format: the first column is DefStart and the second DefEnd, each copied as
            // received.
            for ( i = 0; i < stMuxList.getLabelData().size(); i++ )
            {

                HashMap< String, String > hmValues = stMuxList.getLabelData().get( i );
                StructXmlParam structXmlParam = new StructXmlParam();
                structXmlParam.setType( StructXmlParam.TYPE_PAIR_TEXT );
                structXmlParam.setTitle( getString( R.string.time_defense ) );
                if ( hmValues.containsKey( "DefStart" ) )
                {
                    if ( hmValues.get( "DefStart" ) != null )
                    {
                        structXmlParam.setContent( hmValues.get( "DefStart" ) );
                        structXmlParam.setLabel( "DefStart" );
                    }
                }
                structXmlParam.setTitle2( getString( R.string.time_undefense ) );
                if ( hmValues.containsKey( "DefEnd" ) )
                {
                    if ( hmValues.get( "DefEnd" ) != null )
                    {
                        structXmlParam.setContent2( hmValues.get( "DefEnd" ) );
                        structXmlParam.setLabel( "DefEnd" );
                    }
                }
                m_listStructXmlParam.add( structXmlParam );
            }
        }

        m_stMuxList.getLabelData().addAll( stMuxList.getLabelData() );
        m_stMuxList.setTotal( stMuxList.getTotal() );
        m_stMuxList.setOffset( stMuxList.getOffset() );
        // Next offset is this page's offset plus its row count; for example, offset 0 with 10 rows
        // and Total 16 asks for offset 10, and that page of 6 rows reaches 16, which ends paging.
        int s32Offset = stMuxList.getLabelData().size() + stMuxList.getOffset();
        if ( s32Offset < stMuxList.getTotal() )
        {
            m_hmEditLabel.clear();
            m_hmEditLabel.put( "Offset", XmlDevice.setS32Value( s32Offset ) );
            byte[] data = XmlDevice.setSimplePara( m_strDevId, m_strSecondLabel, GET_NAME,
                    m_hmEditLabel );
            NetManage.getSingleton().reqTap( data, 41222 );
            changeState( 1 );
        }
        else
        {
            // The adapter is refreshed only after the last page, so rows from every page appear
            // together.
            m_simpleTextAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a CMD_ value to its label, with unknown values falling back to the stop label, and
     * wraps the result with XmlDevice.setStrValue before it is shown in the row's second column.
     */
    private String getXmlType( int type )
    {
        String strType = "";
        switch ( type )
        {
        case CMD_STOP:
            strType = getString( R.string.all_stop );
            break;
        case CMD_DISARM:
            strType = getString( R.string.all_system_disarm );
            break;
        case CMD_STAY:
            strType = getString( R.string.all_system_stay );
            break;
        case CMD_ARM:
            strType = getString( R.string.all_system_arm );
            break;
        default:
            strType = getString( R.string.all_stop );
            break;
        }
        return XmlDevice.setStrValue( strType );
    }

    /**
     * With type 1 the row's first column is edited and with type 2 the second. The wheels always
     * start from the first column's time, taken after the '|' and split on ':'. For example,
     * "HMA,5|07:05" and "HMA,8|07:05:00" both give 7 and 5, so content without a '|' followed by
     * "HH:MM" cannot be opened.
     */
    private void showTimeDialog( String strTitle, final int type )
    {
        View view = getLayoutInflater().inflate( R.layout.dialog_hour_minute, null );
        ( (TextView) view.findViewById( R.id.tv_channel ) ).setText( strTitle );
        m_wheelUtil = new WheelUtil( view );
        String str = m_listStructXmlParam.get( m_s32SelectPosition ).getContent().split( "\\|" )[1];
        String[] strtemp = str.split( "\\:" );
        int hour = Integer.parseInt( strtemp[0] );
        int mins = Integer.parseInt( strtemp[1] );
        m_wheelUtil.setCurrentHour( hour );
        m_wheelUtil.setCurrentMinute( mins );
        m_wheelUtil.initHourMinute();
        ( (Button) view.findViewById( R.id.btn_ok ) ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View p_view )
            {
                // Dismissed before the next dialog is built, because showTimeDialog replaces
                // m_dialogWin.
                m_dialogWin.dismiss();
                int hours = m_wheelUtil.gethours();
                int mins = m_wheelUtil.getmins();
                String str = "";
                // The new format carries seconds: 7 h 5 min gives "HMA,8|07:05:00", the old one
                // "HMA,5|07:05".
                if ( m_bIsNew )
                {
                    str = String.format( "HMA,8|%02d:%02d:00", hours, mins );
                }
                else
                {
                    str = String.format( "HMA,5|%02d:%02d", hours, mins );
                }
                // Chains: the old format goes from start time to end time and then saves, while
                // the new format goes from start time to the type dialog, which saves.
                if ( type == 1 )
                {
                    // The list is not refreshed here; the next step in the chain refreshes it.
                    m_listStructXmlParam.get( m_s32SelectPosition ).setContent( str );

                    if ( m_bIsNew )
                    {
                        showTypeDialog();
                    }
                    else
                    {
                        showTimeDialog(
                                m_listStructXmlParam.get( m_s32SelectPosition ).getTitle2(), 2 );
                    }
                }
                else if (type == 2)
                {
                	m_listStructXmlParam.get( m_s32SelectPosition ).setContent2( str );
                    m_simpleTextAdapter.notifyDataSetChanged();
                    if (!m_bIsSaving)
                    {
                        setReqSimple( "BOL|T" );
                    }
                }
            }
        } );
        ( (Button) view.findViewById( R.id.btn_no ) ).setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                m_dialogWin.dismiss();
            }
        } );
        // A new dialog is made on each call; m_dialogWin always refers to the latest one, which
        // the buttons dismiss.
        m_dialogWin = new Dialog( this, R.style.myDialogTheme );
        m_dialogWin.setContentView( view );
        m_dialogWin.show();
    }

    /**
     * Resets the choice to stop on each opening, so a choice from an earlier dialog is not reused.
     */
    private void showTypeDialog()
    {
        m_s32SelectType = CMD_STOP;
        String[] arrayTypeNames = new String[] { getString( R.string.all_stop ),
                getString( R.string.all_system_disarm ), getString( R.string.all_system_stay ),
                getString( R.string.all_system_arm ) };
        new AlertDialog.Builder( this )
                .setTitle( R.string.alarm_info_alarm_type )
                .setSingleChoiceItems( arrayTypeNames, 0, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface p_dialog, int p_which )
                    {
                        // Updated only on a tap. Confirming without tapping uses the first
                        // item, which is shown checked.
                        m_s32SelectType = p_which;
                    }
                } )
                .setPositiveButton( R.string.all_sure, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface p_dialog, int p_which )
                    {
                        m_listStructXmlParam.get( m_s32SelectPosition ).setContent2(
                                getXmlType( m_s32SelectType ) );
                        m_simpleTextAdapter.notifyDataSetChanged();
                        // The row changes locally in any case; a request is sent only when no
                        // earlier save is awaiting its reply.
                        if (!m_bIsSaving)
                        {
                        	p_dialog.cancel();
                            setReqNewSimple( m_s32SelectType );
                        }
                    }
                } )
                .setNegativeButton( R.string.all_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface p_dialog, int p_which )
                    {
                        p_dialog.cancel();
                    }
                } ).show();
    }

    /**
     * Old-format save of the selected row: its position, both times and all weekdays. En is added
     * only for the two strings checked here and left out otherwise, and fields are ordered by
     * m_arraySendLabel.
     */
    protected void setReqSimple( String p_strLabel )
    {
        HashMap< String, String > hmEditPara = new HashMap< String, String >();

        hmEditPara.put( "Pos", XmlDevice.setS32Value( m_s32SelectPosition ) );
        hmEditPara.put( "DefStart", m_listStructXmlParam.get( m_s32SelectPosition ).getContent() );
        hmEditPara.put( "DefEnd", m_listStructXmlParam.get( m_s32SelectPosition ).getContent2() );
        hmEditPara.put( "Week", "TYP,ALL|0" );

        if ( p_strLabel.equals( "BOL|T" ) )
        {
            hmEditPara.put( "En", "BOL|T" );
        }
        else if ( p_strLabel.equals( "BOL|F" ) )
        {
            hmEditPara.put( "En", "BOL|F" );
        }

        byte[] data = XmlDevice.setSimpleParaOrderly( m_strDevId, m_strSecondLabel,
                m_strThirdLabelSet, hmEditPara, m_arraySendLabel );
        NetManage.getSingleton().reqTap( data, 41222 );
        changeState( 1 );
        m_bIsSaving = true;
    }

    /**
     * New-format save: the end time is fixed to midnight with seconds, IsNew and En are always
     * true, and Type carries the chosen action.
     */
    protected void setReqNewSimple( int p_s32Type )
    {
        HashMap< String, String > hmEditPara = new HashMap< String, String >();

        hmEditPara.put( "Pos", XmlDevice.setS32Value( m_s32SelectPosition ) );
        hmEditPara.put( "DefStart", m_listStructXmlParam.get( m_s32SelectPosition ).getContent() );
        hmEditPara.put( "DefEnd", "HMA,8|00:00:00" );
        hmEditPara.put( "Type", XmlDevice.setS32Value( p_s32Type ) );
        hmEditPara.put( "Week", "TYP,ALL|0" );
        hmEditPara.put( "IsNew", "BOL|T" );
        hmEditPara.put( "En", "BOL|T" );

        byte[] data = XmlDevice.setSimpleParaOrderly(
                m_strDevId,
                m_strSecondLabel,
                m_strThirdLabelSet,
                hmEditPara,
                new String[] { "Pos", "Week", "IsNew", "DefStart", "DefEnd", "Type", "AreaNo",
                        "En" } );
        NetManage.getSingleton().reqTap( data, 41222 );
        changeState( 1 );
        m_bIsSaving = true;
    }

    /**
     * State 1 shows and starts the loading animation, state 2 stops and hides it, and other values
     * do nothing.
     */
    private void changeState( int p_s32State )
    {
        switch ( p_s32State )
        {
        case 1:
            m_ivLoading.setVisibility( View.VISIBLE );
            m_loadAnim.start();
            break;
        case 2:
            m_loadAnim.stop();
            m_ivLoading.setVisibility( View.INVISIBLE );
            break;
        default:
            break;
        }
    };
}
