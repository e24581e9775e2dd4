/*
 * Checks VideoPresenter against Robolectric's camera service. It must open the camera facing the
 * requested way, move from a preview session to a recording session with an ImageReader, and
 * release both on close. The sessions are set up asynchronously in private fields, so the test
 * reads them by reflection and polls for them with await.
 */
package com.dormerio.swiss.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoPresenterTest {

    /**
     * Polls up to 200 times. Each round runs 10 ms of main looper time and sleeps 5 ms of real
     * time so callbacks from other threads can land. If the condition still fails after about a
     * second of real time, it throws.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Builds camera characteristics carrying only LENS_FACING, which is enough for the presenter
     * to tell front from back.
     */
    private static CameraCharacteristics facing(int lens) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, lens);
        return c;
    }

    @Test
    public void opensTheChosenCameraAndSwitchesFromPreviewToRecordingAndBack() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", facing(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cameras).addCamera("1", facing(CameraCharacteristics.LENS_FACING_FRONT));
        // a second front camera, which is not opened
        shadowOf(cameras).addCamera("2", facing(CameraCharacteristics.LENS_FACING_FRONT));
        // A laid-out view with its own SurfaceTexture gives the preview a 320 by 240 target
        // without a real screen.
        TextureView view = new TextureView(activity);
        view.layout(0, 0, 320, 240);
        view.setSurfaceTexture(new SurfaceTexture(0));

        VideoPresenter presenter = new VideoPresenter(activity, view);
        presenter.openCamera(CameraCharacteristics.LENS_FACING_FRONT);
        // Of the two front cameras, id 1 comes first and is the one chosen.
        assertEquals("1", ReflectionHelpers.getField(presenter, "currentCameraId"));
        await(() -> ReflectionHelpers.getField(presenter, "previewCaptureSession") != null);
        CameraDevice camera = ReflectionHelpers.getField(presenter, "currentCamera");
        assertEquals("1", camera.getId());

        presenter.startRecord();
        await(() -> ReflectionHelpers.getField(presenter, "videoSession") != null);
        // Starting a recording must drop the preview session once the video session is up.
        assertNull(ReflectionHelpers.getField(presenter, "previewCaptureSession"));
        ImageReader reader = ReflectionHelpers.getField(presenter, "imageReader");
        assertNotNull(reader);
        // frames coming fast are each drained on their own thread, and none of them crashes
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Frames are drained on other threads, whose exceptions would not fail the test by
        // themselves. The default handler collects them and is restored in the finally block, so
        // later tests keep the usual one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            Surface frames = reader.getSurface();
            for (int i = 0; i < 500; i++) {
                frames.unlockCanvasAndPost(frames.lockCanvas(null));
            }
            // Gives the draining threads time to finish before the list of crashes is checked.
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);

        presenter.closeCamera();
        assertNull(ReflectionHelpers.getField(presenter, "currentCamera"));
        assertNull(ReflectionHelpers.getField(presenter, "imageReader"));
    }
}
