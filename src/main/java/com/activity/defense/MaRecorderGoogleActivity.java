/*
 * Runs a one-key alarm screen that pins the user's position on a Google map, can record a short
 * clip from camera 0 and the microphone, sends the alarm through NetManage and, when a clip
 * exists, uploads it before closing. Permissions come first: only after PermissionHelper reports
 * success are the map, location client, views, AudioRecord, alarm id and camera surface set up.
 * Preview frames and microphone PCM both feed one RecordCore handle while m_bIsRecording is true,
 * and a countdown thread ends the clip after about ten seconds. Other threads reach the views only
 * by posting codes to m_handlerUi, while the alarm reply arrives on m_handler and chooses between
 * uploading and finishing at once.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MaApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seldeto.api.RecordCore;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTransAlarmVideo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUuidFactory;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.util.WeatherUtil;
import com.view.UpLoadVideoFile;
import com.view.YuvDraw;
import com.view.YuvSurface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Acts as its own surface, camera, map, location and permission callback, so all of these share
 * the fields below; apart from the audio and countdown threads, the uploader and the address
 * lookup, this work runs on the main thread.
 */
public class MaRecorderGoogleActivity extends MaBaseFragmentActivity implements SurfaceHolder.Callback, Camera.PictureCallback, Camera.PreviewCallback,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener, PermissionInterface {

    private LinearLayout m_llLocation;
    private TextView m_tvCoordinate, m_tvAddress,
            m_tvUpload, m_tvExplain, m_tvTime;
    private ProgressBar m_pbUpload;
    private SurfaceView m_surfaceView;
    private Camera m_camera;
    private ImageView m_ivStart;
    private Button m_btnLocation, m_btnRecord, m_btnUpload, m_btnRight;
    private YuvSurface m_yuvSurface;

    /**
     * Microphone source built in createAudioRecord; it stays null when permissions are refused,
     * and then startRecording does nothing.
     */
    private AudioRecord m_audioRecord;
    /**
     * 320 bytes of 16-bit mono PCM is 160 samples, which at the 8000 Hz rate set in
     * createAudioRecord is 20 ms of sound per read.
     */
    private final int BUFSIZE = 320;//PCM每次读入的长度
    /**
     * RecordCore handle for the clip being written; opened in startRecord, closed and reset to 0
     * in stopRecord.
     */
    private long m_s64Handle;
    /**
     * m_bIsRecord turns true at the first startRecord and nothing here clears it, so it tells the
     * alarm reply that a clip file exists. m_bIsRecording is true from startRecord to stopRecord
     * and gates both the audio thread and frame processing.
     */
    private volatile boolean m_bIsRecord, m_bIsRecording, m_bIsPreviewRunning;
    /**
     * m_s32Second is the countdown shown on screen; m_s32PerVideo holds the latest upload
     * percentage for CMD_UPDATE_RECORD.
     */
    private int m_s32Second, m_s32PerVideo;
    /**
     * Bumped by every startRecording; a countdown thread keeps going only while its own copy still
     * matches, so an older countdown can neither tick nor stop a newer clip.
     */
    private volatile int m_s32RecordSeq;
    /**
     * Message codes handled by m_handlerUi on the main thread.
     */
    private final int CMD_STOP = 2;
    private final int CMD_RECORD = 3;
    private final int CMD_UPLOAD_VIDEO_START = 4;
    private final int CMD_UPLOAD_VIDEO_SUCCESS = 5;
    private final int CMD_UPLOAD_VIDEO_FAIL = 6;
    private final int CMD_UPDATE_TIME = 7;
    private final int CMD_UPDATE_RECORD = 8;
    private final int CMD_ONE_KEY_ALARM = 9;
    /**
     * Set to the current time in milliseconds once permissions are granted and names both the .264
     * clip and the .jpg, so a second clip in the same screen writes over the first.
     */
    private String m_strAlarmId;
    private TextView m_tvBack;
    private String m_strPath;
    /**
     * Preview frames arrive as VIDEO_WIDTH × VIDEO_HEIGHT and are cropped and rotated to
     * SAVE_WIDTH × SAVE_HEIGHT for recording and display.
     */
    private int VIDEO_WIDTH, VIDEO_HEIGHT, SAVE_WIDTH, SAVE_HEIGHT;

    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private PermissionHelper m_permissionHelper;
    private GoogleMap m_mapGoogle;
    private GoogleApiClient m_googleApiClient;
    /**
     * Null until the first location fix or map tap; sent with the alarm and used for the marker
     * and the address lookup.
     */
    private LatLng m_lastLatLng;
    /**
     * Last address from the lookup; a reply with no matching entry leaves it as it was.
     */
    private String m_strLastLocate;

    {
        VIDEO_WIDTH = 320;
        VIDEO_HEIGHT = 240;

        SAVE_WIDTH = 240;
        SAVE_HEIGHT = 180;
    }

