/*
 * Drives an Android camera2 device so that it shows a live preview on a TextureView and can switch
 * to a record-template session. The constructor registers as the texture's listener, gets the
 * CameraManager and starts a background handler thread. openCamera picks a camera by lens facing
 * and opens it asynchronously. CameraOpenCallBack then stores the device and starts a preview
 * session that repeats a preview request into the texture's surface. startRecord closes that
 * session and builds one that targets both the texture and a YUV ImageReader, whose frames are
 * taken and closed at once. The methods share currentCamera, the sessions, the request builders
 * and the handler, so startRecord needs an open camera and an existing surface texture.
 */
package com.dormerio.swiss.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoPresenter implements TextureView.SurfaceTextureListener {
    private TextureView textureView;
    private String TAG = "VideoPresenter";
    private CameraManager cameraManager;
    private CameraCharacteristics characteristics;
    /**
     * Set only in CameraOpenCallBack.onOpened and cleared by closeCamera, onDisconnected and
     * onError; while it is non-null, openCamera returns without doing anything.
     */
    private CameraDevice currentCamera;
    private String currentCameraId;
    private Context context;
    private CaptureRequest.Builder previewRequestBuilder;
    private CaptureRequest previewRequest;
    private CameraCaptureSession previewCaptureSession;
    private CameraCaptureSession videoSession;
    private CaptureRequest.Builder mVideoBuilder;
    private boolean isRecordingVideo;
    private HandlerThread handlerThread;
    /**
     * Looper of handlerThread, on which both session state callbacks, the record repeating request
     * and the ImageReader listener are delivered.
     */
    private Handler handler;
    private Integer mSensorOrientation;
    private ImageReader imageReader;

    public VideoPresenter(Context context, TextureView textureView) {
        this.context = context;
        this.textureView = textureView;
        this.textureView.setSurfaceTextureListener(this);
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The handler must exist before any session is created, because both createCaptureSession
        // calls pass it.
        initHandlerThread();
    }

    /**
     * lensFacing is compared against LENS_FACING, so callers pass a
     * CameraCharacteristics.LENS_FACING_* value, not a camera id string. Does nothing while a
     * camera is already open.
     */
    public void openCamera(Integer lensFacing) {
        if (this.currentCamera != null) {
            return;
        }

        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                // characteristics is overwritten on every loop pass until the first match, so it
                // holds the opened camera's, or the last camera listed when none matches.
                this.characteristics = this.cameraManager.getCameraCharacteristics(cameraId);

                Integer cameraLensFacing = this.characteristics.get(CameraCharacteristics.LENS_FACING);

                // On a match, currentCameraId is stored before the permission check, so it stays
                // set even when the method returns without opening the camera.
                if (cameraLensFacing == lensFacing) {

                    this.currentCameraId = cameraId;

                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // With a null handler the open callbacks run on the calling thread's looper;
                    // currentCamera stays null until onOpened fires, so a second openCamera call
                    // in between is not blocked by the guard.
                    this.cameraManager.openCamera(cameraId, new CameraOpenCallBack(), null);
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling both fields lets the next openCamera pass its guard and makes getImageReader build a
     * new reader; previewCaptureSession and videoSession keep their references.
     */
    public void closeCamera() {

        if (this.currentCamera != null) {
            this.currentCamera.close();
            this.currentCamera = null;
        }

        if (this.imageReader != null) {
            this.imageReader.close();
            this.imageReader = null;
        }
    }

    class CameraOpenCallBack extends CameraDevice.StateCallback {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            currentCamera = camera;

            // The preview is started only here because createCameraPreviewSession dereferences
            // currentCamera, which is set just above.
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Closing the device and clearing the field lets a later openCamera call reopen a
            // camera; onError does the same whatever the error code.
            camera.close();
            currentCamera = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            currentCamera = null;
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            super.onClosed(camera);
        }
    }

    public void closePreviewSession() {
        if (this.previewCaptureSession != null) {
            this.previewCaptureSession.close();
            this.previewCaptureSession = null;
        }
    }

    /**
     * Builds the reader once, sized to the TextureView's current pixel size, in YUV_420_888 with
     * room for one image; later calls return that reader and skip the listener setup below.
     */
    private ImageReader getImageReader() {
        if (this.imageReader != null) {
            return this.imageReader;
        } else {
            this.imageReader = ImageReader.newInstance(textureView.getWidth(),
                    textureView.getHeight(), ImageFormat.YUV_420_888, 1);
        }
        this.imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(final ImageReader reader) {
                // Each frame starts a new thread that takes the newest image and closes it; with
                // maxImages 1 the close frees the slot for the next frame, and synchronizing on
                // the reader keeps two threads from acquiring at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (reader) {
                            Image image = reader.acquireLatestImage();
                            if (image != null) image.close();
                        }
                    }
                }).start();
            }
        }, this.handler);

        return this.imageReader;
    }

    private void initHandlerThread() {
        this.handlerThread = new HandlerThread("CameraThread");
        this.handlerThread.start();

        this.handler = new Handler(this.handlerThread.getLooper());
    }

    /**
     * quitSafely lets messages already due run before the looper stops; join then waits for the
     * thread, and the fields are cleared only if join is not interrupted.
     */
    private void stopHandlerThread() {
        this.handlerThread.quitSafely();
        try {
            this.handlerThread.join();
            this.handlerThread = null;
            this.handler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies automatic control mode and repeats the record request with no callback; it needs
     * the videoSession and mVideoBuilder that startRecord creates.
     */
    private void updatePreview() {
        if (currentCamera == null) {
            return;
        }

        try {
            this.mVideoBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

            this.videoSession.setRepeatingRequest(this.mVideoBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the TextureView's SurfaceTexture to exist already, since getSurfaceTexture is used
     * without a null check.
     */
    private void createCameraPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();

            // Sizes the camera buffers to the view's pixels; a 1080×1440 view gets 1080×1440
            // preview frames.
            texture.setDefaultBufferSize(textureView.getWidth(), textureView.getHeight());

            previewRequestBuilder = currentCamera.createCaptureRequest(
                    CameraDevice.TEMPLATE_PREVIEW);// 设置预览模板
            Surface surface = new Surface(texture);
            previewRequestBuilder.addTarget(surface);

            currentCamera.createCaptureSession(Collections.singletonList(surface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The device can be closed between requesting the session and its
                            // configuration; in that case the session is not stored and no request
                            // is sent.
                            if (currentCamera == null) {
                                return;
                            }

                            previewCaptureSession = session;

                            try {
                                // Continuous-picture autofocus and auto-flash exposure are set
                                // here, once the session exists, and the builder is built right
                                // after so the repeating request carries them.
                                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                // 设置自动曝光模式
                                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);

                                previewRequest = previewRequestBuilder.build();

                                // The repeating request keeps frames flowing into the texture
                                // until the session is closed or replaced.
                                previewCaptureSession.setRepeatingRequest(previewRequest, null, null);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Toast.makeText(context, "配置失败！", Toast.LENGTH_SHORT).show();
                        }
                    }, handler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires currentCamera to be non-null; the preview session is closed first because the new
     * session replaces it.
     */
    public void startRecord() {
        try {
            closePreviewSession();

            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(textureView.getWidth(), textureView.getHeight());
            // The record template gives the camera its recording defaults; the builder is kept in
            // a field because onConfigured and updatePreview edit it later.
            mVideoBuilder = currentCamera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            List<Surface> surfaceList = new ArrayList<>();
            Surface previewSurface = new Surface(texture);
            surfaceList.add(previewSurface);
            mVideoBuilder.addTarget(previewSurface);

            //设置imageReader
            surfaceList.add(getImageReader().getSurface());
            // getImageReader returns the same instance on its second call, so the surface in the
            // session list and the request target match; every target must be one of the session's
            // surfaces.
            mVideoBuilder.addTarget(getImageReader().getSurface());

            currentCamera.createCaptureSession(surfaceList, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // Kept in a field so that updatePreview can reissue the repeating request
                    // later.
                    videoSession = session;
                    try {
                        mVideoBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                        mVideoBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        // 设置自动曝光模式
                        mVideoBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                        // The request repeats on both surfaces, so the texture keeps showing
                        // frames while the reader receives its copies.
                        videoSession.setRepeatingRequest(mVideoBuilder.build(), null, handler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Toast.makeText(context, "相机设备配置失败", Toast.LENGTH_SHORT).show();
                }
            }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * None of the texture callbacks opens or resizes the camera; the caller decides when to call
     * openCamera.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false means the TextureView does not release the SurfaceTexture itself when it
        // is destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
