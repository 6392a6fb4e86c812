/*
 * Sends a firmware file to a device packet by packet, driven by offset replies from the device.
 * Each ordinary offset passed to onTransOffset makes the matching packet of the local file be
 * read, wrapped by PacketBuilder, sent through CommandSender, and reported to the listener as a
 * percentage. The end offset makes it compute the local file CRC, compare it with the CRC the
 * device returned, and send back the verdict; on a mismatch the transfer restarts by announcing
 * the file length again. resume() starts or restarts the exchange unless the device replied within
 * the last five seconds. When a listener is set, completion and error close the file and drop the
 * shared instance, so the next getInstance() builds a fresh upgrader.
 */
package com.caltenex.ble.upgrade.firmware;

import com.caltenex.ble.R;
import com.caltenex.ble.conn.cmd.CommandBuilder;
import com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener;
import com.caltenex.ble.conn.sender.CommandSender;
import com.caltenex.ble.util.BleLog;
import com.caltenex.ble.util.BytesUtil;
import com.caltenex.ble.util.ContextUtil;

import java.util.Arrays;

/**
 * 固件升级器。
 * <p>
 * 固件升级过程：
 * 发包 ---> 校验 ---> 发包 ---> (全部包传输完毕) ---> 校验 ---> 发包 ---> (全部包传输完毕) ---> 校验 ---> (成功)
 * --|						|					|                        |
 * (超时)                       (失败)                (超时)                     (失败)
 * --|						|					|                        |
 * --|				       (重发)                 --|                      (重发)
 * --|						|					|                        |
 * ---------------------------------------------------------------------------
 */
public class FirmwareUpgrader {
    /**
     * 传输结束偏移值
     */
    private static final int END_OFFSET = 0xFFFF;

    /**
     * Quiet period after the last device reply during which resume() treats the transfer as still
     * running.
     */
    private static final long TIMEOUT_MS = 5 * 1000L;

    /**
     * Created lazily by getInstance() and cleared by release(), so a finished upgrade never reuses
     * old file or progress state.
     */
    private static FirmwareUpgrader instance;

    private CRPBleFirmwareUpgradeListener listener;

    private PacketBuilder packetBuilder;
    private UpgradeFile upgradeFile;

    /**
     * -1 until the first reply, which makes isWithinTimeout() false, so the first resume() always
     * sends the file length.
     */
    private long lastActionTime;

    /**
     * Starting at -1 lets the first value, even 0, reach the listener.
     */
    private int lastProgress;

    public FirmwareUpgrader() {
        this.packetBuilder = new PacketBuilder();
        lastActionTime = -1;
        lastProgress = -1;
    }

    public static FirmwareUpgrader getInstance() {
        if (instance == null) {
            instance = new FirmwareUpgrader();
        }
        return instance;
    }

