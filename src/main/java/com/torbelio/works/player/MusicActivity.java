/*
 * Screen that plays one audio file, whose path comes in the starting intent. After the views are
 * set up, the activity binds MediaPlayerService and registers a receiver for its broadcasts. When
 * the service connects, the path is handed over through initData. The play button dispatches on
 * the service's static PLAYFLAG, and incoming broadcasts move the seek bar and fill the time
 * labels. onDestroy unbinds and unregisters in a set order.
 */
package com.torbelio.works.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.works.R;

public class MusicActivity extends Activity {
    private static final String INTENT_PATH = "intent_path";
    /**
     * This is an instance method, so a caller needs an activity object to launch the screen with
     * the path extra.
     */
    public void open(Context context, String path) {
        Intent intent = new Intent(context, MusicActivity.class);
        intent.putExtra(INTENT_PATH, path);
        context.startActivity(intent);
    }
    private String playPath; //播放路径
    private ComponentName mediaPlayerName;
    private SeekBar playSeekBar;
    private TextView currTime;
    private TextView totalTime;
    private ImageView playStateIv;
    private AudioInfoBean audioInfo;

    private MediaPlayerService.MediaPlayerBinder audioBinder;
    private ProgressAudioPlayReceiver audioPlayReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_music_play);
        initView();
        initData();
    }

    private void initData() {
        playPath = getIntent().getStringExtra(INTENT_PATH);
        audioInfo = new AudioInfoBean();
        // With a null or empty path nothing is bound or registered, so audioBinder stays null, the
        // play button does nothing, and onDestroy skips the unbind.
        if (TextUtils.isEmpty(playPath))return;
        audioInfo.setUrl(playPath);
        Intent intent = new Intent(this, MediaPlayerService.class);
        // The service is created if needed, and the binder arrives later in onServiceConnected.
        bindService(intent, serviceConnection,BIND_AUTO_CREATE);
        registerMediaPlayerReceiver();
    }

    private void initView() {
        playStateIv = (ImageView)findViewById(R.id.play_state_iv);
        currTime = (TextView)findViewById(R.id.curr_time_tv);
        totalTime = (TextView)findViewById(R.id.total_time_tv);
        playSeekBar = (SeekBar)findViewById(R.id.play_state_sb);
        playSeekBar.setOnSeekBarChangeListener(new onPlaySeekBarListener());
        playStateIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag picks the action: START starts playback, PAUSE pauses it, and
                // RESUME resumes it.
                playAudioState(MediaPlayerService.PLAYFLAG);
            }
        });


    }

    /**
     * 注册广播接收器
     */
    private void registerMediaPlayerReceiver() {
        audioPlayReceiver = new ProgressAudioPlayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MediaPlayerService.ACTION_UPDATE_PROGRESS);
        intentFilter.addAction(MediaPlayerService.ACTION_UPDATE_DURATION);
        intentFilter.addAction(MediaPlayerService.ACTION_UPDATE_CURRENT_MUSIC);
        intentFilter.addAction(MediaPlayerService.ACTION_STOP_CURRENT_PLAYBACK);
        registerReceiver(audioPlayReceiver, intentFilter);
    }

    /**
     * 监听播放状态的改变
     */
    private void playAudioState(MediaPlayerService.PlayState playFlag) {
        if (audioBinder == null) return;
        // STOP is never set in this code path and falls through to the default, which does
        // nothing.
        switch (playFlag) {
            case RESUME://继续
                resumeAudioPlay();
                break;
            case PAUSE://暂停
                pauseAudioPlay();
                break;
            case START:
                startAudioPlay();  //开始
                break;
            default:
                break;
        }
    }

    /**
     * 开始播放
     */
    private void startAudioPlay() {
        audioBinder.startPlay();
        playStateIv.setBackgroundResource(R.mipmap.release_av_play_bt);//初始状态应该为播放图标
    }

    /**
     * 暂停播放
     */
    private void pauseAudioPlay() {
        audioBinder.pausePlay();
        playStateIv.setBackgroundResource(R.mipmap.release_av_pause_bt);
    }

    /**
     * 继续播放
     */
    private void resumeAudioPlay() {
        audioBinder.resumePlay();
        playStateIv.setBackgroundResource(R.mipmap.release_av_play_bt);
    }

    /**
     * 停止播放
     */
    private void stopAudioPlay() {
        if (audioBinder != null) {
            audioBinder.stopPlay();
            // Puts the seek bar back to 0 and the label to "00:00".
            playSeekBar.setProgress(0);
            String time = DateManager.timeConverts(0);
            currTime.setText(time);
            playStateIv.setBackgroundResource(R.mipmap.release_av_pause_bt);
        }
    }
    /**
     * 进度条的改变监听事件
     */
    private  class onPlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek the player, so the setProgress calls from broadcasts do
            // not loop back into a seek.
            if (fromUser && audioBinder != null) {
                audioBinder.changeProgress(progress);
            }
        }
    }

    //连接服务后取得Binder并初始化播放数据
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioBinder = (MediaPlayerService.MediaPlayerBinder) service;
            // This only prepares the player; playback begins when the button is tapped.
            audioBinder.initData(audioInfo);
            // The component name is kept so that closeServiceConnection can pass it on.
            mediaPlayerName = name;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    public class ProgressAudioPlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();

            if (MediaPlayerService.ACTION_UPDATE_PROGRESS.equals(action)) {//更新时间进度
                int progress = intent.getIntExtra(MediaPlayerService.ACTION_UPDATE_PROGRESS, 0);

                // A position of 0 is ignored. For example, 65000 ms moves the bar to 65000 and
                // shows "01:05".
                if (progress > 0) {
                    playSeekBar.setProgress(progress);
                    String time = DateManager.timeConverts(progress);
                    currTime.setText(time);
                }
            } else if (MediaPlayerService.ACTION_UPDATE_CURRENT_MUSIC.equals(action)) {
                intent.getStringExtra(MediaPlayerService.ACTION_UPDATE_CURRENT_MUSIC);
            } else if (MediaPlayerService.ACTION_UPDATE_DURATION.equals(action)) {
                int duration = intent.getIntExtra(MediaPlayerService.ACTION_UPDATE_DURATION, 0);
                if (duration > 0) {
                    // The seek bar maximum is the duration in milliseconds, so broadcast positions
                    // and user seeks share that unit; 180000 shows "03:00".
                    playSeekBar.setMax(duration);
                    String time = DateManager.timeConverts(duration);
                   totalTime.setText(time);
                }
            } else if (MediaPlayerService.ACTION_STOP_CURRENT_PLAYBACK.equals(action)) {
                // After completion, playback is stopped and the seek bar, the time label and the
                // icon are reset.
                stopAudioPlay();
            }
        }
    }

    private void unregisterReceiver() {
        if(audioPlayReceiver!=null){
            unregisterReceiver(audioPlayReceiver);
        }
        // The field is nulled so a second call does nothing.
        audioPlayReceiver = null;
    }
    private void closeServiceConnection() {
        // The receiver is registered right after bindService, so it tells that a bind was
        // requested, whether or not the service has connected yet.
        if (serviceConnection != null && audioPlayReceiver != null) {
            unbindService(serviceConnection);
            // unbindService does not call onServiceDisconnected, so it is called directly.
            serviceConnection.onServiceDisconnected(mediaPlayerName);
            serviceConnection = null;
        }
    }
    private void closeBinder() {
        if(audioBinder!=null) {
            audioBinder = null;
        }
    }
    @Override
    protected void onDestroy() {
        // closeServiceConnection must run before unregisterReceiver, because it relies on
        // audioPlayReceiver still being non-null to know a bind happened.
        closeBinder();
        closeServiceConnection();
        unregisterReceiver();
        super.onDestroy();
    }
}
