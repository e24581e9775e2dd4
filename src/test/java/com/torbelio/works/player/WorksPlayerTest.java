/*
 * Robolectric tests for WorksActivity, PlayerDialog and MusicActivity, which play through
 * MediaPlayerService's binder, and for the header WavFileInfo writes when it stops. setUp creates
 * the real service and routes every bindService for it to that service's binder. It also resets
 * the statics that would carry over between tests and deletes the works folder. work() creates
 * empty files with a chosen modification time and registers them with ShadowMediaPlayer as
 * 5-second media, so playback can be simulated. The tests advance the main looper to deliver
 * bindings, progress ticks and completion.
 */
package com.torbelio.works.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.works.PathManager;
import com.torbelio.works.R;
import com.torbelio.works.wav.WavFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Jobs 29 (works list) and 30 (music player): WorksActivity, PlayerDialog, MusicActivity over MediaPlayerService; the works' WAV writer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the works module needs nothing of the app's MyApp
public class WorksPlayerTest {
    private Application app;
    /**
     * The same service and binder serve every activity and dialog in a test, so asserting on
     * binder shows what they did.
     */
    private MediaPlayerService service;
    private MediaPlayerService.MediaPlayerBinder binder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PLAYFLAG is static and the tests assert START and RESUME on it, so each test resets it.
        MediaPlayerService.PLAYFLAG = MediaPlayerService.PlayState.START;
        // Robolectric binds nothing by itself: hand it the real service's binder.
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // The binder is taken straight from onBind with no intent.
        binder = (MediaPlayerService.MediaPlayerBinder) service.onBind(null);
        // Every bindService to this component in the app now connects to this one binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), binder);
        // PathManager keeps its path in a static, so the folder outlives a test: this test's storage, empty
        PathManager.setBasePath("swiss");
        // FileProvider keeps the roots it read in a static; each test has its own storage
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The folder is emptied before it is deleted, because File.delete fails on a directory
        // that still holds files.
        File dir = new File(PathManager.getWorksPath());
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();
        dir.delete();
    }

    /**
     * Creates an empty file in the works folder with the given modification time, creating the
     * folder first if needed.
     */
    private File work(String name, long modified) throws Exception {
        File f = new File(PathManager.getWorksPath(), name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        f.setLastModified(modified);
        // MediaInfo(5000, 0) means a 5000 ms duration and no preparation delay, so the player
        // shows a total of "00:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return f;
    }

    private static void idle() {
        // Runs the tasks that are due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsWorksOldestFirst_tapPlaysInDialog_longPressSends() throws Exception {
        // The files are made out of order, so the list order must come from the modification time;
        // notes.txt must not appear at all.
        File newest = work("c.wav", 3_000_000L);
        File oldest = work("a.aac", 1_000_000L);
        File middle = work("b.mp4", 2_000_000L);
        work("notes.txt", 500_000L);
        File sub = new File(PathManager.getWorksPath(), "sub");
        sub.mkdirs();

        WorksActivity activity = Robolectric.buildActivity(WorksActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.lv_files);
        // Only the three media files are listed; the .txt file and the folder are left out.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals(oldest, lv.getAdapter().getItem(0));
        assertEquals(middle, lv.getAdapter().getItem(1));
        assertEquals(newest, lv.getAdapter().getItem(2));
        assertFalse("folders in the works folder are removed", sub.exists());
        TextView name = lv.getAdapter().getView(0, null, lv).findViewById(R.id.file_name);
        assertEquals("a.aac", name.getText().toString());

        // tap: PlayerDialog binds MediaPlayerService on its own thread and plays from its button
        lv.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(app).getRegisteredReceivers().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        idle();
        dialog.findViewById(R.id.play_state_iv).performClick();
        idle();
        assertTrue(binder.isPlaying());
        assertTrue(dialog.findViewById(R.id.play_state_iv).isSelected());
        // 5000 ms gives a total time of "00:05".
        assertEquals("00:05", ((TextView) dialog.findViewById(R.id.total_time_tv)).getText().toString());
        dialog.findViewById(R.id.ll_root).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(binder.isPlaying());

        // long press: the file goes out through the chooser
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // a file:// URI is refused on API 24+: the manifest's FileProvider serves it, readable by the receiver
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The asserted authority is the app's package name, so a content URI means the
        // FileProvider produced it.
        assertEquals(app.getPackageName(), uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A non-null stream shows the provider resolves the URI to the file.
        assertNotNull(app.getContentResolver().openInputStream(uri));
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    @Test
    public void emptyOrMissingWorksFolder() throws Exception {
        File dir = new File(PathManager.getWorksPath());
        // setUp removed the folder, so the activity starts with none.
        assertFalse(dir.exists());
        WorksActivity activity = Robolectric.buildActivity(WorksActivity.class).setup().get();
        assertTrue("the works folder is created", dir.isDirectory());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_files)).getAdapter().getCount());

        // a works "folder" that cannot be listed: no rows, a hint to check the storage permission
        dir.delete();
        dir.createNewFile();
        activity = Robolectric.buildActivity(WorksActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_files)).getAdapter().getCount());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicActivityPlaysPausesResumesSeeksTheOpenedFile() throws Exception {
        File song = work("song.wav", 1_000_000L);
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // open() only builds the intent and starts it from caller; that intent then starts the
        // MusicActivity under test.
        new MusicActivity().open(caller, song.getPath());
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class, intent).setup();
        MusicActivity activity = controller.get();
        idle();
        TextView curr = activity.findViewById(R.id.curr_time_tv);
        TextView total = activity.findViewById(R.id.total_time_tv);
        SeekBar bar = activity.findViewById(R.id.play_state_sb);

        // One button plays, pauses and resumes; which it does follows PLAYFLAG.
        activity.findViewById(R.id.play_state_iv).performClick(); // play
        idle();
        assertTrue(binder.isPlaying());
        assertEquals("00:05", total.getText().toString());
        // The seek bar's maximum is the duration in milliseconds.
        assertEquals(5000, bar.getMax());

        activity.findViewById(R.id.play_state_iv).performClick(); // pause
        assertFalse(binder.isPlaying());
        // After a pause PLAYFLAG is RESUME, so the next click resumes instead of restarting.
        assertEquals(MediaPlayerService.PlayState.RESUME, MediaPlayerService.PLAYFLAG);
        activity.findViewById(R.id.play_state_iv).performClick(); // resume
        assertTrue(binder.isPlaying());

        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true); // seek
        // The seek to 3000 ms comes in as a user change, and 800 ms on the clock lets the time
        // text update. 3000 plus less than 800 ms still shows "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("00:03", curr.getText().toString());

        // to the end: the service reports it and the player resets
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds pass the 5000 ms end, so the service's completion resets the time,
        // the bar and PLAYFLAG.
        assertEquals("00:00", curr.getText().toString());
        assertEquals(0, bar.getProgress());
        assertEquals(MediaPlayerService.PlayState.START, MediaPlayerService.PLAYFLAG);

        controller.destroy(); // the activity's binding goes with it
        // The shadow application lists no bound connections once the activity is destroyed.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void anotherSongReleasesTheLastPlayer_andAfterAPlaybackErrorPauseStopAndDestroyHold() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every created player is recorded, so the first player's state can be checked after the
        // second initData.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> { // a device's player throws once released
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        File first = work("a.wav", 1_000_000L);
        File second = work("b.wav", 2_000_000L);
        // The second file fails 1000 ms into playback.
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(second.getPath()))
                .scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AudioInfoBean song = new AudioInfoBean();
        song.setUrl(first.getPath());
        binder.initData(song);
        song = new AudioInfoBean();
        song.setUrl(second.getPath());
        binder.initData(song);
        // Loading the second song released the first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        idle();
        binder.startPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the error at 1 s
        // After the error nothing plays. The test passes if pausePlay, stopPlay and onDestroy then
        // run without throwing on the failed player.
        assertFalse(binder.isPlaying());
        binder.pausePlay();
        binder.stopPlay();
        service.onDestroy();
    }

    @Test
    public void aWavRecordingPastTheSizeCapIsClosedWithItsSizesInTheHeader() throws Exception {
        File f = new File(PathManager.getWorksPath(), "long.wav");
        f.getParentFile().mkdirs();
        // 44100 Hz with 2 channels.
        WavFileInfo wav = new WavFileInfo(f, 44100, 2);
        // As if 1000 MiB and one more buffer had gone in, without writing a gigabyte here.
        ReflectionHelpers.setField(wav, "fileSumFrameLen", 44L + (1001 << 20));
        wav.writer(new byte[1 << 20]); // past the cap: not written
        // stop writes the final sizes into the header.
        wav.stop();
        byte[] head = new byte[44];
        try (FileInputStream in = new FileInputStream(f)) {
            assertEquals(44, in.read(head));
        }
        f.delete();
        ByteBuffer header = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        // In the WAV header, offset 40 holds the data size and offset 4 holds the RIFF chunk size,
        // which is the data size plus 36. Both show that the rejected buffer was not counted.
        assertEquals(1001 << 20, header.getInt(40));
        assertEquals((1001 << 20) + 36, header.getInt(4));
    }
}
