/*
 * Drives HomepageActivity against the device from DeviceTestBase. Some tests let the activity's
 * own poll read the device and then wait on the screen. Others stop the timer and post handler
 * messages directly, so that each step's effect is seen right after idling the main looper. The
 * tests cover the battery and minutes display, the low-battery dialogs, the unconnected state, the
 * card and playback shortcuts, and every path of the shutdown switch and its popup.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.molink.john.hitai.R;
import com.rennedor.DeviceTestBase;
import com.rennedor.images.ConnectHUD;
import com.rennedor.images.ConnectHUD1;
import com.rennedor.nativelibs.CmdSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest extends DeviceTestBase {

    private HomepageActivity home;

    /**
     * The activity is registered with the base class, which ends it after the test.
     */
    private HomepageActivity startHome() {
        home = start(HomepageActivity.class);
        return home;
    }

    /**
     * The rules below are driven by messages alone; no reading from the poll may come between.
     */
    private HomepageActivity startHomeWithoutPolling() {
        startHome();
        HomepageActivity.stopTimer();
        return home;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Posts message 39 with the status in arg1 and the percent as a boxed obj. Idling runs it at
     * once, so the caller's next assertion sees its effect.
     */
    private void reading(int percent, int status) {
        handlerOf(home).obtainMessage(39, status, 0, percent).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() throws InterruptedException {
        // isConnected is reset to false before each test, so this waits for a reading taken in
        // this test.
        waitFor("a battery reading", () -> HomepageActivity.isConnected);
    }

    @Test
    public void readingShowsBatteryMinutesAndWifiName() throws Exception {
        // The device reports 80 percent with status -1. The test expects "54" minutes, and expects
        // newEquipment to stay false.
        device.battery = 80;
        device.status = -1;
        startHome();
        waitFor("the battery percent", () -> "80".equals(text(R.id.iv_home_Battery)));
        assertEquals("54", text(R.id.iv_use_time));
        assertEquals("bebird-1234", text(R.id.iv_bebird));
        assertEquals("bebird-1234", text(R.id.iv_home_wifiname));
        assertFalse(CmdSocket.newEquipment);
    }

    @Test
    public void statusBitsShowChargingThenFull() throws Exception {
        device.status = 1;
        startHome();
        // Status 1 shows the charging text and sets newEquipment. Changing the device to status 3
        // while the poll runs must then switch the text to "100%".
        waitFor("charging", () -> home.getString(R.string.charging).equals(text(R.id.iv_home_Battery)));
        assertTrue(CmdSocket.newEquipment);
        device.status = 3;
        waitFor("full", () -> "100%".equals(text(R.id.iv_home_Battery)));
    }

    @Test
    public void lowBatteryDialogsShowOnceEachUntilRearmedAbove30() {
        startHomeWithoutPolling();
        // Trace: 10 shows ConnectHUD, 9 adds nothing, 2 shows ConnectHUD1, and 1, 25 and 10 add
        // nothing. Only 31 rearms, so the next 10 makes a third dialog, again ConnectHUD.
        reading(10, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectHUD);
        reading(9, 0);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        reading(2, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectHUD1);
        reading(1, 0);
        reading(25, 0);
        reading(10, 0);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        reading(31, 0);
        reading(10, 0);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectHUD);
    }

    @Test
    public void newEquipmentBitsRaiseTheLowBatteryDialogs() {
        // The flag is set before start. With it, status bit 8 raises ConnectHUD and bit 16 raises
        // ConnectHUD1 even at 50 percent, while the percent text is still shown.
        CmdSocket.newEquipment = true;
        startHomeWithoutPolling();
        reading(50, 8);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectHUD);
        reading(50, 16);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectHUD1);
        assertEquals("50", text(R.id.iv_home_Battery));
    }

    @Test
    public void threeFailedReadingsShowUnconnected() throws Exception {
        // The device is stopped before the activity starts, so every poll fails. The name label
        // then falls back to "bebird-XXXX".
        device.stop();
        startHome();
        waitFor("unconnected", () -> home.getString(R.string.Unconnected).equals(text(R.id.iv_home_Battery)));
        assertEquals("bebird-XXXX", text(R.id.iv_bebird));
        assertFalse(HomepageActivity.isConnected);
    }

    @Test
    public void aGoodReadingBetweenFailuresResetsTheCount() {
        startHomeWithoutPolling();
        Handler handler = handlerOf(home);
        // The first two 40s are only handled when reading idles the looper, just before 39. Two
        // more 40s after that reading still leave "50", and only a third 40 in a row shows
        // Unconnected.
        handler.sendEmptyMessage(40);
        handler.sendEmptyMessage(40);
        reading(50, 0);
        handler.sendEmptyMessage(40);
        handler.sendEmptyMessage(40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50", text(R.id.iv_home_Battery));
        handler.sendEmptyMessage(40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.Unconnected), text(R.id.iv_home_Battery));
    }

    @Test
    public void cardOpensLiveViewWhenConnected() throws Exception {
        startHome();
        connect();
        // Once connected, the card opens the live view and finishes the home screen.
        home.findViewById(R.id.relativelayout).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void cardOffersWifiSettingsWhenNotConnected() {
        startHome();
        // Without waiting for a reading, the card instead shows the pWindow popup, whose connect
        // button opens Wi-Fi settings and closes the popup.
        home.findViewById(R.id.iv_home).performClick();
        PopupWindow popup = ReflectionHelpers.getField(home, "pWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.iv_to_connect).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(popup.isShowing());
    }

    @Test
    public void switchWithDontRemindStoredShutsTheDeviceDown() throws Exception {
        // The preference is committed before start so the activity can read it. With it stored,
        // checking the switch shuts the device down without a popup, and 2 s of looper time later
        // the switch is still on.
        context.getSharedPreferences("Checkbox", Context.MODE_PRIVATE).edit().putBoolean("Checkbox", true).commit();
        startHome();
        Switch sw = home.findViewById(R.id.iv_shutdown_sw);
        sw.setChecked(true);
        waitFor("the device to shut down", () -> device.off);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sw.isChecked());
    }

    @Test
    public void switchAsksFirstAndConfirmShutsDown() throws Exception {
        startHome();
        connect();
        Switch sw = home.findViewById(R.id.iv_shutdown_sw);
        sw.setChecked(true);
        // Without the stored preference, checking the switch first shows the popup, and its
        // confirm button sends the shutdown.
        PopupWindow popup = ReflectionHelpers.getField(home, "pWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.iv_determine).performClick();
        waitFor("the device to shut down", () -> device.off);
        assertFalse(popup.isShowing());
    }

    @Test
    public void closingTheShutdownTipsTurnsTheSwitchBack() {
        startHomeWithoutPolling();
        // A single reading set by message replaces the poll. Closing the popup must dismiss it and
        // turn the switch back off.
        reading(80, 0);
        Switch sw = home.findViewById(R.id.iv_shutdown_sw);
        sw.setChecked(true);
        PopupWindow popup = ReflectionHelpers.getField(home, "pWindow");
        popup.getContentView().findViewById(R.id.iv_shutdow_clos).performClick();
        assertFalse(popup.isShowing());
        assertFalse(sw.isChecked());
    }

    @Test
    public void switchSpringsBackWhenNotConnected() {
        startHome();
        Switch sw = home.findViewById(R.id.iv_shutdown_sw);
        sw.setChecked(true);
        // Right after start, before any reading is awaited, the switch stays on for 500 ms and is
        // off by 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(sw.isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(sw.isChecked());
    }

    @Test
    public void shutdownRepliesTurnTheSwitchOnOrOff() {
        startHomeWithoutPolling();
        Switch sw = home.findViewById(R.id.iv_shutdown_sw);
        // Message 48 checks the switch and 49 unchecks it.
        handlerOf(home).sendEmptyMessage(48);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sw.isChecked());
        handlerOf(home).sendEmptyMessage(49);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sw.isChecked());
    }

    @Test
    public void shutdownButtonSendsShutdown() throws Exception {
        startHome();
        // The separate shutdown button sends the shutdown with no popup.
        home.findViewById(R.id.iv_shutdown).performClick();
        waitFor("the device to shut down", () -> device.off);
    }

    @Test
    public void playbackShortcutAndBack() throws Exception {
        startHome();
        connect();
        home.findViewById(R.id.iv_to_playback).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
        // The playback screen gets extra "home" = 1.
        assertEquals(1, started.getIntExtra("home", 0));

        // Back resets tvBattery to -2, clears batVals and nulls the static timer, which are the
        // same statics DeviceTestBase resets.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(-2, HomepageActivity.tvBattery);
        assertTrue(CmdSocket.batVals.isEmpty());
        assertTrue(ReflectionHelpers.getStaticField(HomepageActivity.class, "timer") == null);
    }
}
