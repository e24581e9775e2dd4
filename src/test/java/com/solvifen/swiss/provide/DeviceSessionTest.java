package com.solvifen.swiss.provide;

import static com.solvifen.swiss.standin.StandInHeadset.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvifen.swiss.provide.listeren.OnSwissListener;
import com.solvifen.swiss.standin.StandInHeadset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSessionTest {
    /** Protocol.DeviceModel.XIAO_MAN, named "Initech Karaoke W800K" outside Chinese locales. */
    static final int XIAO_MAN = 51;

    private StandInHeadset headset;
    private final List<String> states = new CopyOnWriteArrayList<>();
    private int records;

    @Before
    public void setUp() {
        SWSDKManager.init(RuntimeEnvironment.getApplication(), "client", "secret");
        headset = StandInHeadset.attach(XIAO_MAN, "0.5.0");
    }

    @After
    public void tearDown() {
        headset.disconnect();
    }

    private SWDeviceManager connect() {
        SWDeviceManager sdk = SWDeviceManager.getInstance();
        sdk.setOnSwissListener(new OnSwissListener() {
            @Override
            public void onDeviceState(String name, boolean connected) {
                states.add(name + "/" + connected);
            }

            @Override
            public void onRecord() {
                records++;
            }
        });
        sdk.connect();
        runUntil(() -> !states.isEmpty(), 10000);
        return sdk;
    }

    @Test
    public void connectShowsTheNameAndFirmwareAndADropIsReported() {
        SWDeviceManager sdk = connect();
        assertEquals("Initech Karaoke W800K/true", states.get(0));
        assertEquals("0.5.0", sdk.getDeviceInfo().getFirmwareVersion());
        assertTrue(sdk.isConnected());

        headset.pressRecordKey();
        runUntil(() -> records == 1, 5000);

        headset.disconnect();
        runUntil(() -> states.size() == 2, 5000);
        assertEquals("/false", states.get(1));
        assertFalse(sdk.isConnected());
    }
}
