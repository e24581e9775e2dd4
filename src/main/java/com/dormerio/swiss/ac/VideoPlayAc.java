/*
 * Plays a video file passed as a FileMode extra and switches the connected device's record mode
 * while playback runs. onCreate asks for transient audio focus if other music is already playing,
 * and onDestroy gives it back.
 * initView reads the FileMode and calls initVideo, which sets the title and queues the actual
 * player setup on the video view. CustomVideoView's start and pause and the completion listener
 * set RecordMode.DEVOCAL_OPEN or RecordMode.REVERT on the device. The right
 * header button opens MyPop for the same file.
 */
package com.dormerio.swiss.ac;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.R;
import com.dormerio.swiss.mode.FileMode;
import com.dormerio.swiss.skin.SkinManager;
import com.dormerio.swiss.view.CustomVideoView;
import com.dormerio.swiss.view.MyPop;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.provide.enums.RecordMode;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayAc extends BaseAc {


    private CustomVideoView videoView;
    private TextView tv_title;
    private ImageView iv_right, iv_left;
    private FrameLayout ll_big;
    /**
     * Comes from the FileMode intent extra; initVideo and clickRight both dereference it, so it
     * must be non-null.
     */
    public com.dormerio.swiss.mode.FileMode fileMode;
    private String TAG = "VideoPlayAc";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_video);

        // Runs right after the layout is set, before the video starts, so other audio can give way
        // first.
        pauseMusicPlay();
    }


    @Override
    protected void shinChange(String skin) {

        SkinManager.setImageSource(this, iv_left, R.drawable.ic_back_black, R.drawable.ic_back_white);
        SkinManager.setBackgroundImage(this, ll_big, R.color.black_colorMainBg, R.color.white_colorMainBg);
        SkinManager.setImageSource(this, iv_right, R.drawable.ic_more_black, R.drawable.ic_more_white);

        List<TextView> textViews = new ArrayList<>();
        textViews.add(tv_title);
        SkinManager.setTextColor(this, textViews);


    }

    @Override
    protected void initView() {
        fileMode = (com.dormerio.swiss.mode.FileMode) getIntent().getSerializableExtra("FileMode");

        ll_big   = $(R.id.ll_big);
        videoView = $(R.id.videoView);
        iv_left   = $(R.id.iv_left);
        iv_right   = $(R.id.iv_right);
        tv_title = $(R.id.tv_title);
        iv_right.setVisibility(View.VISIBLE);

        initVideo();
    }

    /**
     * init VideoView
     */
    public void initVideo() {
        // Removes every .mp4 occurrence from the name for display; for example, clip.mp4 becomes
        // clip.
        tv_title.setText(fileMode.getName().replace(".mp4",""));
        final String path = fileMode.getPath();
        videoView.setZOrderOnTop(true);
        // Player setup waits for a posted Runnable, so it runs on a later turn of the UI thread
        // rather than inside initView.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.setVideoPath(path);
                MediaController mediaController = new MediaController(VideoPlayAc.this);
                addListener(mediaController);
                videoView.setMediaController(mediaController);
                videoView.requestFocus();
                videoView.start();
            }
        });

    }

    private void pauseMusicPlay() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE); //取得AudioManager
        DebugUtils.Log(TAG, "audioManager.isMusicActive():" + audioManager.isMusicActive());
        // Focus is requested only when music is already active. AUDIOFOCUS_GAIN_TRANSIENT asks
        // other players for a short interruption, and the null listener means this screen receives
        // no focus change callbacks.
        if(audioManager.isMusicActive()){
            audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC, //请求播放音乐
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);  //短暂使用
            DebugUtils.Log(TAG, "stop musice");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback every time the screen returns to the foreground.
        videoView.requestFocus();
        videoView.start();
    }


    private void addListener(MediaController mediaController) {
        // Only start and pause have an effect, each setting the device record mode; every query
        // method returns 0 or false. Once its player opens, the video view makes itself the
        // controller's player in place of this one, and CustomVideoView's start and pause then set
        // the mode.
        mediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                SWDeviceManager.getInstance().setRecordMode(RecordMode.DEVOCAL_OPEN);

            }

            @Override
            public void pause() {
                SWDeviceManager.getInstance().setRecordMode(RecordMode.REVERT);
            }

            @Override
            public int getDuration() {
                return 0;
            }

            @Override
            public int getCurrentPosition() {
                return 0;
            }

            @Override
            public void seekTo(int pos) {

            }

            @Override
            public boolean isPlaying() {
                return false;
            }

            @Override
            public int getBufferPercentage() {
                return 0;
            }

            @Override
            public boolean canPause() {
                return false;
            }

            @Override
            public boolean canSeekBackward() {
                return false;
            }

            @Override
            public boolean canSeekForward() {
                return false;
            }

            @Override
            public int getAudioSessionId() {
                return 0;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reaching the end restores the record mode the same way pause does.
                SWDeviceManager.getInstance().setRecordMode(RecordMode.REVERT);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Gives back the audio focus that pauseMusicPlay took, if any.
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        super.onDestroy();
    }

    public void clickLeft(View view) {

        finish();
    }


    public void clickRight(View view) {
        // The skin is applied to the popup before it is shown.
        MyPop myPop = new MyPop(this, fileMode);
        myPop.setSkin();
        myPop.show();
    }

}
