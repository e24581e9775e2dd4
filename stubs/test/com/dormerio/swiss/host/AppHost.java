/*
 * The app's start in its host, Robolectric (README: "Run the app"). It starts the vendor-server
 * stand-ins (the installed app version and no firmware, unless -Dhost.appVersion /
 * -Dhost.firmware publish others; the SN licence server), grants the app
 * its permissions, launches the manifest's launcher activity as Android would, lets the main
 * looper run past the splash (-Dhost.ms, default 3000), taps the views named by -Dhost.tap
 * (ids, comma-separated, e.g. agreeBt) as a user would, running the looper after each, then
 * switches the headset stand-in on (model 51, firmware 0.5.0; -Dhost.headset=off for none; the
 * SDK, made once, reports a headset that connects while the app listens), runs again, prints the
 * texts on screen and writes a PNG of the window to target/app-screen.png. Bluetooth is on from
 * the start. Not a test: surefire's default includes skip it.
 */
package com.dormerio.swiss.host;

import android.app.Activity;

import com.solvifen.swiss.standin.StandInHeadset;
import com.solvifen.swiss.standin.StandInLicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        AppRunner runner = new AppRunner();
        StandInLicenceServer licence = StandInLicenceServer.start();
        StandInHeadset.installBluetooth();
        StandInHeadset headset = null;
        try (VendorServer server = new VendorServer()) {
            server.pointAppHere();
            String installed = runner.app.getPackageManager().getPackageInfo(runner.app.getPackageName(), 0).versionName;
            server.publishApp("Alaya", System.getProperty("host.appVersion", installed), new byte[0]);
            String firmware = System.getProperty("host.firmware");
            if (firmware != null) {
                server.publishFirmware("W800K", firmware, new byte[4096]);
            }
            runner.grantPermissions();
            runner.launch();
            long ms = Long.getLong("host.ms", 3000);
            runner.run(ms);
            for (String id : System.getProperty("host.tap", "").split(",")) {
                if (!id.isEmpty()) {
                    runner.tap(runner.app.getResources().getIdentifier(id, "id", runner.app.getPackageName()));
                    runner.run(ms);
                }
            }
            if (!"off".equals(System.getProperty("host.headset"))) {
                headset = StandInHeadset.attach(51, "0.5.0");
                runner.run(ms);
            }
            Activity screen = runner.current();
            System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
            for (String text : runner.texts()) {
                System.out.println("  " + text);
            }
            if (screen != null) {
                File png = new File("target/app-screen.png");
                runner.png(png);
                System.out.println("window: " + png.getAbsolutePath());
            }
        } finally {
            if (headset != null) {
                headset.disconnect();
            }
            licence.stop();
        }
    }
}