    /**
     * 设置升级监听器
     *
     * @param listener 监听器
     */
    public void setListener(CRPBleFirmwareUpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * A negative offset means the reply had fewer than two bytes; it is ignored without refreshing
     * the timeout. Any value other than END_OFFSET is the index of the next 64-byte packet the
     * device wants.
     */
    public void onTransOffset(TransOffset transOffset) {
        int offset = transOffset.parseOffset();
        BleLog.log("upgrade trans offset: " + offset);
        if (offset < 0) return;
        // Stamping the time before dispatch stops a resume() within five seconds from restarting a
        // transfer that is still moving.
        recordActionTime();

        if (offset == END_OFFSET) {
            // With the end offset, extra holds the CRC the device computed; it is only set when
            // the reply was four bytes long.
            checkCrc(transOffset.getExtra());
        } else {
            sendFrame(offset);
            updateProgress(offset);
        }
    }

    /**
     * 恢复传输
     */
    public void resume() {
        ensureFileOpen();
        // If the file is open and the device has been quiet for at least TIMEOUT_MS, the length is
        // sent to restart; inside the window nothing is sent.
        if (upgradeFile != null && !isWithinTimeout()) {
            sendFileSize();
        } else if (upgradeFile == null) {
            notifyError(ContextUtil.getContext().getString(R.string.dfu_status_error_msg));
        }
    }

    /**
     * 数据传输结束，进行 CRC 校验
     *
     * @param upgradeCrc 固件升级文件 CRC
     */
    private void checkCrc(int upgradeCrc) {
        if (upgradeFile == null) {
            notifyError(ContextUtil.getContext().getString(R.string.dfu_status_error_msg));
            return;
        }
        // 打开固件升级文件
        ensureFileOpen();
        // 计算本地文件 CRC
        int calculateCrc = upgradeFile.calcCrc();
        BleLog.log("upgradeFileCrc: " + upgradeCrc);
        BleLog.log("calcFileCrc: " + calculateCrc);
        boolean crcCheckSuccess = (upgradeCrc == calculateCrc);
        // 发送校验结果
        sendVerifyResult(crcCheckSuccess);
        // 校验失败，重新发送固件
        if (!crcCheckSuccess) {
            // Sending the length again makes the device start the whole transfer over.
            sendFileSize();
        }
    }

    /**
     * Without a listener the error is neither reported nor followed by release(). The code 23 is
     * passed through unchanged.
     */
    private void notifyError(String deviceMessage) {
        if (listener == null) return;
        int errorCode = 23;
        listener.onError(errorCode, deviceMessage);
        release();
    }

    private void sendVerifyResult(boolean crcCheckSuccess) {
        // Four zero bytes report success and four 0xFF bytes report failure. On success
        // notifyCompleted() runs first, so the file may already be closed when this command goes
        // out.
        byte[] status = new byte[4];
        if (crcCheckSuccess) {
            notifyCompleted();
        } else {
            Arrays.fill(status, (byte) 0xFF);
        }
        sendCommand(CommandBuilder.build(99, status));
    }

    /**
     * 发送命令
     *
     * @param cmd 命令，参考 {@link #sendFileSize()}，{@link #sendFrame(int)}，{@link #sendVerifyResult(boolean)}
     */
    private void sendCommand(byte[] cmd) {
        CommandSender.getInstance().send(cmd);
    }

    /**
     * 发送对应的传输块数据
     *
     * @param frameOffset 传输块偏移
     */
    private void sendFrame(int frameOffset) {
        // The request is dropped after reopening, so the device must ask for this offset again.
        if (upgradeFile == null) {
            BleLog.log("UpgradeFileManager is null");
            ensureFileOpen();
            return;
        }

        byte[] frame = upgradeFile.readPacket(frameOffset);
        BleLog.log("transBytes: " + BytesUtil.bytesToString(frame));
        // Null means the offset lies past the end of the file or the read failed; the file is
        // reopened and the transfer restarts from the length.
        if (frame == null) {
            restartFile();
            sendFileSize();
        } else {
            byte[] cmd = packetBuilder.build(frame);
            sendCommand(cmd);
        }
    }

    private void release() {
        closeFile();
        instance = null;
    }

    private void updateProgress(int offset) {
        if (listener == null || upgradeFile == null) return;

        // Integer percentage over full packets plus one: a 6500-byte file gives 101 + 1 = 102, so
        // offset 51 yields 5100 / 102 = 50.
        int progress = offset * 100 / upgradeFile.getPacketCount();
        if (progress != lastProgress) {
            lastProgress = progress;
            // Speed is not measured here; -1 is passed every time.
            float speed = -1.0f;
            listener.onUpgradeProgressChanged(progress, speed);
        }
    }

    private void sendFileSize() {
        long fileLength = upgradeFile.getFileLength();
        // A negative length means the length read failed; the file is reopened and resume()
        // decides whether to send again.
        if (fileLength < 0) {
            restartFile();
            resume();
        } else {
            byte[] firmwareLength = BytesUtil.longToBytes(fileLength);
            byte[] cmd = CommandBuilder.build(99, firmwareLength);
            sendCommand(cmd);
        }
    }

    private void notifyCompleted() {
        if (listener == null) return;
        listener.onUpgradeCompleted();
        release();
    }

    private void ensureFileOpen() {
        if (upgradeFile != null) return;

        upgradeFile = UpgradeFile.open();
    }

    private void closeFile() {
        if (upgradeFile == null) return;

        upgradeFile.close();
        upgradeFile = null;
    }

    /**
     * Reopening gives a fresh RandomAccessFile for the same file.
     */
    private void restartFile() {
        closeFile();
        ensureFileOpen();
    }

    private void recordActionTime() {
        lastActionTime = System.currentTimeMillis();
    }

    private boolean isWithinTimeout() {
        // Example: a reply 3000 ms ago leaves 5000 - 3000 = 2000 > 0, which is true; after exactly
        // 5000 ms the result is false.
        return TIMEOUT_MS - (System.currentTimeMillis() - lastActionTime) > 0;
    }
}
