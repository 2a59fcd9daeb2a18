/*
 * Drives MainActivity, the live view, against the device's video and key replies. Each test starts
 * from an empty album directory with free space registered, then checks frames, photos and
 * recordings through files saved there. Other tests cover the orientation, ear and mask toggles,
 * the menu buttons, and the connection state that handler messages switch on and off.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.molink.john.hitai.R;
import com.rennedor.DeviceTestBase;
import com.rennedor.config.Apps;
import com.rennedor.nativelibs.StreamSelf;
import com.rennedor.stubs.DeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends DeviceTestBase {

    private MainActivity main;
    private File album;

    @Before
    public void startLiveView() throws Exception {
        // Everything in this method happens before start(MainActivity), so the activity sees an
        // empty album and 100000 available blocks.
        MainActivity.writeFirst(context, false);
        album = StreamSelf.getAlbumDir();
        for (File file : album.listFiles()) {
            file.delete();
        }
        ShadowStatFs.registerStats(album, 100000, 100000, 100000);
        main = start(MainActivity.class);
    }

    private void waitForVideo() throws InterruptedException {
        // The background image turns GONE once the first frame is shown, and most tests wait for
        // this before acting.
        waitFor("the first frame", () -> main.findViewById(R.id.iv_main_background).getVisibility() == View.GONE);
    }

    private File[] files(String suffix) {
        return album.listFiles((dir, name) -> name.endsWith(suffix));
    }

    /**
     * Counts each occurrence of the bytes FF D8 FF as one frame. The bound i + 2 < length keeps
     * the three-byte read inside the array.
     */
    private static int frameCount(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        int frames = 0;
        for (int i = 0; i + 2 < data.length; i++) {
            if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8 && (data[i + 2] & 0xff) == 0xff) {
                frames++;
            }
        }
        return frames;
    }

    @Test
    public void previewDrawsTheDevicesFrames() throws Exception {
        waitForVideo();
        // The surface's bitmap has the device's frame size, and mVideoFormat, reset to 0 before
        // each test, must now be above 0.
        Bitmap shown = ReflectionHelpers.getField(main.findViewById(R.id.surfaceView), "mBitmap");
        assertEquals(DeviceStandIn.WIDTH, shown.getWidth());
        assertEquals(DeviceStandIn.HEIGHT, shown.getHeight());
        assertTrue(StreamSelf.mVideoFormat > 0);

        main.onWindowFocusChanged(true);
        View surface = main.findViewById(R.id.surfaceView);
        long now = SystemClock.uptimeMillis();
        // A tap at (10, 10), followed by 400 ms of looper time, must hide the left menu bar.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, main.findViewById(R.id.layout_Left_Menubar).getVisibility());
    }

    @Test
    public void rotateMirrorAndMaskToggle() throws Exception {
        waitForVideo();
        main.findViewById(R.id.iv_Main_Rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // A second MainActivity started afterwards also asks for landscape, so the rotate choice
        // carries over to new instances.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start(MainActivity.class).getRequestedOrientation());

        ImageView ear = main.findViewById(R.id.iv_image);
        ear.performClick();
        // angle is static and reset to false before each test, so the first click must set it and
        // the second must clear it.
        assertTrue(MainActivity.angle);
        assertEquals(R.drawable.ic_rightear_ear, shadowOf(ear.getDrawable()).getCreatedFromResId());
        ear.performClick();
        assertFalse(MainActivity.angle);

        ImageView mask = main.findViewById(R.id.iv_Main_iamge);
        mask.performClick();
        // mIsNeedAccelerator starts true from the base class, so one click on the mask must turn
        // it off and switch the image.
        assertFalse(Apps.mIsNeedAccelerator);
        assertEquals(R.drawable.main_screen, shadowOf(mask.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuButtonsStopTheRecordingAndOpenScreens() throws Exception {
        waitForVideo();
        // Recording is started and Settings is clicked at once. Settings must stop the recording,
        // which leaves one record file, before it opens SetActivity and finishes.
        main.findViewById(R.id.iv_Main_TakeVideo).performClick();
        main.findViewById(R.id.iv_Main_Setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txt_Record_Time).getVisibility());
        assertEquals(1, files(StreamSelf.RECORD_SUFFIX).length);
        assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The playback and policy buttons still start their screens while the activity is
        // finishing.
        main.findViewById(R.id.iv_Main_Playback).performClick();
        assertEquals(PlaybackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.iv_Policy).performClick();
        assertEquals(PolicyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoButtonAndPhotoKeySaveFrames() throws Exception {
        waitForVideo();
        main.findViewById(R.id.iv_Main_TakePhoto).performClick();
        // A photo shows the flash view and saves one file at the device's frame size. The flash
        // view turns GONE later, so the test waits for it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_iamge2).getVisibility());
        File[] photos = files(StreamSelf.PHOTO_SUFFIX);
        assertEquals(1, photos.length);
        Bitmap photo = BitmapFactory.decodeFile(photos[0].getPath());
        assertEquals(DeviceStandIn.WIDTH, photo.getWidth());
        assertEquals(DeviceStandIn.HEIGHT, photo.getHeight());
        waitFor("the flash to end", () -> main.findViewById(R.id.main_iamge2).getVisibility() == View.GONE);

        // Setting key 1 on the device makes the app's key poll save a second photo.
        device.key = 1;
        waitFor("the photo key", () -> files(StreamSelf.PHOTO_SUFFIX).length == 2);
    }

    @Test
    public void recordButtonAndRecordKeyToggleRecording() throws Exception {
        waitForVideo();
        TextView time = main.findViewById(R.id.txt_Record_Time);
        main.findViewById(R.id.iv_Main_TakeVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("00:00:00", time.getText().toString());
        // A real 1 s sleep lets the stream threads deliver frames, so the file must hold at least
        // 3 frames.
        Thread.sleep(1000);
        main.findViewById(R.id.iv_Main_TakeVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, time.getVisibility());
        File[] records = files(StreamSelf.RECORD_SUFFIX);
        assertEquals(1, records.length);
        assertTrue(frameCount(records[0]) >= 3);

        // Key 2 toggles recording, and it is set again to stop. Together with the button's
        // recording, that makes two record files.
        device.key = 2;
        waitFor("the record key to start", () -> time.getVisibility() == View.VISIBLE);
        device.key = 2;
        waitFor("the record key to stop", () -> time.getVisibility() == View.INVISIBLE);
        assertEquals(2, files(StreamSelf.RECORD_SUFFIX).length);
    }

    @Test
    public void recordingNeedsFreeSpace() throws Exception {
        // With only 10 free and available blocks, recording must refuse with the SD_card_full
        // toast and write no file.
        ShadowStatFs.registerStats(album, 100000, 10, 10);
        main.findViewById(R.id.iv_Main_TakeVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.SD_card_full), ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(StreamSelf.RECORD_SUFFIX).length);
    }

    @Test
    public void connectionStateFollowsReadings() {
        Handler handler = handlerOf(main);
        View relayoutWifi = main.findViewById(R.id.relayout_wifi);
        // btn_play hides relayout_wifi, and the Wi-Fi name field opens Wi-Fi settings.
        main.findViewById(R.id.btn_play).performClick();
        assertEquals(View.GONE, relayoutWifi.getVisibility());
        main.findViewById(R.id.et_wifiName).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Ten pairs of 40 and 12 keep relayout_wifi hidden, while an eleventh pair shows it and
        // the tips, disables the photo button and leaves Settings enabled.
        for (int i = 0; i < 10; i++) {
            handler.sendEmptyMessage(40);
            handler.sendEmptyMessage(12);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, relayoutWifi.getVisibility());
        handler.sendEmptyMessage(40);
        handler.sendEmptyMessage(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, relayoutWifi.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tips_layout).getVisibility());
        assertFalse(main.findViewById(R.id.iv_Main_TakePhoto).isEnabled());
        assertTrue(main.findViewById(R.id.iv_Main_Setting).isEnabled());

        // Message 38 re-enables the photo button and shows btn_play. A 39 reading of 60 percent
        // hides the tips and shows the battery_75 image.
        handler.sendEmptyMessage(38);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.iv_Main_TakePhoto).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_play).getVisibility());

        handler.obtainMessage(39, 0, 0, 60).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.iv_Main_TakePhoto).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.tips_layout).getVisibility());
        ImageView battery = main.findViewById(R.id.iv_battery);
        assertEquals(R.drawable.battery_75, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }
}
