package com.rennedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.rennedor.activity.HomepageActivity;
import com.rennedor.activity.MainActivity;
import com.rennedor.config.Apps;
import com.rennedor.nativelibs.CmdSocket;
import com.rennedor.nativelibs.StreamSelf;
import com.rennedor.stubs.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Puts the phone on the device's Wi-Fi (gateway 127.0.0.1), starts the device stand-in and resets
 * the app's statics, which outlive one test.
 */
public abstract class DeviceTestBase {

    protected DeviceStandIn device;
    protected Context context;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void startDevice() throws Exception {
        context = RuntimeEnvironment.getApplication();
        joinDeviceWifi(context, "bebird-1234");
        HomepageActivity.stopTimer();
        HomepageActivity.isConnected = false;
        HomepageActivity.tvBattery = -2;
        HomepageActivity.tvMin = -2;
        Apps.mCharging = Apps.mLowPower = Apps.mLowPower2 = Apps.mLowPower10 = Apps.mIsNeedAccelerator = true;
        Apps.mReturnHome = 0;
        CmdSocket.batVals.clear();
        CmdSocket.newEquipment = false;
        StreamSelf.mVideoFormat = 0;
        MainActivity.angle = false;
        device = new DeviceStandIn().start();
    }

    /**
     * Starts the activity as the app would and ends it after the test, so that no stream or key
     * poll of one test runs on into the next.
     */
    protected <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller;
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return launch(activityClass, null).get();
    }

    @After
    public void stopDevice() throws InterruptedException {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        Apps.cmdSocket.stopRunKeyThread();
        HomepageActivity.stopTimer();
        // Ending stream threads and repeated shutdowns still send; they reach this test's device.
        Thread.sleep(500);
        device.stop();
    }

    public static void joinDeviceWifi(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0100007f;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
    }

    /**
     * Runs the main looper until the condition holds; the device link answers on its own threads.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static Handler handlerOf(Object activity) {
        return ReflectionHelpers.getField(activity, "handler");
    }
}
