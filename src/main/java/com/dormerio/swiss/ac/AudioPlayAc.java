/*
 * Plays one recorded audio file passed in the launching intent as a serialized FileMode, showing
 * its name, creation time and duration, a seek bar that follows playback and a live waveform view.
 * initView, run from BaseAc.setContentView, binds the views and builds the DormerioAudioPlayer
 * through initMediaPlayer. The play button, the player's callbacks and the isPlaying flag together
 * keep the play or pause icon in step with playback. onCreate also asks for transient audio focus
 * when other music is playing, and onDestroy releases the player and gives the focus back.
 */
package com.dormerio.swiss.ac;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.R;
import com.dormerio.swiss.mode.FileMode;
import com.dormerio.swiss.skin.SkinManager;
import com.dormerio.swiss.utile.DormerioAudioPlayer;
import com.dormerio.swiss.view.MyPop;
import com.dormerio.swiss.view.MyVoiceView;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayAc extends BaseAc {
    private static final String TAG = "AudioPlayAc";
    private SeekBar seekBar;
    private DormerioAudioPlayer dormerioAudioPlayer;
    private ImageView iv_play,iv_left,iv_right;
    private LinearLayout ll_big;
    private TextView tv_title,tv_create,tv_duration;
    /**
     * Read from the "FileMode" intent extra in initView; initMediaPlayer and the more menu both
     * dereference it, so the extra must be present.
     */
    public com.dormerio.swiss.mode.FileMode fileMode;

    private MyPop myPop;
    /**
     * Set by the play button and cleared on finish; onViewData drops waveform data while it is
     * false.
     */
    private boolean isPlaying = false;

    private MyVoiceView myVoiceView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_audio);
        pauseMusicPlay();
    }

    @Override
    protected void shinChange(String skin) {
        SkinManager.setImageSource(this,iv_left,R.drawable.ic_back_black,R.drawable.ic_back_white);
        SkinManager.setBackgroundImage(AudioPlayAc.this,ll_big,R.color.black_colorMainBg,R.color.white_colorMainBg);

        SkinManager.setImageSource(this,iv_right,R.drawable.ic_more_black,R.drawable.ic_more_white);

        SkinManager.setVoiceColor(this,myVoiceView,getResources().getColor(R.color.black_voice_left),
                getResources().getColor(R.color.black_voice_right),getResources().getColor(R.color.white_color_red),
                getResources().getColor(R.color.white_sound_tail));

        List<TextView> textViews = new ArrayList<TextView>();
        textViews.add(tv_title);
        textViews.add(tv_create);
        textViews.add(tv_duration);
        SkinManager.setTextColor(this,textViews);

        SkinManager.setImageSource(this,iv_play,isPlaying ? R.mipmap.pause_black : R.mipmap.play_black,
                isPlaying ? R.mipmap.pause_white : R.mipmap.play_white);
    }

    @Override
    protected void initView() {
        ll_big = $(R.id.ll_big);
        seekBar = $(R.id.seekBar);
        iv_play = $(R.id.iv_play);
        iv_left = $(R.id.iv_left);
        iv_right = $(R.id.iv_right);
        tv_title = $(R.id.tv_title);
        tv_duration = $(R.id.tv_duration);
        tv_create = $(R.id.tv_create);
        myVoiceView = $(R.id.myVoiceView);

        iv_right.setVisibility(View.VISIBLE);

        fileMode = (com.dormerio.swiss.mode.FileMode) getIntent().getSerializableExtra("FileMode");
        seekBar.setProgress(0);

        // Each tap toggles between stop and start; the icon goes through SkinManager so the pause
        // or play image matches the current skin.
        iv_play.setOnClickListener(view -> {
            if(isPlaying){
                dormerioAudioPlayer.stop();
                isPlaying = false;
                SkinManager.setImageSource(AudioPlayAc.this,iv_play,R.mipmap.play_black,R.mipmap.play_white);
            }else {
                dormerioAudioPlayer.start();
                isPlaying = true;
                SkinManager.setImageSource(AudioPlayAc.this,iv_play,R.mipmap.pause_black,R.mipmap.pause_white);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the user lets go of the bar, so a drag does not issue one seek per
            // step; the bar's progress, which onProgress fills from the player's own index, is
            // handed back to setIndex.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dormerioAudioPlayer.setIndex(seekBar.getProgress());
            }
        });
        // Must run after the views are bound, because it writes the title, creation and duration
        // texts.
        initMediaPlayer();

    }

    /**
     * Acts only when another app reports active music; it requests AUDIOFOCUS_GAIN_TRANSIENT on
     * the music stream with a null listener, so no focus changes are reported back here.
     */
    private void pauseMusicPlay(){

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        DebugUtils.Log(TAG,"audioManager.isMusicActive():"+audioManager.isMusicActive());
        if (audioManager.isMusicActive()) {
            audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            DebugUtils.Log(TAG,"stop musice");

        }
    }


    public void initMediaPlayer(){

        tv_title.setText(fileMode.getName());
        tv_create.setText(fileMode.getCreateTime());
        tv_duration.setText(fileMode.getTime());
        // The listener is the only path from the player back to the UI: onFinish resets the button
        // just as a manual stop would, onProgress moves the seek bar, and onViewData feeds the
        // waveform.
        dormerioAudioPlayer = new DormerioAudioPlayer(AudioPlayAc.this, fileMode.getPath(), new DormerioAudioPlayer.OnPlayListener() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinish() {
                dormerioAudioPlayer.stop();
                isPlaying = false;
                SkinManager.setImageSource(AudioPlayAc.this,iv_play,R.mipmap.play_black,R.mipmap.play_white);
            }

            @Override
            public void onProgress(int index) {
                seekBar.setProgress(index);
            }

            @Override
            public void onViewData(float[] floats) {
                // Samples that arrive while stopped are dropped, and they are added only while the
                // view is visible.
                if (!isPlaying) return;
                if(myVoiceView.getVisibility() == View.VISIBLE){
                    myVoiceView.addVoice(floats);
                }

            }
        });


    }

    @Override
    protected void onDestroy() {
        // dormerioAudioPlayer is created in initView, so this relies on setContentView having run
        // in onCreate; the player is released and the audio focus taken in onCreate, if any, given
        // back before the superclass teardown.
        dormerioAudioPlayer.release();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        super.onDestroy();
    }

    public void clickLeft(View view){
        finish();
    }

    /**
     * Builds a fresh MyPop for the current file on every tap and applies the skin before showing
     * it.
     */
    public void clickRight(View view){
        myPop = new MyPop(AudioPlayAc.this,fileMode);
        myPop.setSkin();
        myPop.show();
    }
}
