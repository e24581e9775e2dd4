/*
 * Bound service that plays a single audio URL with a MediaPlayer and reports progress by
 * broadcast. An activity drives it through MediaPlayerBinder: initData prepares the player
 * asynchronously, and the other calls start, pause, resume, stop or seek. A Handler runs the
 * reporting work. An 800 ms progress loop sends the position, while title and duration are sent
 * after preparation or start. The static PLAYFLAG is shared with the activity and says which
 * action the play button should take next. Completion sends a stop broadcast, to which the
 * activity replies with stopPlay.
 */
package com.torbelio.works.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.IOException;

public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private MediaPlayer mediaPlayer;
    private AudioInfoBean info = null;//多媒体的实体类

    /**
     * Holds the next button action, not the current state: start and resume set PAUSE, pause sets
     * RESUME, and stop sets START.
     */
    public static PlayState PLAYFLAG = PlayState.START;

    public static final String ACTION_UPDATE_PROGRESS = "com.solvifen.audio.UPDATE_PROGRESS";
    public static final String ACTION_UPDATE_CURRENT_MUSIC = "com.solvifen.audio.UPDATE_CURRENT_MUSIC";
    public static final String ACTION_UPDATE_DURATION = "com.solvifen.audio.UPDATE_DURATION";
    public static final String ACTION_STOP_CURRENT_PLAYBACK = "com.solvifen.audio.ACTION_STOP_CURRENT_PLAYBACK";

    /**
     * Follows the last start, pause, resume or stop call, and gates the progress broadcasts.
     */
    private boolean isPlaying = false;  //判断当前是否正在播放
    /**
     * handler处理的任务
     */
    private static final int updateProgress = 1;  //更新歌曲进度
    private static final int updateCurrentMusic = 2;    //更新当前歌曲
    private static final int updateDuration = 3;    //更新歌曲时长
    private static final int stopMusic = 4; //停止播放

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, the main
     * thread, so every message below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case updateProgress:   //更新进度
                    toUpdateProgress();
                    break;
                case updateCurrentMusic://更新当前歌曲及时长
                    toUpdateCurrentMusic();
                    toUpdateDuration();
                    break;
                case updateDuration://更新当前歌曲的时长
                    toUpdateDuration();
                    break;
                case stopMusic:
                    toStopCurrentPlayback();
                    break;
            }
        }
    };
    private Binder audioBinder;
    @Override
    public void onCreate() {
        super.onCreate();
        audioBinder = new MediaPlayerBinder();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        cleanupPlayer(mp);
        // Returning true marks the error as handled, so the MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private void cleanupPlayer(MediaPlayer mp) {
        if (mp != null) {
            try {
                if(mp.isPlaying()){
                    mp.stop();
                }
                mp.release();
                // The field must not keep the released player: later calls on it would throw
                // IllegalStateException.
                mediaPlayer = null;
                isPlaying = false;
            } catch (Exception e) {
                // If isPlaying or stop throws, release and the field reset are skipped.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (handler != null) {
            // Routes the completion through the handler, which broadcasts
            // ACTION_STOP_CURRENT_PLAYBACK to the activity.
            handler.sendEmptyMessage(stopMusic);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return audioBinder;
    }

    private void init(AudioInfoBean audioInfo) {
        // A null bean is ignored, and the previous info and player are kept.
        if (audioInfo == null) return;
        info = audioInfo;
        initPlayerData(audioInfo.getUrl());
    }

    /**
     * 播放准备
     */
    private void initPlayerData(String url) {
        try {
            // A previous player, if any, is stopped and released before it is replaced.
            cleanupPlayer(mediaPlayer);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once. The prepared listener fires later and only sends
            // updates; playback waits for startPlay.
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(new onPreparedListener());
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            cleanupPlayer(mediaPlayer);
        } catch (SecurityException e) {
            e.printStackTrace();
            cleanupPlayer(mediaPlayer);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            cleanupPlayer(mediaPlayer);
        } catch (IOException e) {
            e.printStackTrace();
            cleanupPlayer(mediaPlayer);
        }
    }
    /**
     * 开始播放
     */
    private void play() {
        taskStartPlay();
    }
    /**
     * 暂停播放
     */
    private void pause() {
        // Pausing only happens while the player is actually playing, and the flag then tells the
        // button to resume.
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            isPlaying = false;
            PLAYFLAG = PlayState.RESUME;
            mediaPlayer.pause();
        }
    }

    /**
     * 继续播放
     */
    private void resume() {
        if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
            isPlaying = true;
            PLAYFLAG = PlayState.PAUSE;
            mediaPlayer.start();
        }
    }

    /**
     * 停止播放
     */
    private synchronized void stop() {
        // Sets the flags back to START but keeps the player object and does not release it.
        isPlaying = false;
        PLAYFLAG = PlayState.START;
        taskStopPlay();
    }

    /**
     * 修改播放的进度
     */
    private void changePlayerProgress(int position) {
        if (mediaPlayer == null) return;
        // The activity passes seek bar progress, whose maximum is the duration in milliseconds, so
        // the position is in milliseconds.
        mediaPlayer.seekTo(position);
    }

    /**
     * 停止播放
     */
    protected synchronized void taskStopPlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * 开始播放
     */
    private void taskStartPlay() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        isPlaying = true;
        PLAYFLAG = PlayState.PAUSE;
        // Starts the progress loop and sends the title and the duration at once.
        handler.sendEmptyMessage(updateProgress);
        handler.sendEmptyMessage(updateCurrentMusic);
    }

    /**
     * 更新当前播放进度
     */
    private void toUpdateProgress() {
        // While paused or stopped nothing is broadcast, but the loop below keeps rescheduling
        // itself until clearhandler removes it.
        if (null != mediaPlayer&&isPlaying) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_PROGRESS);
            // The extra key is the action string itself, and the receiver reads it the same way.
            intent.putExtra(ACTION_UPDATE_PROGRESS, currentPosition);
            sendBroadcast(intent);
        }
        handler.sendEmptyMessageDelayed(updateProgress, 800);
    }

    /**
     * 更新当前歌曲时长
     */
    private void toUpdateDuration() {
        if (null != mediaPlayer) {
            // getDuration returns milliseconds, which the activity uses directly as the seek bar
            // maximum.
            int duration = mediaPlayer.getDuration();
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_DURATION);
            intent.putExtra(ACTION_UPDATE_DURATION, duration);
            sendBroadcast(intent);
        }
    }

    /**
     * 更新当前歌曲
     */
    private void toUpdateCurrentMusic() {
        if (info == null) return;
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_CURRENT_MUSIC);
        intent.putExtra(ACTION_UPDATE_CURRENT_MUSIC, info.getTitle());
        sendBroadcast(intent);
    }

    /**
     * 歌曲播放完成，停止当前播放
     */
    private void toStopCurrentPlayback() {
        Intent intent = new Intent();
        intent.setAction(ACTION_STOP_CURRENT_PLAYBACK);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped and released first, then the handler is dropped, and the callbacks
        // that check for a null handler then do nothing.
        closeTaskPlay();
        clearhandler();
        closeBinder();
    }

    private void closeBinder() {
        if(audioBinder!=null){
            audioBinder=null;
        }
    }

    /**
     * 销毁播放
     */
    private void closeTaskPlay() {
        // stop resets the flags, then the player is released and nulled so that later binder calls
        // return early.
        stop();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    private class onPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (handler == null) return;
            handler.sendEmptyMessage(updateProgress);
            handler.sendEmptyMessage(updateCurrentMusic);
        }
    }

    private void clearhandler() {
        if (handler != null) {
            // Only the self-repeating progress ticks are removed; any other messages already
            // queued are left in the queue.
            handler.removeMessages(updateProgress);
            handler = null;
        }
    }
    /**
     * The activity casts the IBinder it receives to this class, so its calls run the service
     * methods directly on the caller's thread.
     */
    public class MediaPlayerBinder extends Binder {

        /**
         * 初始化歌曲信息
         */
        public void initData(AudioInfoBean audioInfo) {
            init(audioInfo);
        }

        /**
         * 开始播放音乐
         */
        public void startPlay() {
            play();
        }

        /**
         * 暂停播放
         */
        public void pausePlay() {
            pause();
        }

        /**
         * 停止播放
         */
        public void stopPlay() {
            stop();
        }
        /**
         * 继续播放
         */
        public void resumePlay() {
            resume();
        }
        /**
         * 返回当前的播放状态
         */
        public boolean isPlaying() {
            // Returns the service's own flag, not MediaPlayer.isPlaying.
            return isPlaying;
        }
        /**
         * 做出改变后重新更改进度条
         */
        public void changeProgress(int position) {
            changePlayerProgress(position);
        }

        /**
         * 服务于Activity之间的通信
         * 通知Activity更新当前歌曲及时间信息
         */
        public void notifyActivity(){
            // Sends the title and duration again for an activity that needs them refreshed.
            toUpdateCurrentMusic();
            toUpdateDuration();
        }
    }

    public enum PlayState {
        START,PAUSE,RESUME,STOP
    }
}
