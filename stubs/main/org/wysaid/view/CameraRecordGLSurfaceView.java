/*
 * Stand-in for the wysaid (gpuimage-plus) camera view, which no registry here serves. There is no
 * camera: a plain View keeps the preview state, the camera side (back or front), the focus point
 * and the filter config, and "films" a drawn scene (a gradient that shifts with time, its colour
 * telling the sides apart) through the filter. While recording it writes each frame, every 200 ms,
 * as a JPEG sample of an .mp4 file (ISO base media, one Motion-JPEG track) at the given path.
 * Filter configs understood: "@adjust saturation|contrast|brightness|hue <value>", several in one
 * string; anything else leaves the picture as it is. Callbacks arrive on the main thread.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain View that draws a generated gradient scene where the wysaid library's view shows the
 * device camera through OpenGL; the preview state, the camera side, the focus point and the filter
 * here are only fields, which drawing and recording read.
 */
public class CameraRecordGLSurfaceView extends View {

    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    private static final int FRAME_MS = 200;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private boolean fitFullView;
    private int recordWidth = 480;
    private int recordHeight = 640;
    private volatile boolean previewing;
    private volatile boolean frontCamera;
    private volatile ColorMatrix filter = new ColorMatrix();
    private float focusX = -1;
    private float focusY = -1;
    private Recorder recorder;

    public CameraRecordGLSurfaceView(Context context) {
        super(context);
    }

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitFullView(boolean fit) {
        fitFullView = fit;
        invalidate();
    }

