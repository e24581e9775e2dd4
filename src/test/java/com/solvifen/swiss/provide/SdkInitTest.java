/*
 * Checks that SWSDKManager.init enables the SDK only when it gets both an id and a secret. Each
 * call that lacks one of them throws SWException and leaves SDKHelper.isEnabled false. A later
 * complete call turns the SDK on again. The test also checks that getVersion reports
 * SdkConfig.VERSION.
 */
package com.solvifen.swiss.provide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.solvifen.swiss.provide.exception.SWException;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.product.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkInitTest {

    @Test
    @SuppressWarnings("deprecation")
    public void initWithoutIdOrSecretThrowsAndLeavesTheSdkOff() {
        Context context = RuntimeEnvironment.getApplication();
        SWSDKManager.init(context, "id", "secret");
        assertTrue(SDKHelper.isEnabled());
        // The stored client id is cleared after the first successful init, and the SDK is asserted
        // off after each failing call below.
        SDKHelper.setClientId(null);
        // The three calls are a null id, a null secret and the context-only overload. fail() is
        // reached only if one of them returns normally.
        for (Runnable init : new Runnable[]{() -> SWSDKManager.init(context, null, "secret"),
                () -> SWSDKManager.init(context, "id", null), () -> SWSDKManager.init(context)}) {
            try {
                init.run();
                fail();
            } catch (SWException e) {
                // All three failures carry the same error code.
                assertEquals(10001, e.getCode());
            }
            assertFalse(SDKHelper.isEnabled());
        }
        // A complete init after the failures enables the SDK again, so a failed call does not
        // block a retry.
        SWSDKManager.init(context, "id", "secret");
        assertTrue(SDKHelper.isEnabled());
        assertEquals(SdkConfig.VERSION, SWSDKManager.getVersion());
    }
}
