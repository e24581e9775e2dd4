/*
 * Shows a full-screen, bottom-anchored dialog that plays one audio file through
 * MediaPlayerService. builder() inflates the layout and wires the controls, then on a worker
 * thread binds the service and registers a receiver for its progress, duration and stop
 * broadcasts. The binder arrives through the service connection and is the handle every control
 * uses, so taps and seeks do nothing until it arrives. The receiver updates the seek bar and time
 * labels, and cancle() tears everything down in a fixed order before dismissing.
 */
package com.torbelio.works.player;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.works.R;

/**
 * 播放界面
 */

public class PlayerDialog {
    ImageView playStateIv;
    TextView currTime;//当前时间
    TextView totalTime;//总时间
    SeekBar playSeekBar;
    /**
     * Non-null from registration until unregisterReceiver(); closeServiceConnection() also reads
     * it as the sign that a bind was requested.
     */
    ProgressAudioPlayReceiver audioPlayReceiver;
    AudioInfoBean audioInfo;
    private String playPath;//要播放文件的路径
    private Dialog dialog;
    private Context context;
    /**
     * Set only in onServiceConnected and cleared by closeBinder(); every playback call checks it
     * for null first.
     */
    private MediaPlayerService.MediaPlayerBinder audioBinder;
    private ComponentName mediaPlayerName;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioBinder = (MediaPlayerService.MediaPlayerBinder) service;
            // audioInfo was created on the worker thread before bindService was called, so it
            // already holds the path here.
            audioBinder.initData(audioInfo);
            // Kept so closeServiceConnection() can pass it to the disconnect callback.
            mediaPlayerName = name;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public PlayerDialog(Context context, String playPath) {
        this.context = context;
        this.playPath = playPath;
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

    /**
     * Order matters: playback is stopped while the binder is still set, then the binder is
     * dropped, then the service is unbound while the receiver field still marks the bind, and only
     * then is the receiver unregistered. Swapping the last two would skip unbindService.
     */
    public void cancle() {
        stopAudioPlay();
        closeBinder();
        closeServiceConnection();
        unregisterReceiver();//注销广播
        if (dialog != null) dialog.dismiss();

    }

    public PlayerDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_paly, null);

        initView(view);

        initData();

        dialog = new Dialog(context, R.style.dialog_media_default) {

            @Override
            public void dismiss() {
                super.dismiss();
            }
        };

        // With both flags off, the back key and outside taps do not close the dialog; the way out
        // is a tap on the root view, which runs cancle() and its cleanup.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The window takes the full display width and height, so the dialog covers the whole
        // screen.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = context.getResources().getDisplayMetrics().heightPixels;

        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialog.addContentView(view, new LinearLayout.LayoutParams(lp.width, lp.height));