    /**
     * Setup of views, map and camera waits for the permission result; here m_handler is only
     * registered with NetManage, which is where the alarm reply is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_recorder_google);

        NetManage.getSingleton().registerHandler(m_handler);

        m_permissionHelper = new PermissionHelper(this, this);
        m_permissionHelper.requestPermissions();
    }

    /**
     * Binds views and listeners; the start button stays unclickable until showRecordUI, and the
     * loading animation comes from the image's background so changeState can run it. Runs on
     * permission success and failure alike, so the alarm button works without camera or map.
     */
    private void initView() {
        m_yuvSurface = (YuvSurface) findViewById(R.id.ys_video);

        m_pbUpload = (ProgressBar) findViewById(R.id.pb_upload);

        m_llLocation = (LinearLayout) findViewById(R.id.ll_location);
        m_tvCoordinate = (TextView) findViewById(R.id.tv_coordinate);
        m_tvAddress = (TextView) findViewById(R.id.tv_address);
        m_tvUpload = (TextView) findViewById(R.id.tv_upload);
        m_tvExplain = (TextView) findViewById(R.id.tv_explain);
        m_tvTime = (TextView) findViewById(R.id.tv_time);

        m_surfaceView = (SurfaceView) findViewById(R.id.sf_camera);

        m_ivStart = (ImageView) ViewUtil.setViewListener(this, R.id.iv_start, m_onClickListener);

        m_btnLocation = ButtonUtil.setButtonListener(this, R.id.btn_location, m_onClickListener);
        m_btnRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnUpload = ButtonUtil.setButtonListener(this, R.id.btn_upload, m_onClickListener);
        m_btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);

        m_btnRight.setText(R.string.all_cancel);

        m_tvExplain.setText(R.string.recorder_start_recording);

        m_ivStart.setClickable(false);

