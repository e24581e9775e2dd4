/*
 * Checks the home screen's panels against the StandInHeadset. Choosing a mode preset, sound
 * effect, mic EQ or speaker EQ must send the matching parameters, and settings changed through
 * SWDeviceManager must move the on-screen highlight. Panel items are found by tag through
 * tagged(), and values the headset received are read back with headset.lastValue. waitFor polls
 * for a value rather than reading it once.
 */
package com.dormerio.swiss.ac;

import static com.solvifen.swiss.standin.StandInHeadset.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormerio.swiss.R;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.provide.enums.SoundEffect;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.sdk.protocol.Protocol.DspParam;
import com.solvifen.swiss.sdk.protocol.Protocol.EqParam;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.protocol.Protocol.MicGainParam;
import com.solvifen.swiss.sdk.protocol.Protocol.MonitorChannel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

public class HomePanelsTest extends Screens {

    /**
     * Sends a down and an up 20 ms apart at the view's horizontal centre and the given height; the
     * sliders read y, so 1 means the top and height - 1 the bottom.
     */
    private static void tap(View v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
    }

    private void waitFor(Object expected, Supplier<Integer> value) {
        // Compares as Integers whatever expected is, an int or an enum's getValue(); a null from
        // the headset before any message just keeps it waiting.
        runUntil(() -> Integer.valueOf(expected.toString()).equals(value.get()), 5000);
    }

    @Test
    public void modePanelOpensThePresetScreenWhichDrivesTheHeadset() {
        HomeAc home = home();
        // Tapping 00 then 10 opens SoundAc on the default preset.
        tagged(home.getWindow().getDecorView(), "00").performClick();
        tagged(home.getWindow().getDecorView(), "10").performClick();
        SoundAc sound = next(SoundAc.class);
        assertEquals(sound.getString(R.string.sound_default), ((TextView) sound.findViewById(R.id.tv_title)).getText().toString());
        // The default preset as sent: signal flow NORMAL_CLOSE, AGC 1, music mix 100, reverb 65
        // and monitor 90.
        waitFor(RecordMode.NORMAL_CLOSE.getValue(), () -> headset.lastValue(MessageType.EFFECT_PARAM, DspParam.DSP_SIGFLOW_BITMAP.getCode()));
        assertEquals((Integer) 1, headset.lastValue(MessageType.AGC_PARAM, 0));
        assertEquals((Integer) 100, headset.lastValue(MessageType.EFFECT_PARAM, DspParam.MUSIC_MIXER.getCode()));
        assertEquals((Integer) 65, headset.lastValue(MessageType.EFFECT_PARAM, DspParam.REVB_RATIO.getCode()));
        assertEquals((Integer) 90, headset.lastValue(MessageType.MONITOR, MonitorChannel.MONITOR_BOTH_CHANNEL.getCode()));

        View sliders = sound.findViewById(R.id.ll_soundViews);
        for (int i = 0; i < 4; i++) {
            // A tap at the top of each of the four sliders sets it to its maximum.
            tap(child(sliders, i), 1);
        }
        ((View) sound.findViewById(R.id.switchBtn)).performClick();
        // The switch turned music mix off, which the headset sees as 0.
        waitFor(0, () -> headset.lastValue(MessageType.EFFECT_PARAM, DspParam.MUSIC_MIXER.getCode()));
        AudioManager audio = (AudioManager) sound.getSystemService(Context.AUDIO_SERVICE);
        // a tap at the top commits the maximum, one at the bottom zero
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With the sliders at their maxima the headset gets ANS 3 and reverb 100, and the monitor
        // level follows the reverb.
        assertEquals((Integer) 3, headset.lastValue(MessageType.ANS_PARAM, 0));
        assertEquals((Integer) 100, headset.lastValue(MessageType.EFFECT_PARAM, DspParam.REVB_RATIO.getCode()));
        assertEquals(headset.lastValue(MessageType.EFFECT_PARAM, DspParam.REVB_RATIO.getCode()),
                headset.lastValue(MessageType.MONITOR, MonitorChannel.MONITOR_BOTH_CHANNEL.getCode()));
        tap(child(sliders, 0), child(sliders, 0).getHeight() - 1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Dry has music off, which a new switch already shows: the preset still sends it
        SWDeviceManager.getInstance().setMusicMix(State.OPEN);
        waitFor(100, () -> headset.lastValue(MessageType.EFFECT_PARAM, DspParam.MUSIC_MIXER.getCode()));
        tagged(home.getWindow().getDecorView(), "11").performClick();
        next(SoundAc.class);
        waitFor(RecordMode.DRY_CLOSE.getValue(), () -> headset.lastValue(MessageType.EFFECT_PARAM, DspParam.DSP_SIGFLOW_BITMAP.getCode()));
        waitFor(0, () -> headset.lastValue(MessageType.EFFECT_PARAM, DspParam.MUSIC_MIXER.getCode()));
    }

    @Test
    public void effectAndEqChoicesReachTheHeadsetAndItsReportsMoveTheHighlight() {
        HomeAc home = home();
        View root = home.getWindow().getDecorView();
        tagged(root, "01").performClick();
        tagged(root, "23").performClick();
        waitFor(SoundEffect.CHILDREN.getValue(), () -> headset.lastValue(MessageType.EFFECT_PARAM, DspParam.SOUND_EFFECT.getCode()));
        // Set through the SDK, not the screen: the headset's report alone must move the highlight
        // from 23 to 22.
        SWDeviceManager.getInstance().setSoundEffect(SoundEffect.WOMAN); // set elsewhere: the report moves the highlight
        runUntil(() -> tagged(root, "22").isSelected(), 5000);
        assertFalse(tagged(root, "23").isSelected());

        tagged(root, "02").performClick();
        tagged(root, "31").performClick();
        // 02 then 31 picks the mic EQ LOW.
        waitFor(MicPresetEQ.LOW.getValue(), () -> headset.lastValue(MessageType.MIC_PARAM, MicGainParam.SYS_PRESET_EQ.getCode()));
        SWDeviceManager.getInstance().setMicEQ(MicPresetEQ.SOFT);
        runUntil(() -> tagged(root, "33").isSelected() && !tagged(root, "31").isSelected(), 5000);
    }

    @Test
    public void withoutAMicTheEqRowSetsTheSpeakerAndTheMicPanelsRefuse() {
        HomeAc home = home();
        View root = home.getWindow().getDecorView();
        headset.setExtMic(false);
        // Without a mic, item 32 becomes the speaker preset eq_item3, and tapping it sends
        // SPK_PARAM preset 2.
        runUntil(() -> home.getString(R.string.eq_item3).equals(((TextView) tagged(root, "32")).getText().toString()), 5000);
        tagged(root, "32").performClick();
        waitFor(2, () -> headset.lastValue(MessageType.SPK_PARAM, EqParam.SYS_PRESET_EQ.getCode()));
        runUntil(() -> tagged(root, "32").isSelected(), 5000);
        tagged(root, "00").performClick();
        // Tapping 00 without a mic must not open the ll_fix panel.
        assertTrue(home.findViewById(R.id.ll_fix).getVisibility() != View.VISIBLE);

        headset.disconnect();
        runUntil(() -> home.getString(R.string.device_disconnect).equals(((TextView) home.findViewById(R.id.tv_title)).getText().toString()), 5000);
        tagged(root, "02").performClick();
        // After the drop, tapping 02 only shows the disconnect toast.
        assertEquals(home.getString(R.string.device_disconnect), ShadowToast.getTextOfLatestToast());
    }
}
