/*
 * Tests single parts of the app under Robolectric, outside the full device flow: the GL texture's
 * rotation matrix, ping, the two auto-fitting text views, the connect HUD dialogs and the surface
 * view's frame scaling. Most tests build a plain Activity as host. The one test that starts
 * HomepageActivity cleans up that activity's static timer and key thread itself, because this
 * class does not extend DeviceTestBase.
 */
package com.rennedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;

import com.molink.john.hitai.R;
import com.rennedor.activity.HomepageActivity;
import com.rennedor.config.Apps;
import com.rennedor.config.PingUtils;
import com.rennedor.images.ConnectHUD;
import com.rennedor.images.ConnectHUD1;
import com.rennedor.images.ConnectHUD2;
import com.rennedor.images.FitHeightTextView;
import com.rennedor.images.MySurfaceView;
import com.rennedor.opengl.MLImage2DTexture;
import com.rennedor.opengl.MLMatrixState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * The assertFalse can pass only if each getFinalMatrix call returns a separate array; the
     * final check shows that a turn of 90 followed by -90 on the same axis restores the matrix to
     * within 1e-5.
     */
    @Test
    public void textureDrawsAFrameAndRotationTurnsTheMatrix() {
        MLImage2DTexture texture = new MLImage2DTexture(RuntimeEnvironment.getApplication(), 3);
        texture.setBitmapFrame(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        texture.onDrawFrame();
        float[] before = MLMatrixState.getFinalMatrix();
        texture.onRotate(0, 90, 0);
        float[] after = MLMatrixState.getFinalMatrix();
        assertFalse(Arrays.equals(before, after));
        texture.onRotate(0, -90, 0);
        assertArrayEquals(before, MLMatrixState.getFinalMatrix(), 1e-5f);
    }

    @Test
    public void pingAnswersForThisMachine() {
        assertTrue(PingUtils.isAvailableByPing("127.0.0.1"));
    }

    /**
     * Native graphics mode gives real font metrics, so measureText and the shrinking text size are
     * meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fitTextViewShrinksALongNameToItsWidth() {
        // The Wi-Fi SSID is set before the activity starts so the name view starts with a short,
        // fitting name.
        DeviceTestBase.joinDeviceWifi(RuntimeEnvironment.getApplication(), "bebird-1234");
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().windowFocusChanged(true).get();
        TextView name = home.findViewById(R.id.iv_bebird);
        float size = name.getTextSize();
        name.setText("bebird-a-very-long-wifi-name-that-does-not-fit");
        // The Paint is copied after setText, so it measures at the shrunk size the view now uses.
        Paint paint = new Paint(name.getPaint());
        assertTrue(name.getTextSize() < size);
        assertTrue(paint.measureText(name.getText().toString()) <= name.getWidth());
        // These two statics keep running after the activity and would leak into later tests, so
        // they are stopped here.
        HomepageActivity.stopTimer();
        Apps.cmdSocket.stopRunKeyThread();
    }

    @Test
    public void connectHud2ShowsTipsAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectHUD2 hud = new ConnectHUD2(activity);
        hud.show();
        assertTrue(hud.isShowing());
        assertTrue(hud.findViewById(R.id.imageview_progress_spinner1) != null);
        hud.findViewById(R.id.iv_home_clos).performClick();
        // Dismissal is posted to the main looper, so the looper must be idled before isShowing
        // turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hud.isShowing());
    }

    @Test
    public void connectHudsShowTheOutcomeAndClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectHUD hud = new ConnectHUD(activity);
        ConnectHUD1 hud1 = new ConnectHUD1(activity);
        ConnectHUD2 hud2 = new ConnectHUD2(activity);
        hud.show();
        hud1.show();
        hud2.show();
        // dismissWithSuccess with no argument shows "Success", the failure variant shows its text,
        // and a null message leaves the text empty.
        hud.dismissWithSuccess();
        hud1.dismissWithFailure("No device");
        hud2.dismissWithSuccess(null);
        assertEquals("Success", ((TextView) hud.findViewById(R.id.textview_message)).getText().toString());
        assertEquals("No device", ((TextView) hud1.findViewById(R.id.textview_message)).getText().toString());
        assertEquals("", ((TextView) hud2.findViewById(R.id.textview_message)).getText().toString());
        // The dialogs close after a delay, so waitFor advances the looper in 20 ms steps for up to
        // 8 s instead of idling once.
        DeviceTestBase.waitFor("the tips to close", () -> !hud.isShowing() && !hud1.isShowing() && !hud2.isShowing());
    }

    @Test
    public void surfaceFitsAFourByThreeFrameWithoutStretchingIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MySurfaceView view = new MySurfaceView(activity, null);
        // A 1080x1920 portrait surface holds a 640x480 frame. The check requires the destination
        // rectangle to keep the source's 4:3 ratio (about 1.333) to within 0.01, which means the
        // frame is letterboxed, not stretched.
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        view.SetBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        Rect src = ReflectionHelpers.getField(view, "mRectSrc");
        Rect des = ReflectionHelpers.getField(view, "mRectDes");
        assertEquals(src.width() * 1f / src.height(), des.width() * 1f / des.height(), 0.01f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fitHeightTextViewMadeInCodeShrinksToItsHeight() {
        FitHeightTextView view = new FitHeightTextView(RuntimeEnvironment.getApplication());
        view.setText("80");
        float size = view.getTextSize();
        // The view is made in code, without XML attributes. Laying it out only 10 px tall has to
        // force "80" below its starting text size.
        view.layout(0, 0, 200, 10);
        assertTrue(view.getTextSize() < size);
    }
}
