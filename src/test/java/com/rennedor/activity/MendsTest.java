/*
 * Tests state that outlives or follows activity lifecycles on Robolectric. A battery reading
 * posted to one homepage instance shows on a freshly created one, and a connectivity broadcast
 * with no active network clears the process network binding. The live view drops its network
 * receiver on stop, takes it back on start and cancels its show timer on destroy. The menu bar
 * follows the stored left or right side, and agreeing to the first-run dialog with location
 * granted leads to a detected-device alert that opens Wi-Fi settings.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.molink.john.hitai.R;
import com.rennedor.DeviceTestBase;
import com.rennedor.config.SwitchConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MendsTest extends DeviceTestBase {

    @Test
    public void homepageRecreatedShowsTheCachedReading() {
        HomepageActivity first = start(HomepageActivity.class);
        // The homepage's static timer is stopped before the reading is injected, so the test
        // controls what reaches the handler.
        HomepageActivity.stopTimer();
        // The what value 39 is the one CmdSocketTest reads as a battery reading, with the percent
        // in obj, so this posts a reading of 50.
        handlerOf(first).obtainMessage(39, 0, 0, 50).sendToTarget();
        // Robolectric's main looper is paused, so the posted message only reaches the handler when
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The second instance never gets a message, so the 50 it shows can only come from the
        // value the first instance cached.
        HomepageActivity again = start(HomepageActivity.class);
        assertEquals("50", ((TextView) again.findViewById(R.id.iv_home_Battery)).getText().toString());
        assertEquals("34", ((TextView) again.findViewById(R.id.iv_use_time)).getText().toString());
    }

    @Test
    public void connectivityChangeWithoutNetworkUnbindsTheProcess() {
        // Marks the first run as done, so no agreement dialog opens over the activity.
        MainActivity.writeFirst(context, false);
        start(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Binds the process to a fake network first, so the null check below shows that the
        // receiver unbound it.
        cm.bindProcessToNetwork(ShadowNetwork.newInstance(7));
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cm.getBoundNetworkForProcess());
    }

    /**
     * Counts the application's registered receivers that are this activity's netReceiver, so the
     * result is 0 when unregistered and 1 when registered once.
     */
    private long registered(MainActivity main) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver == main.netReceiver).count();
    }

    @Test
    public void liveViewLetsGoOfItsReceiverWhenStoppedAndItsTimerWhenDestroyed() {
        MainActivity.writeFirst(context, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The private timer is read before destroy, because afterwards only the same Timer object
        // can show whether it was cancelled.
        Timer showTimer = ReflectionHelpers.getField(main, "showTimer");
        controller.pause().stop();
        // Stopping the activity must unregister the receiver.
        assertEquals(0, registered(main));
        controller.start().resume();
        // Restarting registers it again exactly once, with no duplicate.
        assertEquals(1, registered(main));
        controller.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, so this
        // passes only if destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void menuBarFollowsTheStoredSide() {
        MainActivity.writeFirst(context, false);
        MainActivity main = start(MainActivity.class);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                main.findViewById(R.id.layout_Left_Menubar).getLayoutParams();
        // With nothing stored, the menu bar is aligned to the parent's left edge.
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_LEFT));

        // Storing false selects the right side, and a newly started activity reads that value when
        // it builds its layout.
        new SwitchConfig(context).writeTurnLeftRight(false);
        main = start(MainActivity.class);
        params = (RelativeLayout.LayoutParams) main.findViewById(R.id.layout_Left_Menubar).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        // A rule that is not set reads as 0, so the bar is not also pinned left.
        assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
    }

    @Test
    public void agreeingWithLocationScansAndOffersTheDevice() throws Exception {
        // With coarse location granted, the Wi-Fi scan results are readable after the dialog is
        // accepted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HBY-0042", "00:11:22:33:44:55", "", -40, 2412)));
        // writeFirst is not called, so focusing the window opens the first-run agreement dialog,
        // whose OK button is clicked next.
        MainActivity main = launch(MainActivity.class, null).windowFocusChanged(true).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();

        // The alert comes after the scan, so the test polls until a dialog with a message view is
        // the latest one.
        waitFor("the device detected alert", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_set_tips), ((TextView) alert.findViewById(R.id.txt_title)).getText().toString());
        // The message is the detected-devices string followed directly by the scanned SSID, here
        // "HBY-0042".
        assertEquals(main.getString(R.string.str_devices_detected) + "HBY-0042",
                ((TextView) alert.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.btn_neg).getVisibility());
        alert.findViewById(R.id.btn_pos).performClick();
        // The positive button opens the system Wi-Fi settings screen and dismisses the alert.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(!alert.isShowing());
    }
}
