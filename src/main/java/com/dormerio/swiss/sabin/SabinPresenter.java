/*
 * Runs recording from an external device through the SWDeviceManager singleton and turns its PCM
 * callbacks into a WAV file, level readings and a running timestamp. startRecordAudio stores the
 * mode, sets recordState and calls start. start creates a WriteWavFile only in audio mode and
 * registers an OnReadListener. In audio mode each chunk goes to handlePcm for per-channel peaks
 * and then into the file. In video mode each chunk goes raw to the VolumeListener. About once per
 * second of audio the timestamp is recomputed and MyHandler logs it. onReadEnd resets the
 * counters, clears recordState and finishes the file.
 */
package com.dormerio.swiss.sabin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dormerio.library.DebugUtils;
import com.torbelio.works.wav.WriteWavFile;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.provide.listeren.OnBatteryListener;
import com.solvifen.swiss.provide.listeren.OnEQListener;
import com.solvifen.swiss.provide.listeren.OnEffectListener;
import com.solvifen.swiss.provide.listeren.OnExtMicStatusListener;
import com.solvifen.swiss.provide.listeren.OnReadListener;
import com.solvifen.swiss.provide.listeren.OnSwissListener;
import com.solvifen.swiss.provide.listeren.OnUpgradeListener;

/**
 * sabine功能实现，提供各种对添加监听的方法
 */