        dialog.show();
        return this;
    }

    private void initView(View view) {
        playStateIv = (ImageView) view.findViewById(R.id.play_state_iv);
        currTime = (TextView) view.findViewById(R.id.curr_time_tv);
        totalTime = (TextView) view.findViewById(R.id.total_time_tv);
        playSeekBar = (SeekBar) view.findViewById(R.id.play_state_sb);

        view.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancle();
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new onPlaySeekBarListener());

        playStateIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioState(MediaPlayerService.PLAYFLAG);
            }
        });
    }

    private void initData() {
        // Binding and receiver registration run off the main thread; the service callbacks and
        // broadcasts still arrive on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initAudioPlayData();
            }
        }).start();
    }

    private void initAudioPlayData() {
        audioInfo = new AudioInfoBean();
        // With an empty path nothing is bound or registered, so the binder stays null, every
        // control is inert and cleanup skips unbinding.
        if (TextUtils.isEmpty(playPath)) return;
        audioInfo.setUrl(playPath);
        Intent mediaPlayerIntent = new Intent(context, MediaPlayerService.class);
        context.bindService(mediaPlayerIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        registerMediaPlayerReceiver();
    }

    private void registerMediaPlayerReceiver() {
        audioPlayReceiver = new ProgressAudioPlayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MediaPlayerService.ACTION_UPDATE_PROGRESS);
        intentFilter.addAction(MediaPlayerService.ACTION_UPDATE_DURATION);
        intentFilter.addAction(MediaPlayerService.ACTION_UPDATE_CURRENT_MUSIC);
        intentFilter.addAction(MediaPlayerService.ACTION_STOP_CURRENT_PLAYBACK);
        context.registerReceiver(audioPlayReceiver, intentFilter);
    }

    private void playAudioState(MediaPlayerService.PlayState playState) {
        // A null binder means the service has not connected yet or the dialog was cancelled, and
        // the call is then ignored.
        if (audioBinder == null) return;
        switch (playState) {
            case START:
                audioBinder.startPlay();
                // The icon's selected state tracks playing: true after START or RESUME, false
                // after PAUSE.
                playStateIv.setSelected(true);
                break;
            case PAUSE:
                audioBinder.pausePlay();
                playStateIv.setSelected(false);
                break;
            case RESUME:
                audioBinder.resumePlay();
                playStateIv.setSelected(true);
                break;
        }
    }

    private void stopAudioPlay() {
        if (audioBinder != null) {
            audioBinder.stopPlay();
            // Resets the seek bar and current-time label to zero here, because the receiver
            // ignores a zero position and would never do it.
            playSeekBar.setProgress(0);
            String time = DateManager.timeConverts(0);
            currTime.setText(time);
            playStateIv.setSelected(false);
        }
    }

    private void unregisterReceiver() {
        if (audioPlayReceiver != null) {
            context.unregisterReceiver(audioPlayReceiver);
        }
        // Cleared even if already null, so a second cancle() neither unregisters twice nor unbinds
        // again.
        audioPlayReceiver = null;
    }

    private void closeServiceConnection() {
        // The receiver is registered right after bindService, so it tells that a bind was
        // requested, whether or not the service has connected yet.
        if (serviceConnection != null && audioPlayReceiver != null) {
            // unbindService rejects a connection that is not bound, so the field is nulled
            // afterwards to keep a repeated call from reaching it.
            context.unbindService(serviceConnection);
            serviceConnection.onServiceDisconnected(mediaPlayerName);
            serviceConnection = null;
        }
    }

    private void closeBinder() {
        if (audioBinder != null) {
            audioBinder = null;
        }
    }

    private class onPlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser filters out the setProgress calls made by the receiver, so broadcast
            // updates are not echoed back to the service as seeks.
            if (fromUser && audioBinder != null) {
                audioBinder.changeProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class ProgressAudioPlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) return;
            String action = intent.getAction();
            if (MediaPlayerService.ACTION_UPDATE_PROGRESS.equals(action)) {
                int currentPosition = intent.getIntExtra(MediaPlayerService.ACTION_UPDATE_PROGRESS, 0);
                // Zero or missing positions are skipped; the label and bar are reset only by
                // stopAudioPlay().
                if (currentPosition > 0) {
                    playSeekBar.setProgress(currentPosition);
                    String progressString = DateManager.timeConverts(currentPosition);
                    currTime.setText(progressString);
                }
            } else if (MediaPlayerService.ACTION_UPDATE_CURRENT_MUSIC.equals(action)) {
                intent.getStringExtra(MediaPlayerService.ACTION_UPDATE_CURRENT_MUSIC);

            } else if (MediaPlayerService.ACTION_UPDATE_DURATION.equals(action)) {
                int duration = intent.getIntExtra(MediaPlayerService.ACTION_UPDATE_DURATION, 0);
                if (duration > 0) {
                    // The bar's max equals the duration, so progress values share its units: with
                    // a duration of 90000, a position of 45000 puts the thumb halfway.
                    playSeekBar.setMax(duration);
                    String durationString = DateManager.timeConverts(duration);
                    totalTime.setText(durationString);
                }
            } else if (MediaPlayerService.ACTION_STOP_CURRENT_PLAYBACK.equals(action)) {
                // A stop broadcast from the service resets the controls the same way cancel does,
                // but keeps the dialog, binding and receiver.
                stopAudioPlay();
            }
        }
    }
}
