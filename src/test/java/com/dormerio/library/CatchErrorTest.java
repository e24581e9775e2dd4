/*
 * Checks what happens under Robolectric when an exception escapes a thread. The exception must end
 * up as a file in alaya/error under external storage, and the process must still be killed when
 * that folder cannot be made.
 */
package com.dormerio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CatchErrorTest {

    @Test
    public void anUncaughtExceptionIsWrittenToTheErrorLog() throws Exception {
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("headset gone");
        });
        crashing.start();
        crashing.join();

        // listFiles gives null when the folder is absent, hence the null check; the one crash must
        // leave exactly one log.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "alaya/error").listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("IllegalStateException: headset gone"));
    }

    @Test
    public void aCrashWhileTheLogFolderCannotBeMadeStillEndsTheProcess() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // A plain file named alaya takes the place of the folder, so no error directory can be
        // made beneath it.
        assertTrue(new File(storage, "alaya").createNewFile());
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("headset gone");
        });
        crashing.start();
        crashing.join();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
