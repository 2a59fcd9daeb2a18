/*
 * Runs the launcher activity named in the manifest, lets the main looper and the device's own
 * threads run, then writes the visible view tree to standard output. It checks nothing and fails
 * only if startup throws.
 */
package com.rennedor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rennedor.activity.HomepageActivity;
import com.rennedor.stubs.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as a phone would: on the device's Wi-Fi, with the device stand-in answering on
 * 127.0.0.1, from the launcher activity. Prints what the screen shows after a few seconds.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceTestBase.joinDeviceWifi(app, "bebird-1234");
        // Permissions are granted before launch so the launcher's permission checks find them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceStandIn device = new DeviceStandIn().start();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is resolved from the intent's component instead of being named, so
        // the test follows whatever the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Application: " + app.getClass().getName());
        // 250 rounds of 20 ms looper time plus a 20 ms real sleep advance the looper by 5 s and
        // give the device threads real time to answer.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        device.stop();
        HomepageActivity.stopTimer();
    }

    /**
     * An invisible view returns before recursing, so its whole subtree is skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is tested first because it is also a TextView; otherwise a switch would
        // print its label instead of its on/off state.
        if (view instanceof CompoundButton) {
            System.out.println("  " + name(view) + ": " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + name(view) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String name(View view) {
        // Views without an id are labelled by their class's simple name. Otherwise the resource
        // entry name from the id is used.
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }
}
