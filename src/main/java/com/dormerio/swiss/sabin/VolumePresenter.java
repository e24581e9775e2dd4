/*
 * Reads and sets the music stream volume through AudioManager and forwards setting changes to a
 * SystemVolumeChange listener. The constructor obtains the AudioManager and at once registers a
 * ContentObserver on Settings.System with descendants included. Every change under that URI, not
 * only volume, therefore reaches onChange, until unregisterVolumeChangeReceiver is called.
 */
package com.dormerio.swiss.sabin;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

/**
 * 音量管理
 */
public class VolumePresenter {
    private String TAG = "VolumePresenter";
    private Context mContext;
    private AudioManager audioManager;
    private SettingsContentObserver mSettingsContentObserver;
    private SystemVolumeChange systemVolumeChange;

    public VolumePresenter(Context context) {
        mContext = context;
        initAudioManager();
    }


    public void setSystemVolumeChange(SystemVolumeChange systemVolumeChange) {
        this.systemVolumeChange = systemVolumeChange;
    }

    private void initAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        registerVolumeChangeReceiver();
    }

    /**
     * 打开系统声音, 并设置音量
     *
     * @param volume 音量
     */
    public void setSystemVolume(int volume) {
        // Looks up its own AudioManager instead of using the field. volume is a stream index from
        // 0 to getMaxSystemVolume, and FLAG_PLAY_SOUND plays the feedback sound when it changes.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "音量：" + currentVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 获取系统最大音量
     */
    public int getMaxSystemVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取当前系统音量
     */
    public int getSystemVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public interface SystemVolumeChange {
        void onChange(boolean selfChange);
    }

    /**
     * 音量变化注册
     */
    private void registerVolumeChangeReceiver() {
        // The new Handler binds to the constructing thread's Looper, so onChange runs on that
        // thread, which must have a Looper.
        mSettingsContentObserver = new SettingsContentObserver(mContext, new Handler());
        mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
    }

    /**
     * 取消音量关注
     */
    public void unregisterVolumeChangeReceiver() {
        mContext.getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    private class SettingsContentObserver extends ContentObserver {

        Context context;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The listener may be set after registration, so changes that arrive before
            // setSystemVolumeChange are dropped.
            if (systemVolumeChange != null) {
                systemVolumeChange.onChange(selfChange);
            }
        }
    }
}
