/*
 * The host's part of running the app under Robolectric, for the start (AppHost) and the tests:
 * grants what the app asks for as an accepting user would, launches the manifest's launcher
 * activity, runs the main looper in real time while following the activities the app starts and
 * finishes (the top one resumed, the others stopped), and reads the screen: texts of the visible
 * views of the top activity and its shown dialogs, or a PNG of them.
 */
package com.dormerio.swiss.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class AppRunner {

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app started that no activity of its own answers (installers, share sheets). */
    public final List<Intent> external = new ArrayList<>();

    public void grantPermissions() throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) {
            top().pause().stop();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        stack.add(c);
        return c.get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** The wall clock (System.currentTimeMillis gives the looper's clock under Robolectric). */
    private static long realMillis() {
        return Instant.now().toEpochMilli();
    }

    /** Runs the main looper for about ms of real time, following started and finished activities. */
    public void run(long ms) {
        long end = realMillis() + ms;
        do {
            shadowMainLooper().idleFor(Duration.ofMillis(50));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (realMillis() < end);
        shadowMainLooper().idle();
    }

    /** Runs as run() does until the condition holds; fails after timeoutMs of real time. */
    public void runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = realMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (realMillis() > end) {
                throw new AssertionError("timed out; screen: " + current() + " " + texts());
            }
            run(0);
        }
    }

    /** Clicks the view with this id: in the topmost shown dialog that has it, else in the top activity. */
    public void tap(int id) {
        List<Dialog> shown = dialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(id);
            if (v != null) {
                v.performClick();
                return;
            }
        }
        current().findViewById(id).performClick();
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                start(next);
            } else {
                external.add(next);
            }
        }
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean isTop = i == stack.size() - 1;
                if (isTop) {
                    c.pause().stop();
                }
                c.destroy();
                stack.remove(i);
                topGone |= isTop;
            }
        }
        if (topGone && !stack.isEmpty()) {
            top().restart().resume();
        }
    }

    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                shown.add(d);
            }
        }
        return shown;
    }

    /** Texts of the visible TextViews, the top activity's first, then each shown dialog's. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), out);
        }
        for (Dialog d : dialogs()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the top activity's window and, dimmed behind them, its shown dialogs into a PNG. */
    public void png(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        for (Dialog d : dialogs()) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(Color.argb(100, 0, 0, 0));
            int gravity = d.getWindow().getAttributes().gravity;
            float y = (gravity & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM
                    ? bmp.getHeight() - dv.getHeight() : (bmp.getHeight() - dv.getHeight()) / 2f;
            canvas.save();
            canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, y);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