    public void presetRecordingSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        invalidate();
    }

    public void resumePreview() {
        previewing = true;
        invalidate();
    }

    public void stopPreview() {
        previewing = false;
        invalidate();
    }

    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        focusX = x;
        focusY = y;
        invalidate();
        boolean ok = previewing;
        // The callback gets the preview state as its success flag and null for the Camera, because
        // no camera device is ever opened, whereas Android's autofocus passes the camera in use.
        main.post(() -> callback.onAutoFocus(ok, null));
    }

    public void setFilterWithConfig(String config) {
        ColorMatrix m = new ColorMatrix();
        String[] words = config == null ? new String[0] : config.trim().split("\\s+");
        // Only "@adjust" rules are read, each as a kind followed by a number; the library's other
        // filter rules are skipped here, an unknown adjust kind adds an identity step, and a value
        // that is not a number makes parseFloat throw.
        for (int i = 0; i + 2 < words.length; i++) {
            if (!words[i].equals("@adjust")) {
                continue;
            }
            float v = Float.parseFloat(words[i + 2]);
            ColorMatrix step = new ColorMatrix();
            switch (words[i + 1]) {
                case "saturation":
                    step.setSaturation(v);
                    break;
                case "contrast":
                    float t = 127.5f * (1 - v);
                    step.set(new float[]{v, 0, 0, 0, t, 0, v, 0, 0, t, 0, 0, v, 0, t, 0, 0, 0, 1, 0});
                    break;
                case "brightness":
                    float b = 255 * v;
                    step.set(new float[]{1, 0, 0, 0, b, 0, 1, 0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0});
                    break;
                case "hue":
                    float c = (float) Math.cos(Math.toRadians(v));
                    float s = (float) Math.sin(Math.toRadians(v));
                    step.set(new float[]{
                            .213f + c * .787f - s * .213f, .715f - c * .715f - s * .715f, .072f - c * .072f + s * .928f, 0, 0,
                            .213f - c * .213f + s * .143f, .715f + c * .285f + s * .140f, .072f - c * .072f - s * .283f, 0, 0,
                            .213f - c * .213f - s * .787f, .715f - c * .715f + s * .715f, .072f + c * .928f + s * .072f, 0, 0,
                            0, 0, 0, 1, 0});
                    break;
            }
            m.postConcat(step);
        }
        filter = m;
        invalidate();
    }

    /**
     * Recording needs a running preview and no recording already in progress, and the result is
     * false when the file cannot be opened; unlike the library, it captures only the drawn scene,
     * one frame per 200 ms.
     */
    public synchronized void startRecording(String path, StartRecordingCallback callback) {
        boolean ok = false;
        if (previewing && recorder == null) {
            try {
                recorder = new Recorder(path);
                recorder.start();
                ok = true;
            } catch (IOException e) {
                recorder = null;
            }
        }
        boolean result = ok;
        main.post(() -> callback.startRecordingOver(result));
    }

    public synchronized void endRecording(EndRecordingCallback callback) {
        Recorder r = recorder;
        recorder = null;
        new Thread(() -> {
            if (r != null) {
                r.finish();
            }
            main.post(callback::endRecordingOK);
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!previewing) {
            canvas.drawColor(Color.BLACK);
            return;
        }
        // Fit-full fills the view (cropping the picture); otherwise the whole picture is shown
        // inside it at the recording's aspect ratio.
        float scale = fitFullView ? Math.max(getWidth() / (float) recordWidth, getHeight() / (float) recordHeight)
                : Math.min(getWidth() / (float) recordWidth, getHeight() / (float) recordHeight);
        canvas.drawColor(Color.BLACK);
        canvas.save();
        canvas.translate((getWidth() - recordWidth * scale) / 2, (getHeight() - recordHeight * scale) / 2);
        canvas.scale(scale, scale);
        drawScene(canvas, recordWidth, recordHeight, now());
        canvas.restore();
        if (focusX >= 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(Color.WHITE);
            canvas.drawCircle(focusX, focusY, 40, ring);
        }
    }

    private static long now() {
        return System.nanoTime() / 1000000;
    }

    /** The scene the stand-in camera sees, through the current filter. */
    private void drawScene(Canvas canvas, int w, int h, long time) {
        int top = frontCamera ? 0xFFE0A060 : 0xFF3070C0;
        int bottom = frontCamera ? 0xFF804020 : 0xFF103020;
        float shift = (time / 20) % Math.max(1, h);
        paint.setShader(new LinearGradient(0, shift - h, 0, shift + h, top, bottom, Shader.TileMode.MIRROR));
        paint.setColorFilter(new ColorMatrixColorFilter(filter));
        canvas.drawRect(0, 0, w, h, paint);
    }

    /** Writes frames while recording and the .mp4 boxes around them. */
    private class Recorder extends Thread {
        private final RandomAccessFile file;
        private final List<Integer> sizes = new ArrayList<>();
        private final List<Integer> durations = new ArrayList<>();
        private volatile boolean running = true;
        private long mdatStart;

        Recorder(String path) throws IOException {
            file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            file.write(box("ftyp", str("isom"), int32(512), str("isom"), str("mp41")));
            mdatStart = file.getFilePointer();
            file.write(int32(0));
            file.write(str("mdat"));
        }

        @Override
        public void run() {
            Bitmap frame = Bitmap.createBitmap(recordWidth, recordHeight, Bitmap.Config.ARGB_8888);
            long last = now();
            try {
                while (running) {
                    drawScene(new Canvas(frame), recordWidth, recordHeight, last);
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                    Thread.sleep(FRAME_MS);
                    long now = now();
                    synchronized (this) {
                        file.write(jpeg.toByteArray());
                        sizes.add(jpeg.size());
                        durations.add((int) Math.max(1, now - last));
                    }
                    last = now;
                }
            } catch (IOException | InterruptedException e) {
                running = false;
            }
        }

        void finish() {
            running = false;
            interrupt();
            try {
                join();
                long end = file.getFilePointer();
                file.seek(mdatStart);
                file.write(int32((int) (end - mdatStart)));
                file.seek(end);
                file.write(moov(mdatStart + 8));
                file.close();
            } catch (IOException | InterruptedException e) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }

        private byte[] moov(long dataOffset) throws IOException {
            int n = sizes.size();
            int total = 0;
            ByteArrayOutputStream stts = new ByteArrayOutputStream();
            ByteArrayOutputStream stsz = new ByteArrayOutputStream();
            for (int i = 0; i < n; i++) {
                total += durations.get(i);
                stts.write(int32(1));
                stts.write(int32(durations.get(i)));
                stsz.write(int32(sizes.get(i)));
            }
            byte[] matrix = cat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0),
                    int32(0), int32(0), int32(0x40000000));
            byte[] mvhd = box("mvhd", int32(0), int32(0), int32(0), int32(1000), int32(total),
                    int32(0x10000), int16(0x100), new byte[10], matrix, new byte[24], int32(2));
            byte[] tkhd = box("tkhd", int32(3), int32(0), int32(0), int32(1), int32(0), int32(total),
                    new byte[8], int16(0), int16(0), int16(0), int16(0), matrix,
                    int32(recordWidth << 16), int32(recordHeight << 16));
            byte[] mdhd = box("mdhd", int32(0), int32(0), int32(0), int32(1000), int32(total),
                    int16(0x55c4), int16(0));
            byte[] hdlr = box("hdlr", int32(0), int32(0), str("vide"), new byte[12], str("VideoHandler\0"));
            byte[] jpeg = box("jpeg", new byte[6], int16(1), new byte[16], int16(recordWidth), int16(recordHeight),
                    int32(0x480000), int32(0x480000), int32(0), int16(1), new byte[32], int16(0x18), int16(-1));
            byte[] stbl = box("stbl",
                    box("stsd", int32(0), int32(1), jpeg),
                    box("stts", int32(0), int32(n), stts.toByteArray()),
                    box("stsc", int32(0), int32(1), int32(1), int32(n), int32(1)),
                    box("stsz", int32(0), int32(0), int32(n), stsz.toByteArray()),
                    box("stco", int32(0), int32(1), int32((int) dataOffset)));
            byte[] minf = box("minf", box("vmhd", int32(1), new byte[8]),
                    box("dinf", box("dref", int32(0), int32(1), box("url ", int32(1)))), stbl);
            return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        }
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = cat(parts);
        return cat(int32(body.length + 8), str(type), body);
    }

    private static byte[] cat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p);
        }
        return out.toByteArray();
    }

    private static byte[] str(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static byte[] int32(int v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(v);
        return out.toByteArray();
    }

    private static byte[] int16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }
}
