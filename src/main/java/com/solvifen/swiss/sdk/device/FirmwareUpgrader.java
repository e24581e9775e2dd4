/*
 * Sends a firmware file to the device through a DeviceCommandController; the file holds a 20-byte
 * header giving two image sizes, followed by the two images. Each image is announced with
 * parameter 0 and its size, sent as command 1 chunks of at most 128 bytes, and closed with command
 * 2 carrying the sum of its bytes. The first attempt runs resumeTransferTask on a background
 * executor and relies on onDataReceived acknowledgements to send each checksum and move phase from
 * 1 to 2 to 0; every acknowledgement restarts an 18 s timeout. On the first timeout,
 * timeoutHandler calls startUpgrade again with fromStart false, which detaches the data listener
 * and runs initialTransferTask, which sends both images and checksums on fixed delays without
 * waiting for replies. The static phase is shared by both tasks, the callback and every instance.
 */
package com.solvifen.swiss.sdk.device;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solvifen.swiss.provide.enums.UpgradeState;
import com.solvifen.swiss.provide.listeren.OnUpgradeListener;
import com.solvifen.swiss.sdk.common.thread.BackgroundExecutor;
import com.solvifen.swiss.sdk.protocol2.ProtocolManager;
import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.codec.NullChecks;
import com.solvifen.swiss.sdk.codec.StreamUtils;
import com.solvifen.swiss.sdk.module.dfu.DataListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FirmwareUpgrader implements DataListener {
    /**
     * 0 after construction and after an acknowledged success, 1 while the first image is in
     * progress, and 2 while the second is in progress. Because it is static, one upgrader's
     * progress is visible to all others.
     */
    public static int phase = 0;
    private int firstChecksum = 0;
    private long firstSize;
    private File file;
    private String filePath;
    private final int reserved = 0;
    /**
     * True until the first timeout. It makes startUpgrade choose the acknowledgement-driven task;
     * once false, the next start uses the timed task and a further timeout does not retry again.
     */
    private boolean fromStart = true;
    private FileInputStream inputStream = null;
    private long lastActivityTime = 0;
    private UpgradeStateListener stateCallback;
    private int secondChecksum = 0;
    private long secondSize;
    private DeviceCommandController sender;
    private OnUpgradeListener upgradeListener;
    /**
     * Handles any message sent to this handler; only what 0 is posted, 18 s after it was last
     * scheduled. It reports TIME_OUT before retrying, so a listener sees the timeout even when a
     * retry follows.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FirmwareUpgrader.this.upgradeListener.onUpgrade(UpgradeState.TIME_OUT);
            if (FirmwareUpgrader.this.stateCallback != null) {
                FirmwareUpgrader.this.stateCallback.onUpgradeStateChanged(false);
            }
            if (FirmwareUpgrader.this.fromStart) {
                FirmwareUpgrader.this.fromStart = false;
                FirmwareUpgrader.this.startUpgrade();
            }
        }
    };
    /**
     * Sends one image per run, according to phase: in phase 1 it reads the header and announces an
     * image, and in phase 2, reached from onDataReceived, it announces the second image after 6 s.
     * In both cases it then waits 6 s more, arms the timeout and sends the chunks. The checksum is
     * sent later, by onDataReceived.
     */
    private Runnable resumeTransferTask = new Runnable() {
        @Override
        public void run() {
            long count;
            byte[] sendBuf = new byte[128];
            try {
                if (FirmwareUpgrader.phase == 1) {
                    FirmwareUpgrader.this.inputStream = null;
                    FirmwareUpgrader.this.inputStream = new FileInputStream(FirmwareUpgrader.this.filePath);
                    // The 20-byte header carries the sizes of both firmware images
                    byte[] headBuf = new byte[20];
                    FirmwareUpgrader.this.inputStream.read(headBuf, 0, 20);
                    byte[] reverseBytes = ByteUtils.reverse(headBuf);
                    FirmwareUpgrader.this.secondSize = ByteUtils.readLong(reverseBytes, 0, 3);
                    FirmwareUpgrader.this.firstSize = ByteUtils.readLong(reverseBytes, 4, 7);
                    // For example, header sizes of 1000 and 3000 need a file of at least 4020
                    // bytes; a shorter file throws EOFException and follows the FAIL path in the
                    // catch.
                    if (FirmwareUpgrader.this.file.length() < 20 + FirmwareUpgrader.this.firstSize + FirmwareUpgrader.this.secondSize) {
                        throw new EOFException("Firmware file is shorter than its header says");
                    }
                    if (FirmwareUpgrader.this.firstSize != 0) {
                        FirmwareUpgrader.this.sender.setParameter(0, (int) FirmwareUpgrader.this.firstSize);
                    } else {
                        // With an empty first image, phase moves straight to 2 and the second
                        // branch below sends the second image in this same run.
                        FirmwareUpgrader.phase = 2;
                        FirmwareUpgrader.this.sender.setParameter(0, (int) FirmwareUpgrader.this.secondSize);
                    }
                } else if (FirmwareUpgrader.phase == 2) {
                    SystemClock.sleep(6000);
                    FirmwareUpgrader.this.sender.setParameter(0, (int) FirmwareUpgrader.this.secondSize);
                }
                SystemClock.sleep(6000);
                // Armed only after the announcement delays, so the 18 s count covers the data
                // transfer, which each acknowledgement restarts.
                FirmwareUpgrader.this.timeoutHandler.sendEmptyMessageDelayed(0, 18000);
                if (FirmwareUpgrader.phase == 1) {
                    count = 0;
                    // A 300-byte image goes out as 128, 128 and then 44 bytes; only the last piece
                    // is copied into an array of exact length.
                    while (count < FirmwareUpgrader.this.firstSize) {
                        int len;
                        if (FirmwareUpgrader.this.firstSize - count > 128) {
                            len = FirmwareUpgrader.this.inputStream.read(sendBuf, 0, 128);
                            FirmwareUpgrader.this.sender.sendCommand(1, sendBuf);
                        } else {
                            len = FirmwareUpgrader.this.inputStream.read(sendBuf, 0, (int) (FirmwareUpgrader.this.firstSize - count));
                            byte[] transBuf = new byte[len];
                            System.arraycopy(sendBuf, 0, transBuf, 0, len);
                            FirmwareUpgrader.this.sender.sendCommand(1, transBuf);
                        }
                        for (int i = 0; i < len; i++) {
                            // Adds unsigned byte values into an int, so bytes 0xFF and 0x01 add
                            // 256. The running total is sent as command 2 once the device
                            // acknowledges the full size.
                            FirmwareUpgrader.this.firstChecksum += sendBuf[i] & 0xff;
                        }
                        count += len;
                        SystemClock.sleep(20);
                        FirmwareUpgrader.this.upgradeListener.onReceive(count, FirmwareUpgrader.this.secondSize + FirmwareUpgrader.this.firstSize);
                    }
                } else if (FirmwareUpgrader.phase == 2) {
                    long count2 = 0;
                    while (count2 < FirmwareUpgrader.this.secondSize) {
                        int len;
                        if (FirmwareUpgrader.this.secondSize - count2 > 128) {
                            len = FirmwareUpgrader.this.inputStream.read(sendBuf, 0, 128);
                            FirmwareUpgrader.this.sender.sendCommand(1, sendBuf);
                        } else {
                            len = FirmwareUpgrader.this.inputStream.read(sendBuf, 0, (int) (FirmwareUpgrader.this.secondSize - count2));
                            byte[] transBuf = new byte[len];
                            System.arraycopy(sendBuf, 0, transBuf, 0, len);
                            FirmwareUpgrader.this.sender.sendCommand(1, transBuf);
                        }
                        for (int i = 0; i < len; i++) {
                            FirmwareUpgrader.this.secondChecksum += sendBuf[i] & 0xff;
                        }
                        count2 += len;
                        SystemClock.sleep(20);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                StreamUtils.close(FirmwareUpgrader.this.inputStream);
                if (FirmwareUpgrader.this.upgradeListener != null) {
                    FirmwareUpgrader.this.upgradeListener.onUpgrade(UpgradeState.FAIL);
                }
                if (FirmwareUpgrader.this.stateCallback != null) {
                    FirmwareUpgrader.this.stateCallback.onUpgradeStateChanged(false);
                }
            } finally {
                // The stream is closed unless in phase 1, so it stays open and positioned between
                // the two images.
                if (FirmwareUpgrader.phase != 1) {
                    StreamUtils.close(FirmwareUpgrader.this.inputStream);
                }
            }
        }
    };
    /**
     * Used only for the retry: the data listener has been cleared, so nothing waits for
     * acknowledgements and each step follows a fixed delay. Both images and both checksums are
     * sent in one run, and success is reported after the last checksum.
     */
    private Runnable initialTransferTask = new Runnable() {
        @Override
        public void run() {
            long count;
            byte[] sendBuf = new byte[128];
            try {
                // Closes any stream the earlier attempt left open before reopening the file from
                // its start.
                StreamUtils.close(FirmwareUpgrader.this.inputStream);
                FirmwareUpgrader.this.inputStream = new FileInputStream(FirmwareUpgrader.this.filePath);
                // The 20-byte header carries the sizes of both firmware images
                byte[] headBuf = new byte[20];
                FirmwareUpgrader.this.inputStream.read(headBuf, 0, 20);
                byte[] reverseBytes = ByteUtils.reverse(headBuf);
                FirmwareUpgrader.this.secondSize = ByteUtils.readLong(reverseBytes, 0, 3);
                FirmwareUpgrader.this.firstSize = ByteUtils.readLong(reverseBytes, 4, 7);
                if (FirmwareUpgrader.this.file.length() < 20 + FirmwareUpgrader.this.firstSize + FirmwareUpgrader.this.secondSize) {
                    throw new EOFException("Firmware file is shorter than its header says");
                }
                // The sums start again, as the images are sent again
                FirmwareUpgrader.this.firstChecksum = 0;
                FirmwareUpgrader.this.secondChecksum = 0;
                if (FirmwareUpgrader.this.firstSize != 0) {
                    FirmwareUpgrader.phase = 1;
                    FirmwareUpgrader.this.sender.setParameter(0, (int) FirmwareUpgrader.this.firstSize);
                } else {
                    FirmwareUpgrader.phase = 2;
                    FirmwareUpgrader.this.sender.setParameter(0, (int) FirmwareUpgrader.this.secondSize);
                }
                SystemClock.sleep(6000);
                if (FirmwareUpgrader.phase != 0) {
                    count = 0;
                    // When firstSize is 0 this loop does not run, and phase is already 2 from the
                    // branch above.
                    while (count < FirmwareUpgrader.this.firstSize) {
                        int len;
                        if (FirmwareUpgrader.this.firstSize - count > 128) {
                            len = FirmwareUpgrader.this.inputStream.read(sendBuf, 0, 128);
                            FirmwareUpgrader.this.sender.sendCommand(1, sendBuf);
                        } else {
                            len = FirmwareUpgrader.this.inputStream.read(sendBuf, 0, (int) (FirmwareUpgrader.this.firstSize - count));
                            byte[] transBuf = new byte[len];
                            System.arraycopy(sendBuf, 0, transBuf, 0, len);
                            FirmwareUpgrader.this.sender.sendCommand(1, transBuf);
                        }
                        for (int i = 0; i < len; i++) {
                            FirmwareUpgrader.this.firstChecksum += sendBuf[i] & 0xff;
                        }
                        count += len;
                        SystemClock.sleep(40);
                        FirmwareUpgrader.this.upgradeListener.onReceive(count, FirmwareUpgrader.this.secondSize + FirmwareUpgrader.this.firstSize);
                    }
                    // With no first image, the second one was announced above and goes out alone
                    if (FirmwareUpgrader.this.firstSize != 0) {
                        FirmwareUpgrader.this.sender.sendCommand(2, FirmwareUpgrader.this.firstChecksum);
                        SystemClock.sleep(6000);
                        FirmwareUpgrader.phase = 2;
                        FirmwareUpgrader.this.sender.setParameter(0, (int) FirmwareUpgrader.this.secondSize);
                        SystemClock.sleep(6000);
                    }
                    long count2 = 0;
                    while (count2 < FirmwareUpgrader.this.secondSize) {
                        int len;
                        if (FirmwareUpgrader.this.secondSize - count2 > 128) {
                            len = FirmwareUpgrader.this.inputStream.read(sendBuf, 0, 128);
                            FirmwareUpgrader.this.sender.sendCommand(1, sendBuf);
                        } else {
                            len = FirmwareUpgrader.this.inputStream.read(sendBuf, 0, (int) (FirmwareUpgrader.this.secondSize - count2));
                            byte[] transBuf = new byte[len];
                            System.arraycopy(sendBuf, 0, transBuf, 0, len);
                            FirmwareUpgrader.this.sender.sendCommand(1, transBuf);
                        }
                        for (int i = 0; i < len; i++) {
                            FirmwareUpgrader.this.secondChecksum += sendBuf[i] & 0xff;
                        }
                        count2 += len;
                        SystemClock.sleep(40);
                        // Progress for the second image continues from firstSize, so the count
                        // reaches the combined size when both images are done.
                        FirmwareUpgrader.this.upgradeListener.onReceive(FirmwareUpgrader.this.firstSize + count2, FirmwareUpgrader.this.secondSize + FirmwareUpgrader.this.firstSize);
                    }
                    FirmwareUpgrader.this.sender.sendCommand(2, FirmwareUpgrader.this.secondChecksum);
                    FirmwareUpgrader.this.upgradeListener.onUpgrade(UpgradeState.SUCCESS);
                    if (FirmwareUpgrader.this.stateCallback != null) {
                        FirmwareUpgrader.this.stateCallback.onUpgradeStateChanged(false);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                StreamUtils.close(FirmwareUpgrader.this.inputStream);
                if (FirmwareUpgrader.this.upgradeListener != null) {
                    FirmwareUpgrader.this.upgradeListener.onUpgrade(UpgradeState.FAIL);
                }
                if (FirmwareUpgrader.this.stateCallback != null) {
                    FirmwareUpgrader.this.stateCallback.onUpgradeStateChanged(false);
                }
            } finally {
                // The stream is left open while phase is still 1; the catch closes it on failure.
                if (FirmwareUpgrader.phase == 2) {
                    StreamUtils.close(FirmwareUpgrader.this.inputStream);
                }
            }
        }
    };

    /**
     * Receives true when an upgrade starts, and false on timeout, failure or success.
     */
    public interface UpgradeStateListener {
        void onUpgradeStateChanged(boolean on);
    }

    public FirmwareUpgrader(DeviceCommandController sender, String filePath, OnUpgradeListener listener) {
        this.sender = sender;
        this.filePath = filePath;
        this.upgradeListener = listener;
        // Resetting the static phase here affects any other upgrader still running.
        phase = 0;
    }

    /**
     * Besides checking the path, it sets the file whose length the transfer tasks compare against
     * the header sizes.
     */
    private boolean checkFileExists() {
        if (this.filePath == null || "".equals(this.filePath)) {
            this.upgradeListener.onUpgrade(UpgradeState.NO_FILE);
            return false;
        }
        this.file = new File(this.filePath);
        if (this.file == null || !this.file.exists()) {
            this.upgradeListener.onUpgrade(UpgradeState.NO_FILE);
            return false;
        }
        return true;
    }

    public void startUpgrade() {
        // Does nothing unless sender and listener pass NullChecks.allNonNull and the file exists.
        if (NullChecks.allNonNull(this.sender, this.upgradeListener) && checkFileExists()) {
            phase = 1;
            if (this.stateCallback != null) {
                this.stateCallback.onUpgradeStateChanged(true);
            }
            if (this.fromStart) {
                // Registers for acknowledgements only in this mode; the retry path clears the
                // listener so stray acknowledgements do not change phase.
                ProtocolManager.getInstance().setDataListener(this);
                BackgroundExecutor.getInstance().execute(this.resumeTransferTask);
                return;
            }
            ProtocolManager.getInstance().setDataListener(null);
            BackgroundExecutor.getInstance().execute(this.initialTransferTask);
        }
    }

    /**
     * progress is the count the device reports for the current image. A phase advances only when
     * progress equals that image's size exactly; a count that overshoots or falls short leaves
     * phase unchanged.
     */
    @Override
    public void onDataReceived(long progress) {
        this.timeoutHandler.removeMessages(0);
        this.lastActivityTime = System.currentTimeMillis();
        // Each acknowledgement pushes the timeout 18 s further out, so only a silence longer than
        // 18 s triggers it.
        this.timeoutHandler.sendEmptyMessageDelayed(0, 18000);
        // For example, with firstSize 300, progress 300 sends the first checksum, sets phase 2 and
        // runs resumeTransferTask again, which waits 6 s, announces the second image, waits 6 s
        // and sends it.
        if (phase == 1 && progress == this.firstSize) {
            this.sender.sendCommand(2, this.firstChecksum);
            phase = 2;
            BackgroundExecutor.getInstance().execute(this.resumeTransferTask);
            return;
        } else if (phase == 2 && progress == this.secondSize) {
            this.sender.sendCommand(2, this.secondChecksum);
            phase = 0;
            this.upgradeListener.onUpgrade(UpgradeState.SUCCESS);
            this.timeoutHandler.removeMessages(0);
            if (this.stateCallback != null) {
                this.stateCallback.onUpgradeStateChanged(false);
            }
        }
        if (this.upgradeListener != null) {
            if (phase == 1) {
                this.upgradeListener.onReceive(progress, this.firstSize + this.secondSize);
            } else if (phase == 2) {
                // In phase 2, with firstSize 300 and progress 500, the listener receives 800
                // against the combined size.
                this.upgradeListener.onReceive(this.firstSize + progress, this.firstSize + this.secondSize);
            }
        }
    }

    public void setStateCallback(UpgradeStateListener callback) {
        this.stateCallback = callback;
    }
}
