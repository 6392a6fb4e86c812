// Stand-in for the native NetCore SDK (JNI) and, through NcServer, for the cloud server and the
// devices behind it. In-process, no sockets: requests go to the state model loaded from
// NetCoreData.txt; replies come back on each handle's worker thread through the callback object
// the app registered (NMCallBack, NACallBack, OTCallBack, VPCallBack, VDCallBack, ALCallBack,
// ULCallBack). Video, audio, recording and upload handles keep flags: no frames are made; a shot
// writes a plain picture and a recording an empty file where the app asks.
package com.seldeto.api;

import java.io.File;

public class NetCore {

    private static NcServer server() {
        return NcServer.getInstance();
    }

    private static byte[] copy(byte[] data, int len) {
        if (data == null) {
            return new byte[0];
        }
        int n = Math.max(0, Math.min(len, data.length));
        byte[] out = new byte[n];
        System.arraycopy(data, 0, out, 0, n);
        return out;
    }

    private static void setCallBack(long handle, Object obj) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            h.m_callBack = obj;
        }
    }

    private static void setNetInfo(long handle, byte[] data, int len) {
        // addresses are only recorded: nothing connects anywhere
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            h.m_netInfo = copy(data, len);
        }
    }

    private static boolean flag(long handle, String name) {
        NcHandle h = NcHandle.get(handle);
        if (h == null) {
            return false;
        }
        if ("Play".equals(name)) return h.m_bPlay;
        if ("Audio".equals(name)) return h.m_bAudio;
        if ("Record".equals(name)) return h.m_bRecord;
        if ("Pause".equals(name)) return h.m_bPause;
        if ("Fast".equals(name)) return h.m_bFast;
        return false;
    }

    private static void startPlay(long handle, String cb) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            h.m_bPlay = true;
            h.m_bPause = false;
            // connecting; no frame ever follows, there is no device stream here
            h.callBack(cb, 0, 0);
        }
    }

    private static void stopPlay(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            h.m_bPlay = false;
            h.m_bAudio = false;
            h.m_bRecord = false;
            h.m_bPause = false;
            h.m_bPlayback = false;
        }
    }

    private static void setAudio(long handle, boolean on) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            h.m_bAudio = on && h.m_bPlay;
        }
    }

    private static int startRecord(long handle, String path) {
        NcHandle h = NcHandle.get(handle);
        if (h == null || !h.m_bPlay) {
            return -1;
        }
        // a recording without frames: an empty file, named by its start time in the app's folder
        File file = target(path, ".mp4");
        try {
            new java.io.FileOutputStream(file).close();
        } catch (java.io.IOException e) {
            return -1;
        }
        h.m_bRecord = true;
        h.m_strRecordPath = file.getPath();
        return 0;
    }

    private static void stopRecord(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            h.m_bRecord = false;
        }
    }

    /**
     * The picture of a playing stream: there is no decoded frame, so a plain grey JPEG is written,
     * to the given file or under its time into the given folder.
     */
    private static int shot(long handle, String path) {
        NcHandle h = NcHandle.get(handle);
        if (h == null || !h.m_bPlay || path == null) {
            return -1;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 360, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.GRAY);
        g.fillRect(0, 0, 640, 360);
        g.dispose();
        try {
            return javax.imageio.ImageIO.write(image, "jpg", target(path, ".jpg")) ? 0 : -1;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /** the file itself, or for a folder ("…/") a new file in it named by the time */
    private static File target(String path, String ext) {
        File file = new File(path);
        if (path.endsWith("/") || file.isDirectory()) {
            file.mkdirs();
            file = new File(file, new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.ENGLISH)
                    .format(new java.util.Date()) + ext);
        }
        return file;
    }

    private static int playLocalFile(long handle, String path, String cb) {
        NcHandle h = NcHandle.get(handle);
        if (h == null || path == null || !new File(path).isFile()) {
            return -1;
        }
        h.m_bLocalFile = true;
        h.m_bPlay = true;
        h.m_strFile = path;
        h.callBack(cb, 0, 0);
        return 0;
    }

    private static void stopLocalFile(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            h.m_bLocalFile = false;
            h.m_bPlay = false;
        }
    }

    private static void startPlayback(long handle, byte[] xml, int len, String cb) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            h.m_bPlayback = true;
            h.m_bPlay = true;
            h.m_bPause = false;
            h.m_strFile = NcXml.textOf(copy(xml, len), "FileName");
            h.callBack(cb, 0, 0);
        }
    }

    private static void pausePlayback(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            h.m_bPause = !h.m_bPause;
        }
    }

    private static void setNetManage(long handle, long nm, boolean all) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            if (all) {
                h.m_s64NetManageAll = nm;
            } else {
                h.m_s64NetManage = nm;
            }
        }
    }

    private static void setHardDecode(long handle, boolean b) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bHardDecode = b;
    }

    private static void setNsx(long handle, boolean b) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bNsx = b;
    }

    private static void setSilent(long handle, boolean b) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bSilent = b;
    }

    private static void screen(long handle, long screen, boolean add) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) {
            synchronized (h.m_setScreen) {
                if (add) {
                    h.m_setScreen.add(screen);
                } else {
                    h.m_setScreen.remove(screen);
                }
            }
        }
    }

    private static boolean isP2p(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h == null) {
            return false;
        }
        NcHandle all = NcHandle.get(h.m_s64NetManageAll);
        return all != null && h.m_bPlay && server().isP2pMode();
    }

    // ================ NC ================
    public static void NCSdkInit() {
        server();
    }

    // ================ NM: cloud session (type 5) or LAN device (type 0) ================
    public static long NMOpenHandle(int type) {
        return NcHandle.open("NM", type);
    }

    public static int NMCloseHandle(long handle) {
        return NcHandle.close(handle);
    }

    public static void NMSetCallBack(long handle, Object obj) {
        setCallBack(handle, obj);
    }

    public static void NMSetNetInfo(long handle, byte[] data, int len) {
        setNetInfo(handle, data, len);
    }

    public static void NMStartRun(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bIsRun = true;
    }

    public static void NMStopRun(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bIsRun = false;
    }

    public static void NMSetEncrypt(long handle, boolean encrypt) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bEncrypt = encrypt;
    }

    public static void NMSetDeviceInfo(long handle, String devId) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_strDevId = devId;
    }

    public static void NMReqXmlLogin(long handle, byte[] xml, int len) {
        server().reqNmXml(NcHandle.get(handle), copy(xml, len), 0);
    }

    public static void NMReqTap(long handle, byte[] xml, int len, int recipient) {
        server().reqNmXml(NcHandle.get(handle), copy(xml, len), recipient);
    }

    public static void NMLogin(long handle) {
        server().reqNmDevLogin(NcHandle.get(handle));
    }

    public static void NMReqDeviceXml(long handle, byte[] xml, int len) {
        server().reqNmDeviceXml(NcHandle.get(handle), copy(xml, len));
    }

    public static void NMReqJson(long handle, byte[] json, int len) {
        server().reqNmJson(NcHandle.get(handle), copy(json, len));
    }

    public static void NMReqDeviceJson(long handle, byte[] json, int len) {
        NcHandle h = NcHandle.get(handle);
        server().reqNmDeviceJson(h, copy(json, len), h == null ? null : h.m_strDevId);
    }

    public static void NMReqServerJson(long handle, byte[] json, int len, int recipient) {
        server().reqNmJson(NcHandle.get(handle), copy(json, len));
    }

    public static void NMReqBin(long handle, byte[] data, int len) {
        server().reqNmBin(NcHandle.get(handle), copy(data, len));
    }

    /** the int is the number of bytes to send (header plus data) */
    public static void NMReqDeviceBin(long handle, byte[] data, int len) {
        server().reqNmDeviceBin(NcHandle.get(handle), copy(data, len));
    }

    public static void NMGetDevInfo(long handle) {
        server().reqNmGetPara(NcHandle.get(handle), NcBin.DEV_INFO);
    }

    public static void NMGetNetworkPara(long handle) {
        server().reqNmGetPara(NcHandle.get(handle), NcBin.NETWORK);
    }

    public static void NMSetNetworkPara(long handle, byte[] data, int len) {
        server().reqNmSetPara(NcHandle.get(handle), NcBin.NETWORK, copy(data, len));
    }

    public static void NMGetWifiNetworkPara(long handle) {
        server().reqNmGetPara(NcHandle.get(handle), NcBin.WIFI);
    }

    public static void NMSetWifiNetworkPara(long handle, byte[] data, int len) {
        server().reqNmSetPara(NcHandle.get(handle), NcBin.WIFI, copy(data, len));
    }

    public static void NMGetCameraPara(long handle) {
        server().reqNmGetPara(NcHandle.get(handle), NcBin.CAMERA);
    }

    public static void NMSetCameraPara(long handle, byte[] data, int len) {
        server().reqNmSetPara(NcHandle.get(handle), NcBin.CAMERA, copy(data, len));
    }

    public static void NMGetCameraVdaPara(long handle) {
        server().reqNmGetPara(NcHandle.get(handle), NcBin.CAMERA_VDA);
    }

    public static void NMSetCameraVdaPara(long handle, byte[] data, int len) {
        server().reqNmSetPara(NcHandle.get(handle), NcBin.CAMERA_VDA, copy(data, len));
    }

    /** the account the device requests act for (StructCmsUserInfo: userId STR32) */
    public static void NMSetCmsUserInfo(long handle, byte[] data, int len) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_mapExtra.put("CmsUser", NcBin.readStr(copy(data, len), 0, 32));
    }

    public static void NMGetSmokeDevGroup(long handle) {
        server().reqNmGetPara(NcHandle.get(handle), NcBin.SMOKE);
    }

    public static void NMCtrlSmoke(long handle, int arg1, int arg2) {
        server().reqNmCtrlSmoke(NcHandle.get(handle), arg1, arg2);
    }

    public static void NMFromatHdd(long handle) {
        server().reqNmFormatHdd(NcHandle.get(handle));
    }

    public static void NMSetPtz(long handle, int x, int y) {
        server().reqNmPtz(NcHandle.get(handle), x, y);
    }

    // ================ NA: P2P / relay device sessions ================
    public static long NAOpenHandle(int type) {
        return NcHandle.open("NA", type);
    }

    public static void NASetCallBack(long handle, Object obj) {
        setCallBack(handle, obj);
    }

    public static void NASetServer(long handle, String server) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_strServer = server;
    }

    public static void NASetNetInfo(long handle, byte[] data, int len) {
        setNetInfo(handle, data, len);
    }

    public static void NAStartRun(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bIsRun = true;
    }

    public static void NAStartSearchInfo(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bSearch = true;
        server().reqNaSearch(h);
    }

    public static void NAStopSearchInfo(long handle) {
        NcHandle h = NcHandle.get(handle);
        if (h != null) h.m_bSearch = false;
    }

    public static void NAAddDev(long handle, byte[] data, int len) {
        server().reqNaAddDev(NcHandle.get(handle), copy(data, len));
    }

    public static void NADelDev(long handle, String did) {
        NcHandle h = NcHandle.get(handle);
        if (h != null && did != null) {
            h.m_mapDev.remove(did);
            h.m_mapKeepAlive.remove(did);
        }
    }

    public static boolean NAIsConnected(long handle, String did) {
        NcHandle h = NcHandle.get(handle);
        return h != null && did != null && Boolean.TRUE.equals(h.m_mapDev.get(did));
    }

    public static boolean NAIsP2pMode(long handle, String did) {
        return NAIsConnected(handle, did) && server().isP2pMode();
    }

    public static void NAKeepAlive(long handle, String did, boolean alive) {
        NcHandle h = NcHandle.get(handle);
        if (h != null && did != null) h.m_mapKeepAlive.put(did, alive);
    }

    public static int NAGetNatType(long handle) {
        return NcHandle.get(handle) == null ? -1 : server().getNatType();
    }

    public static void NAReqDeviceXmlLogin(long handle, String did, byte[] xml, int len) {
        server().reqNaLogin(NcHandle.get(handle), did, copy(xml, len));
    }

    // ================ OT: one-shot requests to a given server ================
    public static long OTOpenHandle() {
        return NcHandle.open("OT", 0);
    }

    public static int OTCloseHandle(long handle) {
        return NcHandle.close(handle);
    }

    public static void OTSetCallBack(long handle, Object obj) {
        setCallBack(handle, obj);
    }

    public static void OTSetNetInfo(long handle, byte[] data, int len) {
        setNetInfo(handle, data, len);
    }

    public static void OTReqXml(long handle, byte[] xml, int len) {
        server().reqOtXml(NcHandle.get(handle), copy(xml, len), 0);
    }

    public static void OTReqXmlTap(long handle, byte[] xml, int len, int tap) {
        server().reqOtXml(NcHandle.get(handle), copy(xml, len), tap);
    }

    public static void OTReqJsonTap(long handle, byte[] json, int len, int tap) {
        server().reqOtJson(NcHandle.get(handle), copy(json, len), tap);
    }

    // ================ VS: video player (VideoSurface, FishSurface) ================
    public static long VSOpenHandle() { return NcHandle.open("VS", 0); }
    public static int VSCloseHandle(long h) { return NcHandle.close(h); }
    public static void VSSetCallBack(long h, Object obj) { setCallBack(h, obj); }
    public static void VSSetNetInfo(long h, byte[] data, int len) { setNetInfo(h, data, len); }
    public static void VSSetNetManage(long h, long nm) { setNetManage(h, nm, false); }
    public static void VSSetNetManageAll(long h, long nm) { setNetManage(h, nm, true); }
    public static void VSSetHardDecode(long h, boolean b) { setHardDecode(h, b); }
    public static void VSSetNsx(long h, boolean b) { setNsx(h, b); }
    public static void VSSetSilent(long h, boolean b) { setSilent(h, b); }
    public static void VSSetSurfaceNormal(long h, boolean b) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_bSurfaceNormal = b;
    }
    public static void VSOnNdkSurfaceCreated(long h) { }
    public static void VSOnNdkSurfaceCreatedFishEye(long h) { }
    public static void VSOnNdkSurfaceChanged(long h, int w, int hgt) { }
    public static void VSOnNdkDrawFrame(long h) { }
    public static void VSStartPlayReal(long h) { startPlay(h, "VPCallBack"); }
    public static void VSStartPlayRealMain(long h) { startPlay(h, "VPCallBack"); }
    public static void VSStopPlayReal(long h) { stopPlay(h); }
    public static void VSPausePlay(long h) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null && hd.m_bPlay) hd.m_bPause = true;
    }
    public static void VSContinuePlay(long h) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_bPause = false;
    }
    public static boolean VSIsPlay(long h) { return flag(h, "Play"); }
    public static boolean VSIsPause(long h) { return flag(h, "Pause"); }
    public static boolean VSIsAudio(long h) { return flag(h, "Audio"); }
    public static boolean VSIsRecord(long h) { return flag(h, "Record"); }
    public static boolean VSIsFastMode(long h) { return flag(h, "Fast"); }
    public static void VSSetFastMode(long h) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_bFast = true;
    }
    public static void VSSetNormalMode(long h) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_bFast = false;
    }
    /** fish-eye view state: no frame was decoded, so no circle was found */
    public static boolean VSIsCircle(long h) { return false; }
    public static boolean VSIsFirstExpand(long h) { return false; }
    public static void VSStartAudio(long h) { setAudio(h, true); }
    public static void VSStartAudioEx(long h, int type) { setAudio(h, true); }
    public static void VSStopAudio(long h) { setAudio(h, false); }
    public static int VSStartRecordVideo(long h, String path) { return startRecord(h, path); }
    public static void VSStopRecordVideo(long h) { stopRecord(h); }
    public static int VSShotScreen(long h, String path) { return shot(h, path); }
    public static int VSShotScreenJpeg(long h, String path) { return shot(h, path); }
    public static int VSStartPlayLocalFile(long h, String path) { return playLocalFile(h, path, "VPCallBack"); }
    public static void VSStopPlayLocalFile(long h) { stopLocalFile(h); }
    public static void VSReqXmlStartPlaybackEx(long h, byte[] xml, int len, String devId) {
        startPlayback(h, xml, len, "VPCallBack");
    }
    public static void VSReqXmlPausePlayback(long h) { pausePlayback(h); }
    public static void VSReqXmlStopPlayback(long h, byte[] xml, int len) { stopPlay(h); }
    public static int VSStartDownLoadVideoFile(long h, int type, String path) {
        NcHandle hd = NcHandle.get(h);
        if (hd == null || !hd.m_bPlayback) return -1;
        hd.m_bDownLoad = true;
        return 0;
    }
    public static void VSStartDownLoadCloudVideoFile(long h, int type, String path) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_bDownLoad = true;
    }
    public static void VSStopDownLoadVideoFile(long h) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_bDownLoad = false;
    }
    public static void VSSetPtz(long h, int cmd) { ptz(h, cmd, 0); }
    public static void VSSetPtzEx(long h, int cmd, int speed) { ptz(h, cmd, speed); }
    public static void VSMove(long h, float x, float y) { }
    public static void VSZoom(long h, float scale) { }
    public static void VSTransByPoint(long h, float x, float y) { }
    public static void VSRotateByPoint(long h, int type, float angle) { }
    public static void VSScaleByFloat(long h, float scale) { }
    public static void VSProcessCmd(long h, int cmd, int param, float value) { }

    private static void ptz(long h, int cmd, int speed) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) {
            hd.m_mapExtra.put("Ptz", cmd);
            hd.m_mapExtra.put("PtzSpeed", speed);
        }
    }

    // ================ VP: player (RealSurface, SingleShotScreen) ================
    public static long VPOpenHandle(int type) { return NcHandle.open("VP", type); }
    public static int VPCloseHandle(long h) { return NcHandle.close(h); }
    public static void VPSetCallBack(long h, Object obj) { setCallBack(h, obj); }
    public static void VPSetNetInfo(long h, byte[] data, int len) { setNetInfo(h, data, len); }
    public static void VPSetNetManage(long h, long nm) { setNetManage(h, nm, false); }
    public static void VPSetNetManageAll(long h, long nm) { setNetManage(h, nm, true); }
    public static void VPSetHardDecode(long h, boolean b) { setHardDecode(h, b); }
    public static void VPSetNsx(long h, boolean b) { setNsx(h, b); }
    public static void VPSetSilent(long h, boolean b) { setSilent(h, b); }
    public static void VPOnNdkSurfaceCreated(long h) { }
    public static void VPOnNdkSurfaceChanged(long h, int w, int hgt) { }
    public static void VPOnNdkDrawFrame(long h) { }
    public static void VPStartPlayReal(long h) { startPlay(h, "VPCallBack"); }
    public static void VPStartPlayRealMain(long h) { startPlay(h, "VPCallBack"); }
    public static void VPStopPlayReal(long h) { stopPlay(h); }
    public static boolean VPIsPlay(long h) { return flag(h, "Play"); }
    public static boolean VPIsAudio(long h) { return flag(h, "Audio"); }
    public static boolean VPIsRecord(long h) { return flag(h, "Record"); }
    public static void VPStartAudio(long h) { setAudio(h, true); }
    public static void VPStopAudio(long h) { setAudio(h, false); }
    public static int VPStartRecordVideo(long h, String path) { return startRecord(h, path); }
    public static void VPStopRecordVideo(long h) { stopRecord(h); }
    public static int VPShotScreenJpeg(long h, String path) { return shot(h, path); }
    /** no frame has been decoded: the size is 0 and the buffer stays untouched */
    public static int VPGetWidth(long h) { return 0; }
    public static int VPGetHeight(long h) { return 0; }
    public static void VPGetShotScreenBgr(long h, byte[] out, int len) { }
    public static int VPStartPlayLocalFile(long h, String path) { return playLocalFile(h, path, "VPCallBack"); }
    public static void VPStopPlayLocalFile(long h) { stopLocalFile(h); }
    public static void VPReqXmlStartPlaybackEx(long h, byte[] xml, int len, String devId) {
        startPlayback(h, xml, len, "VPCallBack");
    }
    public static void VPReqXmlPausePlayback(long h) { pausePlayback(h); }
    public static void VPReqXmlStopPlayback(long h, byte[] xml, int len) { stopPlay(h); }
    public static void VPSetPtz(long h, int cmd) { ptz(h, cmd, 0); }
    public static void VPSetPtzEx(long h, int cmd, int speed) { ptz(h, cmd, speed); }

    // ================ VE: player (VideoSurfaceEx) ================
    public static long VEOpenHandle() { return NcHandle.open("VE", 0); }
    public static int VECloseHandle(long h) { return NcHandle.close(h); }
    public static void VESetCallBack(long h, Object obj) { setCallBack(h, obj); }
    public static void VESetNetInfo(long h, byte[] data, int len) { setNetInfo(h, data, len); }
    public static void VESetNetManage(long h, long nm) { setNetManage(h, nm, false); }
    public static void VESetNetManageAll(long h, long nm) { setNetManage(h, nm, true); }
    public static void VESetHardDecode(long h, boolean b) { setHardDecode(h, b); }
    public static void VESetNsx(long h, boolean b) { setNsx(h, b); }
    public static void VEOnNdkSurfaceCreated(long h) { }
    public static void VEOnNdkSurfaceChanged(long h, int w, int hgt) { }
    public static void VEOnNdkDrawFrame(long h) { }
    public static void VEStartPlayReal(long h) { startPlay(h, "VPCallBack"); }
    public static void VEStartPlayRealMain(long h) { startPlay(h, "VPCallBack"); }
    public static void VEStopPlayReal(long h) { stopPlay(h); }
    public static boolean VEIsPlay(long h) { return flag(h, "Play"); }
    public static boolean VEIsAudio(long h) { return flag(h, "Audio"); }
    public static boolean VEIsRecord(long h) { return flag(h, "Record"); }
    public static boolean VEIsP2p(long h) { return isP2p(h); }
    public static void VEStartAudio(long h) { setAudio(h, true); }
    public static void VEStopAudio(long h) { setAudio(h, false); }
    public static int VEStartRecordVideo(long h, String path) { return startRecord(h, path); }
    public static void VEStopRecordVideo(long h) { stopRecord(h); }
    public static int VEShotScreenJpeg(long h, String path) { return shot(h, path); }
    public static int VEStartPlayLocalFile(long h, String path) { return playLocalFile(h, path, "VPCallBack"); }
    public static void VEStopPlayLocalFile(long h) { stopLocalFile(h); }
    public static void VEReqXmlStartPlayback(long h, byte[] xml, int len) { startPlayback(h, xml, len, "VPCallBack"); }
    public static void VEReqXmlPausePlayback(long h) { pausePlayback(h); }
    public static void VEReqXmlStopPlayback(long h, byte[] xml, int len) { stopPlay(h); }
    public static void VESetPtz(long h, int cmd) { ptz(h, cmd, 0); }
    public static void VESetPtzEx(long h, int cmd, int speed) { ptz(h, cmd, speed); }
    public static void VEMove(long h, float x, float y) { }
    public static void VEZoom(long h, float scale) { }

    // ================ VF: multi-screen fish-eye (FishViewVf) ================
    public static long VFOpenHandle() { return NcHandle.open("VF", 0); }
    public static int VFCloseHandle(long h) { return NcHandle.close(h); }
    public static void VFSetCallBack(long h, Object obj) { setCallBack(h, obj); }
    public static void VFSetNetInfo(long h, byte[] data, int len) { setNetInfo(h, data, len); }
    public static void VFSetNetManage(long h, long nm) { setNetManage(h, nm, false); }
    public static void VFSetNetManageAll(long h, long nm) { setNetManage(h, nm, true); }
    public static void VFSetHardDecode(long h, boolean b) { setHardDecode(h, b); }
    public static void VFSetNsx(long h, boolean b) { setNsx(h, b); }
    public static void VFAddScreen(long h, long screen) { screen(h, screen, true); }
    public static void VFDelScreen(long h, long screen) { screen(h, screen, false); }
    public static void VFStartPlayReal(long h) { startPlay(h, "VDCallBack"); }
    public static void VFStartPlayRealMain(long h) { startPlay(h, "VDCallBack"); }
    public static void VFStopPlayReal(long h) { stopPlay(h); }
    public static boolean VFIsPlay(long h) { return flag(h, "Play"); }
    public static boolean VFIsRecord(long h) { return flag(h, "Record"); }
    public static boolean VFIsP2p(long h) { return isP2p(h); }
    public static void VFStartAudio(long h) { setAudio(h, true); }
    public static void VFStopAudio(long h) { setAudio(h, false); }
    public static int VFStartRecordVideo(long h, String path) { return startRecord(h, path); }
    public static void VFStopRecordVideo(long h) { stopRecord(h); }
    public static int VFShotScreenJpeg(long h, String path) { return shot(h, path); }

    // ================ VD: multi-screen decoder (FishViewEx) ================
    public static long VDOpenHandle() { return NcHandle.open("VD", 0); }
    public static int VDCloseHandle(long h) { return NcHandle.close(h); }
    public static void VDSetCallBack(long h, Object obj) { setCallBack(h, obj); }
    public static void VDSetNetInfo(long h, byte[] data, int len) { setNetInfo(h, data, len); }
    public static void VDSetNetManage(long h, long nm) { setNetManage(h, nm, false); }
    public static void VDSetNetManageAll(long h, long nm) { setNetManage(h, nm, true); }
    public static void VDSetHardDecode(long h, boolean b) { setHardDecode(h, b); }
    public static void VDAddScreen(long h, long screen) { screen(h, screen, true); }
    public static void VDDelScreen(long h, long screen) { screen(h, screen, false); }
    public static void VDStartPlayReal(long h) { startPlay(h, "VDCallBack"); }
    public static void VDStartPlayRealMain(long h) { startPlay(h, "VDCallBack"); }
    public static void VDStopPlayReal(long h) { stopPlay(h); }
    public static boolean VDIsPlay(long h) { return flag(h, "Play"); }
    public static boolean VDIsRecord(long h) { return flag(h, "Record"); }
    public static void VDStartAudio(long h) { setAudio(h, true); }
    public static void VDStopAudio(long h) { setAudio(h, false); }
    public static int VDStartRecordVideo(long h, String path) { return startRecord(h, path); }
    public static void VDStopRecordVideo(long h) { stopRecord(h); }
    public static int VDShotScreenJpeg(long h, String path) { return shot(h, path); }

    // ================ AL: audio talk (UploadRecordUtil) ================
    public static long ALOpenHandle() { return NcHandle.open("AL", 0); }
    public static int ALCloseHandle(long h) { return NcHandle.close(h); }
    public static void ALSetCallBack(long h, Object obj) { setCallBack(h, obj); }
    public static void ALSetDataType(long h, int type) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_s32DataType = type;
    }
    /**
     * the phone's microphone while recording: its input (silence, 20 ms blocks of 8 kHz 16-bit
     * PCM) goes to ALCallBack on the microphone's own thread, a block each 20 ms of the app's
     * clock, until the recording stops or the handle closes
     */
    public static void ALStartRecord(long h) {
        final NcHandle hd = NcHandle.get(h);
        if (hd != null) {
            if (hd.m_bRecord) {
                return;
            }
            hd.m_bRecord = true;
            Thread mic = new Thread(new Runnable() {
                @Override
                public void run() {
                    long lNext = android.os.SystemClock.uptimeMillis() + 20;
                    while (hd.m_bRecord && hd.m_bIsOpen) {
                        android.os.SystemClock.sleep(Math.max(0, lNext - android.os.SystemClock.uptimeMillis()));
                        if (hd.m_bRecord && hd.m_bIsOpen) {
                            hd.invoke("ALCallBack", hd.m_s32DataType, new byte[320]);
                        }
                        lNext += 20;
                    }
                }
            }, "microphone");
            mic.setDaemon(true);
            mic.start();
        }
    }
    public static void ALStopRecord(long h) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_bRecord = false;
    }
    public static void ALStartPlay(long h) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_bPlay = true;
    }
    public static void ALStopPlay(long h) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_bPlay = false;
    }
    /** counts the bytes handed to the (absent) speaker */
    public static void ALDoPlay(long h, byte[] data, int len) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null && hd.m_bPlay) hd.m_s32AudioBytes += Math.max(0, len);
    }

    // ================ UL: alarm video upload (UpLoadVideoFile) ================
    public static long ULOpenHandle() { return NcHandle.open("UL", 0); }
    public static void ULSetCallBack(long h, Object obj) { setCallBack(h, obj); }
    public static void ULSetNetInfo(long h, byte[] data, int len) { setNetInfo(h, data, len); }
    public static void ULSetTransAlarmVideo(long h, byte[] data, int len) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_mapExtra.put("TransAlarmVideo", copy(data, len));
    }
    /** 15 start, 16 progress (percent), 17 end; only for a file that exists */
    public static void ULStart(long h, String path) {
        final NcHandle hd = NcHandle.get(h);
        if (hd == null || path == null || !new File(path).isFile()) {
            return;
        }
        hd.m_bUpload = true;
        hd.m_strFile = path;
        hd.callBack("ULCallBack", 15, 0);
        hd.callBack("ULCallBack", 16, 100);
        hd.post(new Runnable() {
            @Override
            public void run() {
                hd.m_bUpload = false;
                server().storeUpload(hd.m_strFile);
                hd.invoke("ULCallBack", 17, 0);
            }
        });
    }
    public static void ULStop(long h) {
        NcHandle hd = NcHandle.get(h);
        if (hd != null) hd.m_bUpload = false;
    }
}
