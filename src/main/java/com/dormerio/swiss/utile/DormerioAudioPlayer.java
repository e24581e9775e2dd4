/*
 * Plays a file as raw PCM (16-bit, stereo, 44100 Hz) through a streaming AudioTrack and reports
 * progress and per-chunk level extremes on the main thread. start builds a new track and hands
 * playAudioData to a single background thread. That method loads the whole file into 4096-byte
 * chunks, drops the first chunk and writes the rest in order. The volatile status and the shared
 * index let stop, release and setIndex, called from other threads, end or move that loop. Listener
 * callbacks are posted through a main-looper Handler, so they run on the UI thread.
 */
package com.dormerio.swiss.utile;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DormerioAudioPlayer {

    private static final String TAG = "DormerioAudioPlayer";
    private static final int SAMPLE_RATE = 44100;
    private Context mContext;
    private AudioTrack mAudioTrack;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
    private int mBufferSizeInBytes = 0;
    /**
     * volatile because the worker thread polls it while stop and release change it from the
     * caller's thread.
     */
    private volatile Status mStatus = Status.STATUS_NO_READY;
    private String mFilePath;
    /**
     * One worker thread, so a second start queues its playback behind the one already running
     * instead of running alongside it.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnPlayListener playListener;   // 监听音频播放状态

    public DormerioAudioPlayer(Context context, OnPlayListener playListener) {
        this.mContext = context;
        this.playListener = playListener;
    }

    public DormerioAudioPlayer(Context context, String filePath, OnPlayListener playListener) {
        this.mContext = context;
        this.playListener = playListener;
        this.mFilePath = filePath;
    }

    private void createAudioTrack(String filePath) throws IllegalStateException {
        this.mFilePath = filePath;
        if (mAudioTrack != null) {
            mAudioTrack.release();
        }
        // 4096 bytes is 1024 stereo 16-bit frames of 4 bytes each, about 23 ms of audio at 44100
        // Hz. The same size sets the file chunk length.
        mBufferSizeInBytes = 4096;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mAudioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AUDIO_FORMAT)
                            .setSampleRate(SAMPLE_RATE)
                            .setChannelMask(CHANNEL)
                            .build())
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setBufferSizeInBytes(mBufferSizeInBytes)
                    .build();
        }else{
            mAudioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE,
                    CHANNEL, AUDIO_FORMAT,
                    mBufferSizeInBytes, AudioTrack.MODE_STREAM);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            mAudioTrack.setBufferSizeInFrames(mBufferSizeInBytes);
        }

        mStatus = Status.STATUS_READY;
    }

    /**
     * 播放音频流
     */
    public void start() {
        // A fresh AudioTrack is built on every start, releasing the one before, which also sets the
        // status to READY before the checks below.
        createAudioTrack(mFilePath);
        if (mStatus == Status.STATUS_NO_READY || mAudioTrack == null) {
            if (playListener != null)
                playListener.onError("播放器未初始化！");
        }
        if (mStatus == Status.STATUS_START) {
            throw new IllegalStateException("正在播放...");
        }

        Log.d(TAG, "===start===");
        mStatus = Status.STATUS_START;
        mExecutorService.execute(() -> {
            try {
                playAudioData();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                mMainHandler.post(() -> playListener.onError(e.getMessage()));
            }
        });
    }

    /**
     * index is the next chunk to write. setIndex changes it while the loop runs, and it returns to
     * 0 only after a full pass, so a loop that returns early leaves it where it stopped.
     */
    int totPag, index = 0;

    private void playAudioData() throws IOException {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(mFilePath)));
            byte[] buffer = new byte[mBufferSizeInBytes];
            List<byte[]> chunks = new ArrayList<>();

            // The whole file is read before any audio plays, and reading stops early if the status
            // leaves STATUS_START. A short final read leaves the rest of that chunk as zeros,
            // since each buffer is freshly allocated.
            while (dis.read(buffer) != -1 && mStatus == Status.STATUS_START) {
                chunks.add(buffer);
                // A new array is needed each time because chunks keeps references; reusing one
                // buffer would make every entry hold the last data read.
                buffer = new byte[mBufferSizeInBytes];
            }
            if (chunks.size() > 0) {
                // Dropping the first chunk means the first 4096 bytes of the file are never
                // played.
                chunks.remove(0);
            }
            // totPag is the count that setIndex scales percentages against.
            totPag = chunks.size();
            Log.d(TAG, "totPag: " + totPag + TAG + "：" + mBufferSizeInBytes);
            if (mAudioTrack == null) {
                return;
            }
            mAudioTrack.play();
            // index is read again on each pass, so a setIndex call jumps playback forward or back.
            // A value at or past the end ends the loop and leads to onFinish.
            for (; index < chunks.size(); ) {
                // release clears mAudioTrack from another thread, which ends playback here without
                // calling onFinish.
                if (mAudioTrack == null) {
                    return;
                }
                byte[] bytes = chunks.get(index);
                index++;
                // 进度在此处计算，避免主线程执行时读取到已变化的index
                double percent = Math.ceil((double)index / chunks.size() * 100);
                Log.d(TAG, "进度：" + (int) percent + "%");
                if (playListener != null) {
                    mMainHandler.post(() -> {
                        playListener.onProgress((int) percent);
                        playListener.onViewData(getDataMaxMinValue(bytes));
                    });
                }
                try {
                    // In stream mode write blocks until the data is queued, which paces the loop
                    // at playback speed. A failed write is only logged, and that chunk is skipped.
                    mAudioTrack.write(bytes, 0, bytes.length);
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.toString());
                }
            }

            mMainHandler.post(() -> {
                if (playListener != null) {
                    playListener.onFinish();
                }
            });
            index = 0;
        } finally {
            if (dis != null) {
                dis.close();
            }
        }
    }

    public void setIndex(int progress) {
        if (totPag != 0) {
            // progress is a percentage: with 200 chunks, 50 gives index 100. Before the first load
            // totPag is 0 and the call does nothing.
            index = progress * totPag / 100;
        }
    }

    /**
     * 停止播放音频
     */
    public void stop() {
        Log.d(TAG, "===stop===");
        // There is nothing to stop unless a playback has been started.
        if (mStatus == Status.STATUS_NO_READY || mStatus == Status.STATUS_READY) {
            return;
        } else {
            mStatus = Status.STATUS_STOP;
            mAudioTrack.stop();
            release();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        Log.d(TAG, "==release===");
        // Setting NO_READY also ends the file-reading loop, which runs only while the status is
        // STATUS_START.
        mStatus = Status.STATUS_NO_READY;
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * 用于获取音频数据的最大最小值，用于显示可视化音频
     *
     * @param data 音频数据
     * @return 最大最小值
     */
    private float[] getDataMaxMinValue(byte[] data) {
        if (data == null) {
            return null;
        }

        // Each frame is 4 bytes: a little-endian left sample, then a right sample. Bytes left over
        // past the last whole frame are ignored.
        int length = data.length / 4;

        short lFrameMaxValue = 0;
        short lFrameMinValue = 0;
        short rFrameMaxValue = 0;
        short rFrameMinValue = 0;

        for (int i = 0; i < length; i++) {
            //左声道
            short lData = (short) (((data[i * 4 + 1] & 0xff) << 8) | (data[i * 4] & 0xff));
            //右声道
            short rData = (short) (((data[i * 4 + 3] & 0xff) << 8) | (data[i * 4 + 2] & 0xff));

            // The first frame seeds all four extremes; an empty array skips the loop and yields
            // four zeros.
            if (i == 0) {
                lFrameMaxValue = lData;
                lFrameMinValue = lData;
                rFrameMaxValue = rData;
                rFrameMinValue = rData;
            } else {
                if (lData > lFrameMaxValue) {
                    lFrameMaxValue = lData;
                } else if (lData < lFrameMinValue) {
                    lFrameMinValue = lData;
                }
                if (rData > rFrameMaxValue) {
                    rFrameMaxValue = rData;
                } else if (rData < rFrameMinValue) {
                    rFrameMinValue = rData;
                }
            }
        }
        // The order is left max, left min, right max, right min, each divided by 32768 into the
        // range -1 to just under 1; for example, 16384 gives 0.5.
        return new float[]{lFrameMaxValue / 32768f, lFrameMinValue / 32768f, rFrameMaxValue / 32768f, rFrameMinValue / 32768f};
    }

    /**
     * 播放状态
     */
    public enum Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //播放中
        STATUS_START,
        //已经停止
        STATUS_STOP,
    }

    /**
     * playAudioData calls these through the main-thread Handler; start can also call onError
     * directly on the caller's thread.
     */
    public interface OnPlayListener {
        void onProgress(int position);

        void onFinish();

        void onError(String errorMsg);

        void onViewData(float[] levels);
    }

}