        m_tvBack = (TextView) ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
    }

    /**
     * Tapping the map replaces m_lastLatLng with the tapped point, letting the user move the alarm
     * position by hand; later fixes do not undo this because onLocationChanged only fills an empty
     * position.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        m_mapGoogle = googleMap;
        if (null != m_mapGoogle) {
            m_mapGoogle.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    m_lastLatLng = latLng;
                    locateData();
                }
            });
        }
    }

    /**
     * Requests the map asynchronously and builds the location client without connecting it;
     * onResume connects it, and onConnected then locates if no position is set yet.
     */
    private void initMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_google)).getMapAsync(this);

        m_googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Only registers the surface callbacks; the camera is opened in surfaceCreated and configured
     * in surfaceChanged.
     */
    private void initCamera() {
        SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Disconnects the location client while hidden; onResume connects it again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (null != m_googleApiClient && m_googleApiClient.isConnected()) {
            m_googleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending UI messages are dropped first so a queued CMD_STOP, CMD_RECORD or finish step
        // cannot run on a destroyed screen; any open clip is then closed before the AudioRecord is
        // released.
        m_handlerUi.removeCallbacksAndMessages(null);
        if (m_bIsRecording) {
            stopRecord();
        }
        if (null != m_audioRecord) {
            m_audioRecord.release();
        }
        super.onDestroy();
    }

    /**
     * The location client is connected only here, so it stays down until an onResume that follows
     * initMap.
     */
    @Override
    protected void onResume() {
        super.onResume();

        NetManage.getSingleton().registerHandler(m_handler);

        if (null != m_googleApiClient) {
            m_googleApiClient.connect();
        }
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_location:
                    locate();
                    break;
                case R.id.btn_record:
                    showRecordUI();
                    break;
                // Cancel returns to the location layout; a clip in progress is closed and kept,
                // using the same steps as CMD_STOP.
                case R.id.btn_right:
                    showLocationUI();

                    if (m_bIsRecording) {
                        stopRecord();
                        m_btnRecord.setText(R.string.recorder_video_recording_success);
                        ToastUtil.showTips(R.string.recorder_video_recording_success);
                        stopRecording();
                    }

                    break;
                case R.id.btn_upload:
                    // The reply to this request reaches m_handler, which either uploads the clip
                    // or finishes.
                    sendOneKeyAlarm();//一键报警

                    // These stay disabled until the alarm reply; each success path ends in finish(),
                    // a failed reply enables them again.
                    m_btnUpload.setClickable(false);
                    m_ivStart.setClickable(false);
                    m_btnRecord.setClickable(false);
                    m_btnLocation.setClickable(false);
                    break;
                case R.id.iv_start:
                    // During a clip the same button queues CMD_STOP, so a manual stop follows the
                    // same path as the countdown's end.
                    if (!m_bIsRecording) {
                        startRecording();
                    } else {
                        m_handlerUi.sendEmptyMessage(CMD_STOP);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Widens the location panel and pushes it right by one window width, and swaps back for
     * cancel. The change is relative, so it is balanced by one showLocationUI; two calls in a row
     * shift the panel two widths.
     */
    private void showRecordUI() {
        m_ivStart.setClickable(true);

        ViewGroup.MarginLayoutParams llLocationLayoutParams = (ViewGroup.MarginLayoutParams) m_llLocation.getLayoutParams();
        llLocationLayoutParams.width += ViewUtil.getWindowWidth();
        llLocationLayoutParams.leftMargin += ViewUtil.getWindowWidth();
        m_llLocation.setLayoutParams(llLocationLayoutParams);
        m_tvBack.setVisibility(View.GONE);
        m_btnRight.setVisibility(View.VISIBLE);
    }

    /**
     * Formats with at most scale decimals, rounding away from zero and dropping trailing zeros:
     * with scale 6, 22.1234561 becomes 22.123457 and 22.5 stays 22.5.
     */
    private String round(double value, int scale) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(scale);
        df.setRoundingMode(RoundingMode.UP);
        return df.format(value);
    }

    /**
     * Otherwise posts CMD_RECORD so startRecord runs on the main thread, and starts a countdown
     * thread that sends CMD_UPDATE_TIME once a second and, about 10 s later, CMD_STOP if this clip
     * is still running.
     */
    private void startRecording() {
        if (null == m_audioRecord) {
            return;
        }
        m_handlerUi.sendEmptyMessage(CMD_RECORD);

        m_s32Second = 10;
        final int s32Seq = ++m_s32RecordSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The post-decrement tests the old value, so 10 passes run showing 9 down to 0;
                // stopRecording sets m_s32Second to 0, which ends the loop at its next test.
                while (s32Seq == m_s32RecordSeq && m_s32Second-- > 0) {
                    m_handlerUi.sendEmptyMessage(CMD_UPDATE_TIME);
                    SystemClock.sleep(1000);
                }

                // A stop that already happened, or a newer clip, gets no extra CMD_STOP.
                if (s32Seq == m_s32RecordSeq && m_bIsRecording) {
                    m_handlerUi.sendEmptyMessage(CMD_STOP);
                }
            }
        }).start();
    }

    /**
     * Resets only the countdown and labels; the handle and microphone are closed by stopRecord,
     * which each caller runs first.
     */
    private void stopRecording() {
        m_s32Second = 0;
        m_tvTime.setText("");
        m_tvExplain.setText(R.string.recorder_start_recording);
        m_ivStart.setImageResource(R.drawable.replay_play);
    }

    /**
     * Shows the loading animation and sends the alarm; the account goes as both Account and
     * AlarmId, and longitude and latitude go as empty strings when no position has been found or
     * tapped.
     */
    private void sendOneKeyAlarm() {
        changeState(1);

        HashMap<String, String> map = new HashMap<>();
        map.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
        map.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        map.put("AlarmId", XmlDevice.setStrValue(MaApplication.getAccount()));
        map.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        map.put("Event", XmlDevice.setStrValue("1915"));
        map.put("Longitude", XmlDevice.setStrValue(null == m_lastLatLng ? "" : m_lastLatLng.longitude + ""));
        map.put("Latitude", XmlDevice.setStrValue(null == m_lastLatLng ? "" : m_lastLatLng.latitude + ""));
        map.put("Height", XmlDevice.setS32Value(0));//高度,可以不填

        // Passed to NetManage with code 3746; m_handler matches the reply by message 4660 and the
        // label OneKeyAlarm.
        byte[] send = XmlDevice.setSimplePara("Pat", "OneKeyAlarm", map);
        NetManage.getSingleton().reqTap(send, 3746);
    }

    /**
     * Handles NetManage messages on the main thread; only message 4660 carrying a parsed document
     * is used, and of those only replies whose last label is OneKeyAlarm.
     */
    Handler m_handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument document = (StructDocument) msg.obj;
                    Document doc = document.getDocument();
                    String[] labels = document.getArrayLabels();

                    // The last label names the request being answered, so labels must hold at
                    // least one entry.
                    String label = labels[labels.length - 1];
                    if ("OneKeyAlarm".equals(label)) {
                        // Hides the loading animation whether or not the alarm succeeded.
                        changeState(2);

                        if (XmlDevice.parseReqIsSuccess(doc, labels)) {
                            // With a recorded clip the file at m_strPath is uploaded and the
                            // listener closes the screen when done; without one the alarm alone is
                            // enough and CMD_ONE_KEY_ALARM closes it.
                            if (m_bIsRecord) {
                                HashMap<String, String> map = XmlDevice.parseThird(doc);
                                // Ip and Port give the upload target; DbIp, DbPort and AlarmNumber
                                // travel with the video in the StructTransAlarmVideo.
                                String streamingMediaIp = XmlDevice.getStrValue(map.get("Ip"));
                                int s32StreamingMediaPort = XmlDevice.getS32Value(map.get("Port"));
                                String dbip = XmlDevice.getStrValue(map.get("DbIp"));
                                int dbport = XmlDevice.getS32Value(map.get("DbPort"));
                                String alarmNumber = XmlDevice.getStrValue(map.get("AlarmNumber"));
                                UpLoadVideoFile upload = new UpLoadVideoFile();
                                upload.setOnUpLoadListener(m_onUpLoadListener);
                                StructNetInfo netInfo = new StructNetInfo();
                                netInfo.setDomain(streamingMediaIp);
                                netInfo.setPort(s32StreamingMediaPort);
                                upload.setNetInfo(netInfo);
                                StructTransAlarmVideo transAlarmVideo =new StructTransAlarmVideo();
                                transAlarmVideo.setAccount(MaApplication.getAccount());
                                transAlarmVideo.setAlarmNumber(alarmNumber);
                                transAlarmVideo.setDbIp(dbip);
                                transAlarmVideo.setDbPort(dbport);
                                upload.SetTransAlarmVideo(transAlarmVideo);

                                upload.start(m_strPath);
                            } else {
                                m_handlerUi.sendEmptyMessage(CMD_ONE_KEY_ALARM);
                            }
                        } else {
                            m_btnUpload.setClickable(true);
                            m_btnRecord.setClickable(true);
                            m_btnLocation.setClickable(true);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Callbacks only store the percentage and post codes, so the views are touched on the main
     * thread whichever thread the uploader calls from.
     */
    UpLoadVideoFile.OnUpLoadListener m_onUpLoadListener = new UpLoadVideoFile.OnUpLoadListener() {
        @Override
        public void startUpLoad() {
            m_handlerUi.sendEmptyMessage(CMD_UPLOAD_VIDEO_START);
        }

        @Override
        public void processUpLoad(int s32PerVideo) {
            // Written before the post so CMD_UPDATE_RECORD reads the newest value; several quick
            // calls may show only the last.
            m_s32PerVideo = s32PerVideo;
            m_handlerUi.sendEmptyMessage(CMD_UPDATE_RECORD);
        }

        @Override
        public void endUpLoad() {
            m_handlerUi.sendEmptyMessage(CMD_UPLOAD_VIDEO_SUCCESS);
        }
    };

    /**
     * Stops the microphone, then clears m_bIsRecording and closes the handle inside the lock the
     * audio thread holds while enqueuing, so no PCM reaches a closed handle. Frames need no lock
     * because preview callbacks and every caller here run on the main thread.
     */
    protected void stopRecord() {
        m_audioRecord.stop();
        synchronized (this) {
            m_bIsRecording = false;
            RecordCore.RMStopRun(m_s64Handle);
            RecordCore.RMCloseHandle(m_s64Handle);

            m_s64Handle = 0;
        }
    }

    /**
     * Opens and starts a RecordCore handle writing SAVE_WIDTH × SAVE_HEIGHT to the .264 path, then
     * starts the microphone. m_bIsRecording is set only once the handle is ready, because
     * onPreviewFrame and the audio thread enqueue as soon as they see it true; the audio thread
     * starts last for the same reason.
     */
    protected void startRecord() {
        m_bIsRecord = true;
        m_strPath = getLocalVideoPath();
        m_s64Handle = RecordCore.RMOpenHandle();
        RecordCore.RMSetFileInfo(m_s64Handle, m_strPath, SAVE_WIDTH, SAVE_HEIGHT);
        RecordCore.RMStartRun(m_s64Handle);

        m_audioRecord.startRecording();

        m_bIsRecording = true;

        new Thread(new AudioThread()).start();
    }

    /**
     * Runs every UI step on the main thread; worker threads and the upload listener only post
     * codes here.
     */
    Handler m_handlerUi = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // End of a clip, from the countdown or the start button: close the clip, return to
                // the location layout and mark the record button done.
                case CMD_STOP:
                    stopRecord();

                    showLocationUI();

                    m_btnRecord.setText(R.string.recorder_video_recording_success);
                    ToastUtil.showTips(R.string.recorder_video_recording_success);

                    stopRecording();
                    break;
                // Starting here rather than in startRecording sets the handle and flags on the
                // main thread, where preview frames are read.
                case CMD_RECORD:
                    startRecord();
                    m_ivStart.setImageResource(R.drawable.replay_stop);
                    break;
                case CMD_UPLOAD_VIDEO_START:
                    ToastUtil.showTips(R.string.recorder_start_upload);
                    m_pbUpload.setVisibility(View.VISIBLE);
                    break;
                // Each closing case sets the alarm-dialog flag back to true, undoing the false set
                // when permissions were granted.
                case CMD_UPLOAD_VIDEO_SUCCESS:
                    ToastUtil.showTips(R.string.recorder_video_upload_video_success);
                    MaApplication.setIsShowAlarmDialog(true);
                    finish();
                    break;
                case CMD_UPLOAD_VIDEO_FAIL:
                    ToastUtil.showTips(R.string.recorder_video_upload_video_fail);
                    MaApplication.setIsShowAlarmDialog(true);
                    finish();
                    break;
                // Shows the countdown value as read when the message is handled, not when it was
                // posted.
                case CMD_UPDATE_TIME:
                    m_tvTime.setText(m_s32Second + "");
                    m_tvExplain.setText(R.string.recorder_finish);
                    break;
                // The percentage from processUpLoad, so 45 shows as 45% beside the bar.
                case CMD_UPDATE_RECORD:
                    m_pbUpload.setProgress(m_s32PerVideo);
                    m_tvUpload.setText(m_s32PerVideo + "%");
                    break;
                case CMD_ONE_KEY_ALARM:
                    ToastUtil.showTips(R.string.recorder_one_key_alarm_success);
                    MaApplication.setIsShowAlarmDialog(true);
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Pulls 320-byte PCM blocks from the microphone while m_bIsRecording is true and hands them to
     * RecordCore; any exception ends the thread and the clip gets no further sound.
     */
    class AudioThread implements Runnable {
        @Override
        public void run() {
            try {
                byte[] buffer = new byte[BUFSIZE];
                while (m_bIsRecording) {
                    int bufferReadResult = m_audioRecord.read(buffer, 0, BUFSIZE);
                    // On ERROR_INVALID_OPERATION the loop waits 5 ms and retries instead of
                    // ending.
                    if (AudioRecord.ERROR_INVALID_OPERATION == bufferReadResult) {
                        Thread.sleep(5);
                        continue;
                    }

                    // Same monitor as stopRecord; checking m_bIsRecording again inside it keeps a
                    // block read just before the stop out of a closed handle. Other negative read
                    // results fall through and are dropped by the > 0 test.
                    synchronized (MaRecorderGoogleActivity.this) {
                        if (bufferReadResult > 0 && m_bIsRecording) {
                            RecordCore.RMEnqueuePcm(m_s64Handle, buffer, bufferReadResult);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a mono 16-bit microphone recorder at 8000 Hz with the platform's minimum buffer,
     * releasing any previous one first so only one holds the microphone; it is started only in
     * startRecord.
     */
    public void createAudioRecord() {
        int sampleRateInHz = 8000;
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        if (null != m_audioRecord) {
            m_audioRecord.release();
        }
        //参数分别为：声源，采样率，音轨，采样格式，最小缓冲区大小
        m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig,
                audioFormat, bufferSizeInBytes);
    }

    /**
     * Works only while recording. Turns each 320 × 240 NV21 frame into planar YUV 4:2:0 at 240 ×
     * 180: splits the interleaved chroma into U and V planes, crops the centre 180 columns,
     * rotates clockwise, stamps the time, then queues it to RecordCore and shows it on
     * m_yuvSurface.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (m_bIsRecording) {
            //在图片中标记时间
            String strTime;
            Calendar c;
            int s32Mouth, s32Day, s32Hour, s32Minute, s32Second;

            c = Calendar.getInstance();
            c.get(Calendar.YEAR);//年
            s32Mouth = c.get(Calendar.MONTH);//月
            s32Day = c.get(Calendar.DAY_OF_MONTH);//日
            s32Hour = c.get(Calendar.HOUR_OF_DAY);//时
            s32Minute = c.get(Calendar.MINUTE);//分
            s32Second = c.get(Calendar.SECOND);//秒

            // Calendar months count from 0, hence the increment; the format pads every field to
            // two digits, so month index 0 prints as 01.
            s32Mouth++;
            strTime = String.format("%02d-%02d %02d:%02d:%02d", s32Mouth, s32Day, s32Hour, s32Minute, s32Second);

            //预览 320 * 240 , 存储 240 * 180 , 从中心裁剪
            int s32Width, s32Height, s32SouthWidth, s32SouthHeight;
            // Crop width takes SAVE_HEIGHT and crop height SAVE_WIDTH: a 180 × 240 crop becomes
            // 240 × 180 after rotation.
            s32Width = VIDEO_WIDTH;
            s32Height = VIDEO_HEIGHT;
            s32SouthWidth = SAVE_HEIGHT;
            s32SouthHeight = SAVE_WIDTH;

            // Centres the crop: s32Left = (320 − 180) / 2 = 70 and s32Top = (240 − 240) / 2 = 0.
            int s32Left = (s32Width - s32SouthWidth) / 2;
            int s32Top = (s32Height - s32SouthHeight) / 2;

            int s32Offset = 0;

            // s32YFrame = 180 × 240 = 43200 luma bytes; the U plane starts there and V at 43200 ×
            // 5 / 4 = 54000, each plane 10800 bytes.
            int s32YFrame = s32SouthWidth * s32SouthHeight;
            int s32UFrame = s32YFrame * 5 / 4;

            // Luma size of the full preview, 76800; the copy assumes data is a 320 × 240 NV21
            // frame of 115200 bytes, as surfaceChanged requests.
            int s32Len = s32Width * s32Height;

            //这里需要重新裁剪,并且旋转 240 * 180
            //总长度
            byte[] bYuv320240 = new byte[data.length];

            //复制Y数据, 交换数据 yyyyyyyyvuvu 拆成 U 和 V
            System.arraycopy(data, 0 , bYuv320240, s32Offset, s32Len);

            // s32Offset now marks the chroma area at 76800, and s32Len becomes 19200, the size of
            // each chroma plane.
            s32Offset += s32Len;
            s32Len = s32Len / 4;
            // NV21 stores V then U for each 2 × 2 block, so even bytes fill the V plane at 76800 +
            // 19200 and odd bytes the U plane at 76800.
            for(int i = 0; i < s32Len; i++) {
                bYuv320240[s32Offset + s32Len + i] = data[s32Offset + i * 2];
                bYuv320240[s32Offset + i] = data[s32Offset + i * 2 + 1];
            }

            //这里需要重新进行转置 左右转
            byte[] bYuv180240 = new byte[s32YFrame * 3 / 2];

            //注意转置 先Y 再U 最后是V
            for(int x = 0; x < s32SouthWidth; x++) {
                for(int y = 0; y < s32SouthHeight; y++) {
                    // dst = x + y * 180 is a plain row-major copy of the crop, not yet rotated.
                    int src = (x + s32Left) + ((y + s32Top) * s32Width);
                    int dst = x + (y * s32SouthWidth);

                    bYuv180240[dst] = bYuv320240[src];

                    // Chroma is taken once per 2 × 2 block, at its odd column and odd row. With
                    // s32Left = 70 only odd x match, and (x + 70) / 2 = 35 + x / 2 picks chroma
                    // columns 35 to 124, 90 wide and 120 high, so dst stays below 10800.
                    if((x + s32Left) % 2 == 1 && (y + s32Top) % 2 == 1) {
                        // The source U plane is 160 wide, so src = 160 × (row / 2) + 76800 +
                        // column / 2; the matching V byte sits 19200 further on.
                        src = (s32Width / 2) * ((y + s32Top) / 2) + s32Offset + (x + s32Left) / 2;
                        dst = (x / 2) + ((s32SouthWidth / 2) * (y / 2));

                        //U
                        bYuv180240[s32YFrame + dst] = bYuv320240[src];
                        //V
                        bYuv180240[s32UFrame + dst] = bYuv320240[src + s32Len];
                    }
                }
            }

            //180 * 240 向右旋转
            byte[] bYuv240180 = new byte[bYuv180240.length];
            //目标长度240 * 180
            int s32R = 0;
            // Clockwise luma rotation: output row x is source column x read from row 239 up to row
            // 0, giving 240 wide by 180 high. nPos starts one row past the plane and moves up 180
            // before each read.
            for (int x = 0; x < s32SouthWidth; x++) {
                int nPos = s32YFrame;
                for (int y = 0; y < s32SouthHeight; y++) {
                    nPos -= s32SouthWidth;

                    bYuv240180[s32R] = bYuv180240[nPos + x];

                    s32R++;
                }
            }

            //90 * 120 向右旋转
            int s32ChromaSize = s32YFrame / 4;
            int s32ChromaWidth = s32SouthWidth / 2;
            int s32ChromaHeight = s32SouthHeight / 2;

            s32R = s32YFrame;

            // Same clockwise rotation on the 90 × 120 chroma planes; one pass writes U at s32R and
            // V s32ChromaSize (10800) bytes later, so s32R only runs from 43200 to 54000.
            for (int x = 0; x < s32ChromaWidth; x++) {
                int nPos = s32YFrame + s32ChromaSize;
                for (int y = 0; y < s32ChromaHeight; y++) {
                    nPos -= s32ChromaWidth;
                    {
                        // nPos starts at 54000, one row past the U plane, so the first read is U
                        // row 119; the V byte lies 10800 further.
                        bYuv240180[s32R] = bYuv180240[nPos + x];
                        bYuv240180[s32R + s32ChromaSize] = bYuv180240[nPos + s32ChromaSize + x];
                        s32R++;
                    }
                }
            }

            // Called with the rotated frame and the sizes 240 and 180 to put the time string into
            // the picture before it is recorded and shown.
            YuvDraw.yuv420DrawString(bYuv240180, strTime, 2, 2, 1, s32SouthHeight, s32SouthWidth);

            //录像
            if (m_bIsRecord) {
                // Enqueued without the audio thread's lock; stopRecord also runs on the main
                // thread, so the handle cannot close mid-call.
                RecordCore.RMEnqueueYuv(m_s64Handle, bYuv240180, bYuv240180.length);
            }

            //显示
            m_yuvSurface.refresh(bYuv240180, s32SouthHeight, s32SouthWidth);
        }
    }

    /**
     * Decodes a JPEG capture, scales it to 320 × 240, stretching when the aspect differs, and
     * saves it at quality 100 to the .jpg path: 1280 × 960 scales by 0.25 both ways, 1920 × 1080
     * by 1/6 and 2/9. Any failure is printed and the preview still restarts.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            //缩放到视频大小
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            int newWidth, newHeight;
            newWidth = VIDEO_WIDTH;
            newHeight = VIDEO_HEIGHT;

            float widthScale = (float) newWidth /w;//计算缩放比例
            float heightScale = (float)newHeight/h;
            Matrix matrix = new Matrix();
            matrix.postScale(widthScale, heightScale);
            Bitmap bNewBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            //在后处理图片前，手动释放内存
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            // 创建文件
            File file = new File(getLocalPicPath());

            //定义输出流
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            //将bitmap中的图片数据写到输出流中
            bNewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            //刷空输出流
            os.flush();
            //关闭输出流 清空缓存
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //每次拍照拍完，照片会暂停，调用startPreview()可以再次打开
        if (camera != null) {
            camera.startPreview();
        }

    }

    /**
     * Does nothing when the camera failed to open. Preview is stopped before the parameters change
     * and restarted after, and m_bIsPreviewRunning records that so the next call knows to stop it.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int w, int h) {
        if (m_camera == null)return;
        if (m_bIsPreviewRunning) {
            m_camera.stopPreview();
        }
        Camera.Parameters parameters = m_camera.getParameters();
        // NV21 at 320 × 240 is exactly the layout onPreviewFrame's offsets are computed for;
        // changing either means changing those offsets.
        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setPreviewSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        m_camera.setParameters(parameters);
        m_camera.setPreviewCallback(this);

        // Rotates only the on-screen preview; frames passed to onPreviewFrame keep the sensor's
        // orientation, which is why that method rotates them itself.
        m_camera.setDisplayOrientation(90);
        try {
            m_camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_camera.startPreview();
        m_bIsPreviewRunning = true;
    }

    /**
     * Opening camera 0 on the main thread makes its preview callbacks run there too. On failure
     * recording is disabled and permissions are requested again; m_camera stays null, so
     * surfaceChanged returns at once.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            m_camera = Camera.open(0);
        } catch (Exception e) {
            e.printStackTrace();
            m_btnRecord.setClickable(false);
            m_btnRecord.setBackgroundResource(R.drawable.bg_login_on);

            m_ivStart.setClickable(false);
            m_permissionHelper.requestPermissions();
        }
    }

    /**
     * The callback is removed before stopping so no frame arrives during teardown; m_camera
     * becomes null so a later surfaceChanged exits early.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (m_camera != null) {
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
            m_bIsPreviewRunning = false;
            m_camera.release();
            m_camera = null;
        }
    }

    /**
     * Builds the upload directory path with a trailing slash, creating the directory when missing,
     * and appends the alarm id with a .264 extension.
     */
    public String getLocalVideoPath() {
        String strPath;
        File file;

        strPath = FileUtil.getUpLoadPath() + "/";
        file = new File(strPath);

        if(!file.exists()) {
            file.mkdirs();
        }

        strPath += m_strAlarmId + ".264";

        return  strPath;
    }

    /**
     * Same directory as the clip, with a .jpg name from the same alarm id.
     */
    public String getLocalPicPath() {
        String strPath;
        File file;

        strPath = FileUtil.getUpLoadPath() + "/";
        file = new File(strPath);

        if(!file.exists()) {
            file.mkdirs();
        }

        strPath += m_strAlarmId + ".jpg";

        return  strPath;
    }

    /**
     * Undoes showRecordUI: narrows the panel and moves it back by one window width, shows back,
     * hides cancel and disables the start button.
     */
    private void showLocationUI() {
        m_ivStart.setClickable(false);

        ViewGroup.MarginLayoutParams llLocationLayoutParams = (ViewGroup.MarginLayoutParams) m_llLocation.getLayoutParams();
        llLocationLayoutParams.width -= ViewUtil.getWindowWidth();
        llLocationLayoutParams.leftMargin -= ViewUtil.getWindowWidth();
        m_llLocation.setLayoutParams(llLocationLayoutParams);
        m_tvBack.setVisibility(View.VISIBLE);
        m_btnRight.setVisibility(View.GONE);
    }

    /**
     * Results go to the helper first; only a request it does not handle reaches the default
     * handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        if(m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResult)){
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    /**
     * Location, camera, storage and microphone are asked for together; the outcome arrives in
     * requestPermissionsSuccess or requestPermissionsFail.
     */
    @Override
    public String[] getPermissions() {
        return new String[]{
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO};
    }

    /**
     * Sets everything up in order: map and location client, then views before the AudioRecord and
     * camera, because initCamera uses m_surfaceView. The alarm id is fixed here for this screen,
     * and the alarm-dialog flag stays false until a closing message sets it again.
     */
    @Override
    public void requestPermissionsSuccess() {
        initMap();
        initView();
        createAudioRecord();
        m_strAlarmId = "" + System.currentTimeMillis();
        initCamera();
        MaApplication.setIsShowAlarmDialog(false);
    }

    /**
     * Returns when the map or client is missing. With no location available, high-accuracy updates
     * are requested every 2 s (1 s at fastest, 50 m minimum move) and the first fix lands in
     * onLocationChanged; otherwise the last known location is shown at once, and a null one is
     * only logged.
     */
    @SuppressLint("MissingPermission")
    private void locate() {
        if (null == m_mapGoogle || null == m_googleApiClient) return;

        LocationAvailability locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(m_googleApiClient);
        if (null == locationAvailability || !locationAvailability.isLocationAvailable()) {
            LogUtil.e("locationAvailability = null");

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(2000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setSmallestDisplacement(50);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(m_googleApiClient, locationRequest, this);
        } else {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(m_googleApiClient);
            if (null != lastLocation) {
                m_lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                locateData();
            } else {
                LogUtil.e("lastLocation = null");
            }
        }
    }

    /**
     * Replaces any marker with one at m_lastLatLng, zooms to level 16, shows the coordinates
     * rounded up to six decimals and starts the address lookup; both m_mapGoogle and m_lastLatLng
     * must be set.
     */
    private void locateData() {
        m_mapGoogle.clear();// 清除覆盖物
        m_mapGoogle.addMarker(new MarkerOptions().position(m_lastLatLng));

        m_mapGoogle.animateCamera(CameraUpdateFactory.newLatLngZoom(m_lastLatLng, 16));// 设置当前地图显示为当前位置
        String strCoordinate = getString(R.string.recorder_coordinates);
        String strLatitude = round(m_lastLatLng.latitude, 6);
        String strLongitude = round(m_lastLatLng.longitude, 6);
        m_tvCoordinate.setText(strCoordinate + strLatitude + "," + strLongitude);

        reqLocationData();
    }

    /**
     * Looks up the address on the thread pool with 5 s connect and read timeouts; only a 200
     * response yields a body, and any other status or exception yields null, which onPostExecute
     * ignores.
     */
    @SuppressLint("StaticFieldLeak")
    private void reqLocationData() {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String result = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    // m_lastLatLng is read when the task runs, so a tap made before then is the
                    // one looked up.
                    HttpPost httpPost = new HttpPost(WeatherUtil.createGetLocationUri(m_lastLatLng.latitude, m_lastLatLng.longitude));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    if (s32Code == HttpStatus.SC_OK) {
                        result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else {
                        LogUtil.e("s32Code:" + s32Code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            // Runs on the main thread, so analysisLocationData can set the text view directly.
            @Override
            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    analysisLocationData(result);
                }
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Accepts a status of ok in any letter case and scans every result, keeping the address of the
     * last one whose location_type is GEOMETRIC_CENTER. A missing key throws, is printed and
     * leaves the address text unchanged; with no match the text shows the previous
     * m_strLastLocate.
     */
    private void analysisLocationData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if ("ok".equalsIgnoreCase(status)) {
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                for (int i = 0; i< jsonArray.length();i++){
                    JSONObject jsonLocation =  jsonArray.getJSONObject(i);
                    JSONObject jsonGeometry = jsonLocation.getJSONObject("geometry");
                    String strType = jsonGeometry.getString("location_type");
                    if ("GEOMETRIC_CENTER".equals(strType)) {
                        String strAddress = jsonLocation.getString("formatted_address");
                        if(!TextUtils.isEmpty(strAddress)) {
                            m_strLastLocate = strAddress;
                        }
                    }
                }
                m_tvAddress.setText(getString(R.string.recorder_address) + m_strLastLocate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1 shows and starts the loading animation, 2 stops and hides it, other values do nothing;
     * initView must have run first.
     */
    private void changeState(int type) {
        switch (type) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Only the views are set up, so the alarm can still be sent, though without a clip or a map
     * position.
     */
    @Override
    public void requestPermissionsFail() {
        initView();
    }

    /**
     * The request code this screen reports to PermissionHelper.
     */
    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    /**
     * Only the first fix is used; later updates, and any fix after a map tap, leave m_lastLatLng
     * alone.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (null == m_lastLatLng) {
            m_lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            locateData();
        }
    }

    /**
     * Locates on each connection for as long as no position has been set.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (null == m_lastLatLng) {
            locate();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Returning false keeps the map's default marker-click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
