/*
 * Drives the app's screens through Robolectric and checks what each one shows and where it
 * navigates. On first launch an agreement dialog appears: its single link opens the policy screen,
 * agree stores the choice and requests permissions, and disagree finishes the activity. Other
 * tests cover the homepage Wi-Fi name with and without location permission, the playback list
 * built from files in the album directory, the menu-side switch and the policy text. The back key
 * is checked on several screens by reading the next activity each one starts.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.molink.john.hitai.R;
import com.rennedor.DeviceTestBase;
import com.rennedor.config.SwitchConfig;
import com.rennedor.images.AgreementDialog;
import com.rennedor.nativelibs.StreamSelf;
import com.rennedor.stubs.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends DeviceTestBase {

    /**
     * Calls onKeyDown directly with a back key, so the activity's own back handling runs without
     * any key dispatch.
     */
    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks a different start.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Leaves the first-run flag unset, so gaining window focus shows the AgreementDialog, which
     * this helper asserts before returning.
     */
    private MainActivity firstRun() {
        MainActivity main = launch(MainActivity.class, null).windowFocusChanged(true).get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        return main;
    }

    @Test
    public void agreementLinksToPolicyAndAgreeAsksPermissions() {
        MainActivity main = firstRun();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_dialog_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The dialog text holds exactly one clickable span, and clicking it starts PolicyActivity.
        assertEquals(1, links.length);
        links[0].onClick(content);
        assertEquals(PolicyActivity.class.getName(), startedClass(main));

        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing clears the first-run flag, so later launches skip the dialog.
        assertFalse(MainActivity.readFirst(main));
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    @Test
    public void disagreeCloses() {
        MainActivity main = firstRun();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(main.isFinishing());
        // Disagreeing leaves the first-run flag set, so the dialog appears again on the next
        // launch.
        assertTrue(MainActivity.readFirst(main));
    }

    @Test
    public void homepageShowsWifiNameOncePermitted() {
        HomepageActivity denied = start(HomepageActivity.class);
        // Without location permission the Wi-Fi name stays empty and the homepage asks for
        // permission.
        assertEquals("", ((TextView) denied.findViewById(R.id.iv_home_wifiname)).getText().toString());
        assertNotNull(shadowOf(denied).getLastRequestedPermission());

        // After these grants, a new homepage instance can read and show the connected SSID.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        HomepageActivity home = start(HomepageActivity.class);
        assertEquals("bebird-1234", ((TextView) home.findViewById(R.id.iv_home_wifiname)).getText().toString());
    }

    @Test
    public void playbackListsShowsAndPlays() throws Exception {
        File album = StreamSelf.getAlbumDir();
        // The photo is one test-card JPEG, while the record file below is two frames written one
        // after the other.
        Files.write(new File(album, "20260101_100000_000.jpg").toPath(), DeviceStandIn.renderFrame(0));
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(DeviceStandIn.renderFrame(1));
        record.write(DeviceStandIn.renderFrame(2));
        Files.write(new File(album, "20260101_110000_000" + StreamSelf.RECORD_SUFFIX).toPath(), record.toByteArray());

        PlaybackActivity playback = launch(PlaybackActivity.class, new Intent().putExtra("home", 1)).get();
        ListView list = playback.findViewById(R.id.lv_playback);
        // The list has one entry per album file: one photo and one record.
        assertEquals(2, list.getAdapter().getCount());
        // The record, whose name has the later time, is listed first.
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith(StreamSelf.RECORD_SUFFIX));
        ImageView shown = playback.findViewById(R.id.iv_playback_show);

        // Position 1 is the photo, and clicking it puts an image in the viewer.
        list.performItemClick(null, 1, 1);
        assertNotNull(shown.getDrawable());
        list.performItemClick(null, 0, 0);
        Drawable first = shown.getDrawable();
        // After 100 ms of looper time the record's playback has replaced the first drawable, so
        // the two frames are shown in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotSame(first, shown.getDrawable());

        back(playback);
        // With the "home" extra set to 1, back returns to the homepage.
        assertEquals(HomepageActivity.class.getName(), startedClass(playback));
        PlaybackActivity fromLiveView = start(PlaybackActivity.class);
        back(fromLiveView);
        // Started without that extra, back returns to MainActivity instead.
        assertEquals(MainActivity.class.getName(), startedClass(fromLiveView));
    }

    @Test
    public void emptyAlbumShowsEmptyList() {
        PlaybackActivity playback = start(PlaybackActivity.class);
        assertEquals(0, ((ListView) playback.findViewById(R.id.lv_playback)).getAdapter().getCount());
    }

    @Test
    public void settingsStoreTheMenuSideAndPolicyShowsItsText() {
        SetActivity set = start(SetActivity.class);
        Switch left = set.findViewById(R.id.sw_menu_left);
        // The switch starts checked, which matches the default left-side menu.
        assertTrue(left.isChecked());
        left.setChecked(false);
        // Unchecking saves false at once, before the screen is left.
        assertFalse(new SwitchConfig(set).readTurnLeftRight());
        back(set);
        assertEquals(MainActivity.class.getName(), startedClass(set));

        PolicyActivity policy = start(PolicyActivity.class);
        assertEquals(policy.getString(R.string.str_policy),
                ((TextView) policy.findViewById(R.id.tv_policy)).getText().toString());
        back(policy);
        assertEquals(MainActivity.class.getName(), startedClass(policy));
    }
}
