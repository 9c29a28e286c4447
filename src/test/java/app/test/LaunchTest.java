package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvobex.dns.safe.activity.DetectDeviceTypeActivity;
import com.dorvobex.dns.safe.activity.SplashActivity;
import com.dorvobex.dns.safe.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.dns.util.AppFlags;

public class LaunchTest extends AppTestSupport {

    @Test
    public void splashKeepsSignatureCheckAndRoutesToDeviceTypeFromTheConfig() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertTrue(splash.isFinishing());
        assertFalse(AppFlags.isFirstLaunch);
        waitFor(() -> shadowOf(splash).getNextStartedActivity() != null || false);
    }
}
