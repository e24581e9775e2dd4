/*
 * Covers the recordings list and the audio and video players built on files in the works and video
 * folders. wav() writes fixture files whose sizes and modification times decide which rows show
 * and in what order. list() reaches RecordListAc from home, rows() lays the RecyclerView out so
 * its rows exist, and popup() returns the latest popup of the more menu. The tests check filtering
 * and order, thumbnails on reused rows, player start and stop, open files, delete confirmation,
 * record modes during video, audio focus, and sharing, renaming and deleting.
 */
package com.dormerio.swiss.ac;

import static com.solvifen.swiss.standin.StandInHeadset.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dormerio.swiss.MyApp;
import com.dormerio.swiss.R;
import com.dormerio.swiss.mode.FileMode;
import com.dormerio.swiss.sabin.CommentUtils;
import com.dormerio.swiss.utile.DormerioAudioPlayer;
import com.dormerio.swiss.view.MyDialog;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.sdk.protocol.Protocol.DspParam;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.torbelio.works.PathManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class RecordsTest extends Screens {

    /** A 44.1 kHz stereo 16-bit WAV of a tone, bytes of PCM long, last modified at time. */
    private static File wav(String dir, String name, int bytes, long time) throws IOException {
        // Makes the folder if needed. Only the first four header bytes, RIFF, are filled and the
        // other 40 stay zero, with samples from byte 44 on.
        new File(dir).mkdirs();
        File f = new File(dir, name);
        byte[] data = new byte[44 + bytes];
        System.arraycopy("RIFF".getBytes(), 0, data, 0, 4);
        // Little-endian 16-bit samples of amplitude 8000; with an odd byte count the last byte
        // stays zero.
        for (int i = 44; i + 1 < data.length; i += 2) {
            short s = (short) (8000 * Math.sin(i / 40.0));
            data[i] = (byte) s;
            data[i + 1] = (byte) (s >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        // Set after the write, which would otherwise move the time; the lists order rows by it.
        f.setLastModified(time);
        return f;
    }

    private RecordListAc list() {
        home().findViewById(R.id.iv_left).performClick();
        return next(RecordListAc.class);
    }

    private static List<?> rows(RecordListAc ac) {
        RecyclerView rv = ac.findViewById(R.id.recyclerView);
        // Measuring and laying out at 480 by 2000 makes the RecyclerView create the row views that
        // getChildAt and performClick need, so callers run it before touching rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return ((com.dormerio.swiss.adapter.RecordListAdapter) rv.getAdapter()).getList();
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void listShowsFilesOver10000BytesOldestFirstAndPlaysOneToItsEnd() throws IOException {
        String works = PathManager.getWorksPath();
        // Sizes on disk are the PCM plus 44: 30044 for the two kept files, and 9044 for short.wav,
        // which is under 10000 and so left out.
        wav(works, "newer.wav", 30000, 2_000_000_000_000L);
        wav(works, "older.wav", 30000, 1_000_000_000_000L);
        wav(works, "short.wav", 9000, 1_500_000_000_000L);
        wav(MyApp.videoPath, "clip.mp4", 20000, 1_000_000_000_000L);
        RecordListAc ac = list();
        List<?> files = rows(ac);
        assertEquals(2, files.size());
        // Oldest modification time first, so older.wav at 1.0e12 ms comes before newer.wav at
        // 2.0e12 ms.
        assertEquals("older.wav", ((File) files.get(0)).getName());
        assertEquals("newer.wav", ((File) files.get(1)).getName());
        ((android.view.View) ac.findViewById(R.id.tv_video).getParent()).performClick();
        // The video tab lists the mp4 from MyApp.videoPath; the audio tab is chosen again before
        // playing.
        assertEquals("clip.mp4", ((File) rows(ac).get(0)).getName());
        ((android.view.View) ac.findViewById(R.id.tv_audio).getParent()).performClick();

        RecyclerView rv = ac.findViewById(R.id.recyclerView);
        rows(ac);
        rv.getChildAt(0).performClick();
        AudioPlayAc player = next(AudioPlayAc.class);
        // The player's title is the file name without its extension.
        assertEquals("older", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        ImageView play = player.findViewById(R.id.iv_play);
        play.performClick();
        assertEquals(R.mipmap.pause_white, shadowOf(play.getDrawable()).getCreatedFromResId());
        SeekBar bar = player.findViewById(R.id.seekBar);
        // Playback runs to the end by itself: the icon returns to play, the bar sits at 100 and
        // the voice view holds drawn lines.
        runUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.mipmap.play_white, 5000);
        assertEquals(100, bar.getProgress());
        assertFalse(((List<?>) ReflectionHelpers.getField(player.findViewById(R.id.myVoiceView), "lineList")).isEmpty());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnVideosThumbnail() throws IOException {
        File one = wav(MyApp.videoPath, "one.mp4", 20000, 1_000_000_000_000L);
        File two = wav(MyApp.videoPath, "two.mp4", 20000, 1_100_000_000_000L);
        // Distinct frame sizes tell the thumbnails apart: 2 wide for one.mp4 and 3 wide for
        // two.mp4.
        ShadowMediaMetadataRetriever.addFrame(one.getPath(), 1, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(two.getPath(), 1, Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        RecordListAc ac = list();
        ((android.view.View) ac.findViewById(R.id.tv_video).getParent()).performClick();
        RecyclerView rv = ac.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // One holder is bound to row 0 and then to row 1, as a RecyclerView reuses rows; oldest
        // first puts one.mp4 at 0 and two.mp4 at 1.
        RecyclerView.ViewHolder row = adapter.createViewHolder(rv, 0);
        ImageView pic = row.itemView.findViewById(R.id.iv_video_pic);
        adapter.bindViewHolder(row, 0);
        runUntil(() -> pic.getDrawable() != null, 5000);
        adapter.bindViewHolder(row, 1);
        // Rebinding must clear the old picture at once and then load only the new file's, 3 pixels
        // wide.
        assertNull(pic.getDrawable());
        runUntil(() -> pic.getDrawable() != null, 5000);
        assertEquals(3, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theAudioPlayerStoppedWhileReadingDoesNotCrashAndReleasesAPlayedTrackWhenStartedAgain() throws Exception {
        File rec = wav(PathManager.getWorksPath(), "again.wav", 20000, 1_000_000_000_000L);
        boolean[] finished = {false};
        DormerioAudioPlayer player = new DormerioAudioPlayer(app, rec.getPath(), new DormerioAudioPlayer.OnPlayListener() {
            public void onProgress(int position) {}
            public void onFinish() { finished[0] = true; }
            public void onError(String errorMsg) {}
            public void onViewData(float[] doubles) {}
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on the player's own threads land in this list instead of ending the run; the old
        // handler is put back in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            player.start();
            player.stop();
            ((ExecutorService) ReflectionHelpers.getField(player, "mExecutorService")).submit(() -> {}).get();
            // After a no-op task on the player's executor has run, 100 ms more lets the work from
            // start and stop end before crashes are checked.
            Thread.sleep(100);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
        player.start();
        runUntil(() -> finished[0], 5000);
        // The track from the first full playback must be released when start is called again,
        // leaving it STATE_UNINITIALIZED.
        AudioTrack played = ReflectionHelpers.getField(player, "mAudioTrack");
        player.start();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, played.getState());
        player.release();
    }

    @Test
    public void readingAFilesDetailsLeavesNoFileOpen() throws IOException {
        File rec = wav(PathManager.getWorksPath(), "take.wav", 20000, 1_000_000_000_000L);
        // Counts this process's open descriptors in /proc/self/fd; a leak of one per call would
        // add 20, past the 10 allowed.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertEquals("take", CommentUtils.getFileMode(rec).getName());
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void longPressDeletesOnlyAfterConfirmation() throws IOException {
        File a = wav(PathManager.getWorksPath(), "a.wav", 20000, 1_000_000_000_000L);
        File b = wav(PathManager.getWorksPath(), "b.wav", 20000, 1_100_000_000_000L);
        RecordListAc ac = list();
        rows(ac);
        RecyclerView rv = ac.findViewById(R.id.recyclerView);
        // The first row is a.wav, the older file.
        rv.getChildAt(0).performLongClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000);
        // Negative closed the dialog and kept the file; positive then deletes it and leaves only b
        // in the list.
        assertTrue(a.exists());
        rv.getChildAt(0).performLongClick();
        runUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 2000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> !a.exists(), 2000);
        assertEquals(1, rows(ac).size());
        assertEquals(b, rows(ac).get(0));
    }

    @Test
    public void deleteDialogRestoredInANewProcessOnlyCloses() throws IOException {
        File a = wav(PathManager.getWorksPath(), "a.wav", 20000, 1_000_000_000_000L);
        RecordListAc ac = list();
        rows(ac);
        ((RecyclerView) ac.findViewById(R.id.recyclerView)).getChildAt(0).performLongClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        Bundle state = new Bundle();
        last.saveInstanceState(state);
        ReflectionHelpers.setStaticField(MyDialog.class, "positiveClickListener", null); // statics die with the process
        // The saved bundle carries the open dialog into a newly built RecordListAc with the same
        // intent.
        Robolectric.buildActivity(RecordListAc.class, ac.getIntent()).setup(state);
        AlertDialog restored = (AlertDialog) ShadowDialog.getLatestDialog();
        restored.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntil(() -> !restored.isShowing(), 2000);
        // Cancelling the restored dialog must close it and keep the file.
        assertTrue(a.exists());
    }

    @Test
    public void videoPlayerStartAndEndSetTheRecordMode() throws IOException {
        home();
        File clip = wav(MyApp.videoPath, "clip.mp4", 20000, 1_000_000_000_000L);
        // DRY_CLOSE is set first so that each later mode change shows in the headset's signal flow
        // value.
        SWDeviceManager.getInstance().setRecordMode(RecordMode.DRY_CLOSE);
        VideoPlayAc player = start(VideoPlayAc.class, new Intent().putExtra("FileMode",
                new FileMode("clip", "", "", clip.getPath())));
        runUntil(() -> true, 100);
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // the screen's own start; on a phone the opened video is the controller's player, so its
        // play and pause keys reach the view itself
        waitForMode(RecordMode.DEVOCAL_OPEN);
        // Pause and completion return the headset to DRY_CLOSE, and start sets DEVOCAL_OPEN again.
        video.pause();
        waitForMode(RecordMode.DRY_CLOSE);
        video.start();
        waitForMode(RecordMode.DEVOCAL_OPEN);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        waitForMode(RecordMode.DRY_CLOSE);
    }

    private void waitForMode(RecordMode mode) {
        // Polls until the signal flow the headset last received equals the mode's value.
        runUntil(() -> Integer.valueOf(mode.getValue())
                .equals(headset.lastValue(MessageType.EFFECT_PARAM, DspParam.DSP_SIGFLOW_BITMAP.getCode())), 5000);
    }

    @Test
    public void theAudioPlayerGivesBackTheFocusItTookFromOtherMusicWhenItCloses() throws IOException {
        File rec = wav(PathManager.getWorksPath(), "take1.wav", 20000, 1_000_000_000_000L);
        // With other music playing, the player must take transient focus.
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        AudioPlayAc player = start(AudioPlayAc.class, new Intent().putExtra("FileMode",
                new FileMode("take1", "", "", rec.getPath())));
        AudioManager audio = player.getSystemService(AudioManager.class);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        audio.abandonAudioFocus(change -> { }); // the shadow keeps only the last listener given back
        // Runs the player through pause, stop and destroy, where it must give its focus back.
        last.pause().stop().destroy();
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener()); // the screen's own, null
    }

    @Test
    public void moreMenuSharesRenamesAndDeletes() throws IOException {
        File rec = wav(PathManager.getWorksPath(), "take1.wav", 20000, 1_000_000_000_000L);
        File cover = new File(MyApp.audioImagePath, "take1.png");
        // A cover in audioImagePath shares the recording's name and must follow a rename.
        cover.createNewFile();
        AudioPlayAc player = start(AudioPlayAc.class, new Intent().putExtra("FileMode",
                new FileMode("take1", "", "", rec.getPath())));
        player.findViewById(R.id.iv_right).performClick();
        // Share must send the WAV with ACTION_SEND as audio/x-wav, with the file as EXTRA_STREAM.
        popup().getContentView().findViewById(R.id.tv_shared).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/x-wav", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("take1.wav"));

        player.findViewById(R.id.iv_right).performClick();
        popup().getContentView().findViewById(R.id.tv_rename).performClick();
        TextView name = popup().getContentView().findViewById(R.id.edt_name);
        assertEquals("take1", name.getText().toString());
        // Surrounding spaces are trimmed: the file becomes song.wav beside the old path, and the
        // cover becomes song.png.
        name.setText(" song ");
        popup().getContentView().findViewById(R.id.tv_ensure).performClick();
        File renamed = new File(rec.getParent(), "song.wav");
        assertTrue(renamed.exists() && !rec.exists());
        assertTrue(new File(MyApp.audioImagePath, "song.png").exists());
        assertEquals("song", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());

        player.findViewById(R.id.iv_right).performClick();
        // Delete removes the renamed file and closes the player.
        popup().getContentView().findViewById(R.id.tv_delete).performClick();
        assertFalse(renamed.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void renameKeepsTheFolderAndOtherCovers() throws IOException {
        // The recording sits in a folder also named take1, so the rename must change only the
        // file's name and keep its folder.
        File rec = wav(new File(PathManager.getWorksPath(), "take1").getPath(), "take1.wav", 20000, 1_000_000_000_000L);
        File other = new File(MyApp.audioImagePath, "take10.png");
        // take10.png shares the prefix take1 and must survive the rename.
        other.createNewFile();
        AudioPlayAc player = start(AudioPlayAc.class, new Intent().putExtra("FileMode",
                new FileMode("take1", "", "", rec.getPath())));
        player.findViewById(R.id.iv_right).performClick();
        popup().getContentView().findViewById(R.id.tv_rename).performClick();
        ((TextView) popup().getContentView().findViewById(R.id.edt_name)).setText("song");
        popup().getContentView().findViewById(R.id.tv_ensure).performClick();
        assertTrue(new File(rec.getParent(), "song.wav").exists());
        assertTrue(other.exists());
    }
}
