package com.dormerio.swiss.ac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerio.library.UpdateNewVersion;
import com.dormerio.swiss.MyApp;
import com.dormerio.swiss.R;
import com.dormerio.swiss.mode.MyContent;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.standin.StandInHeadset;
import com.torbelio.works.PathManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/** Runs the app's screens under the manifest's MyApp, with the stand-in headset; no server unless a test starts one. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StandInHeadset headset;

    @Before
    public void grant() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        UpdateNewVersion.allAppURL = "http://127.0.0.1:1/api/apps";
        MyContent.PRODUCTS_URL = "http://127.0.0.1:1/api/products";
        PathManager.setBasePath("swiss"); // the works folder under this test's own storage
        // FileProvider keeps the roots it read in a static; each test has its own storage
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void drop() {
        MyApp.haveNewVersion = false; // a static: no firmware offer is left for the next test
        if (headset != null) {
            headset.disconnect();
        }
    }

    /** HomeAc connected to a headset of model 51. */
    protected HomeAc home() {
        headset = StandInHeadset.attach(51, "0.5.0");
        HomeAc home = start(HomeAc.class, new Intent());
        TextView title = home.findViewById(R.id.tv_title);
        StandInHeadset.runUntil(() -> title.getText().toString()
                .equals(SWDeviceManager.getInstance().getDeviceInfo().getDeviceName()), 5000);
        return home;
    }

    /** The controller of the activity started last, to pause, resume or finish it. */
    protected ActivityController<? extends Activity> last;

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        last = c;
        return c.get();
    }

    /** Starts the next activity the app asked for, checking it is of that type. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return start(type, intent);
    }

    /** The first view under root whose tag is this text. */
    protected static View tagged(View root, String tag) {
        return root.findViewWithTag(tag);
    }

    static View child(View v, int... path) {
        for (int i : path) {
            v = ((ViewGroup) v).getChildAt(i);
        }
        return v;
    }
}