public class SabinPresenter {
    private String TAG = "SabinPresenter";
    //录音状态
    public boolean recordState = false;
    private WriteWavFile writeWavFile;
    private Context context;
    private VolumeListener volumeListener;
    private int channelCount = 2;//通道数
    private int sampleRate = 44_100;//采样率
    private long lastTotalLen = 0;
    /**
     * 2 channels × 44,100 Hz × 2 bytes = 176,400 bytes per second. It is computed once from the
     * field initialisers, so later changes to channelCount or sampleRate do not update it.
     */
    private long bytesPerSecond = channelCount * sampleRate * 2;//1s 音频数据大小
    private short testIndex = 500;
    public MyHandler handler;
    private long audioTimestamp;//音频时间戳
    private boolean connState;
    private long media_beging = 0;

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public SabinPresenter(Context context) {
        this.context = context;
        DebugUtils.Log(TAG, "----SabinPresenter----");
        // The no-argument Handler binds to the Looper of the constructing thread, which must have
        // one.
        handler = new MyHandler();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The message content is ignored. Each message formats the current audioTimestamp,
            // which the read callback writes, and logs it.
            String time = CommentUtils.getTimeFromMillis(audioTimestamp);
            DebugUtils.Log(TAG, "time:" + time);
        }
    }

    public void connect() {
        if (!connState) {
            SWDeviceManager.getInstance().connect();
        }
    }

    public void destroy() {
        if (recordState) {
            SWDeviceManager.getInstance().stopAutoRecord();
        }
        SWDeviceManager.getInstance().disconnect();
    }

    public void startRecordAudio(boolean isVideo) {
        //防止连续点击
        if (CommentUtils.isFastDoubleClick(1000)) {
            // Ignored when less than a second has passed since the last accepted isFastDoubleClick
            // call anywhere, because that timestamp is shared.
            return;
        }
        // Must be set before start, which reads it to choose whether to create a WAV file and how
        // to route each chunk.
        this.isVideo = isVideo;
        //开始录音
        recordState = true;

        start();
    }

    /**
     * 无麦模式
     */

    public void withoutMicEvent() {
        SWDeviceManager.getInstance().startWithoutExtMic();
    }

    public void stopRecordAudio() {
        recordState = false;
        SWDeviceManager.getInstance().stopAutoRecord();
    }

    public void addListener(OnSwissListener onSwissListener, OnBatteryListener onBatteryListener) {
        if (onSwissListener != null) SWDeviceManager.getInstance().setOnSwissListener(onSwissListener);
        if (onBatteryListener != null) SWDeviceManager.getInstance().setOnBatteryListener(onBatteryListener);
    }

    public void addMicrophoneStateChange(OnExtMicStatusListener listener) {
        SWDeviceManager.getInstance().setOnExtMicStatusListener(listener);
    }

    public void addEQStateListener(OnEQListener eqListener) {
        SWDeviceManager.getInstance().setOnEQListener(eqListener);
    }

    public void addEffectStateListener(OnEffectListener effectListener) {
        SWDeviceManager.getInstance().setOnEffectListener(effectListener);
    }


    /**
     * 初始化audio文件信息
     */
    private void initFileData() {
        // Failures here are only printed, and recording still starts.
        try {
            writeWavFile = new WriteWavFile();
            writeWavFile.init(sampleRate, channelCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when there is no writer or it has no path. onReadEnd drops the writer, so a
     * recording's path is available only until its read ends.
     */
    public String getFilePath() {
        if (writeWavFile == null) {
            return "";
        } else {
            if (writeWavFile.getfilePath() != null) {
                return writeWavFile.getfilePath();
            } else {
                return "";
            }
        }
    }

    private boolean isVideo = false;

    private void start() {
        if (!isVideo) initFileData();
        SWDeviceManager.getInstance().startAutoRecord(new OnReadListener() {
            public void onRead(byte[] bytes, long pts) {
                DebugUtils.Log(TAG, "startAutoRecord pcm:" + bytes.length);
                try {
                    if (!isVideo) {
                        // Both branches call volumeListener without a null check, so
                        // setVolumeListener must come before recording. An exception here is
                        // caught below, and this chunk is then not written.
                        handlePcm(bytes);
                        if (writeWavFile != null) {
                            writeWavFile.write(bytes);
                        }
                    } else {
                        //0.视频音频回调
                        volumeListener.onVideo4AudioListener(bytes, pts);
                    }

                    //约每1s音频数据更新一次时间戳
                    if (pts - lastTotalLen > bytesPerSecond) {
                        // pts is treated as a running byte count. Once it has moved more than
                        // 176,400 bytes past the last update, the time in ms is pts / 176,400 ×
                        // 1000. For example, pts 352,800 gives 2000 ms, logged as "00:00:02".
                        lastTotalLen = pts;
                        audioTimestamp = (long) (pts / (channelCount * sampleRate * 2.0) * 1000);
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRead(byte[] bytes, long pts, long extra) {
                onRead(bytes, pts);
            }

            @Override
            public void onReadEnd() {
                // Resetting both values lets the next recording start from zero, and this message
                // logs "00:00:00".
                audioTimestamp = 0;
                lastTotalLen = 0;
                handler.sendEmptyMessage(0);
                recordState = false;
                try {
                    if (writeWavFile != null) {
                        // Dropping the writer after stop makes getFilePath return "" and lets the
                        // next start create a new one.
                        writeWavFile.stop();
                        writeWavFile = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, false, false);
    }

    /**
     * 耳机升级
     *
     * @param path 升级包路径
     */
    public void OTA(String path, OnUpgradeListener onUpgradeListener) {
        SWDeviceManager.getInstance().startUpgrade(path, onUpgradeListener);
    }


    /**
     * onVolumeListener receives getDataMaxMinValue's array in the order maxLeft, minLeft,
     * maxRight, minRight. onVideo4AudioListener receives each raw chunk with its pts in video
     * mode.
     */
    public interface VolumeListener {
        void onVolumeListener(float[] levels);
        void onVideo4AudioListener(byte[] bytes, long pts);
    }

    /**
     * 处理pcm数据
     *
     * @param pcm pcm data
     */
    private void handlePcm(byte[] pcm) {
        if (pcm == null) return;
        volumeListener.onVolumeListener(getDataMaxMinValue(pcm));
    }
    /**
     * 获取最大，最小值
     * @param data 音频pcm数据
     */
    private float[] getDataMaxMinValue(byte[] data) {
        if (data == null) {
            return null;
        }
        short l1 = 0; // 左声道最大值
        short l2 = 0; // 左声道最小值
        short r1 = 0; // 右声道最大值
        short r2 = 0; // 右声道最小值
        int pcmLen = data.length;
        int cycleLen = 4;
        // Reads data as interleaved 16-bit little-endian stereo, four bytes per frame. Trailing
        // bytes that do not fill a frame are ignored, and fewer than four bytes leave every value
        // 0.
        int dataLen = pcmLen / cycleLen;

        for (int i = 0; i < dataLen; i++) {
            int leftLow = 0x00ff & (data[i * 4] & 0x00ff);
            int leftHigh = 0x00ff & (data[i * 4 + 1] & 0x00ff);
            // For example, bytes 0x34, 0x12 give 0x1234 = 4660, and bytes 0x00, 0x80 give 0x8000,
            // which the short cast turns into -32768.
            short left = (short) (leftHigh << 8 | leftLow);
            int rightLow = 0x00ff & (data[i * 4 + 2] & 0x00ff);
            int rightHigh = 0x00ff & (data[i * 4 + 3] & 0x00ff);
            short right = (short) (rightHigh << 8 | rightLow);
            // The first frame seeds both extremes, so an all-positive or all-negative chunk is not
            // pulled toward 0.
            if (i == 0) {
                l1 = l2 = left;
                r1 = r2 = right;
            } else {
                l1 = left > l1 ? left : l1;
                l2 = left < l2 ? left : l2;
                r1 = right > r1 ? right : r1;
                r2 = right < r2 ? right : r2;
            }
        }
        // Dividing by 32768 scales to about -1.0..1.0: -32768 becomes -1.0 and 32767 about
        // 0.99997.
        float max = 32768.0F;
        float maxLeft = l1 / max;
        float minLeft = l2 / max;
        float maxRight = r1 / max;
        float minRight = r2 / max;
        DebugUtils.Log(TAG, "maxLeft:" + maxLeft);
        DebugUtils.Log(TAG, "minLeft:" + minLeft);
        DebugUtils.Log(TAG, "maxRight:" + maxRight);
        DebugUtils.Log(TAG, "minRight:" + minRight);

        return new float[]{maxLeft, minLeft, maxRight, minRight};
    }

}
