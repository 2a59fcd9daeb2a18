package com.rennedor.nativelibs;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.rennedor.DeviceTestBase;
import com.rennedor.config.Apps;
import com.rennedor.stubs.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CmdSocketTest extends DeviceTestBase {

    private final List<Integer> messages = new ArrayList<Integer>();
    /**
     * The callback returns the result of add, which is true for a list, so every message counts as
     * handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));

    @Test
    public void keyThreadReportsKeysAndReconnection() throws Exception {
        Apps.cmdSocket.setHandler(handler);
        Apps.cmdSocket.startRunKeyThread();
        // The key thread is started twice, and the final assertion checks that the photo key is
        // still reported only once.
        Apps.cmdSocket.startRunKeyThread();
        device.key = 1;
        waitFor("the photo key", () -> messages.contains(21));
        device.key = 2;
        waitFor("the record key", () -> messages.contains(22));
        device.stop();
        Thread.sleep(1200);
        device = new DeviceStandIn().start();
        waitFor("the device to answer again", () -> messages.contains(38));
        assertEquals(1, messages.stream().filter(what -> what == 21).count());
    }

    @Test
    public void batteryReadingsAreAveraged() throws Exception {
        Apps.cmdSocket.setHandler(new Handler(Looper.getMainLooper(), msg -> {
            // Readings with what 39 are stored as their value, and other messages as their negated
            // what, so status codes cannot be mistaken for readings.
            messages.add(msg.what == 39 ? (Integer) msg.obj : -msg.what);
            return true;
        }));
        CmdSocket.CmdParams params = Apps.cmdSocket.new CmdParams();
        params.cmdType = 4098;
        device.battery = 80;
        Apps.cmdSocket.sendCommand(params);
        waitFor("a reading", () -> messages.size() == 1);
        device.battery = 40;
        Apps.cmdSocket.sendCommand(params);
        waitFor("a second reading", () -> messages.size() == 2);
        // The second reported value is the mean of the replies: (80 + 40) / 2 = 60.
        assertEquals(60, (int) messages.get(1));
        device.stop();
        Apps.cmdSocket.sendCommand(params);
        waitFor("a failed reading", () -> messages.size() == 4);
        // With the device stopped, the failed command produces two messages, with what values 40
        // and 12.
        assertEquals(List.of(80, 60, -40, -12), messages);
    }

    @Test
    public void shutdownAnswersDoneThenRefused() throws Exception {
        Apps.cmdSocket.setHandler(handler);
        CmdSocket.CmdParams params = Apps.cmdSocket.new CmdParams();
        params.cmdType = 4099;
        Apps.cmdSocket.sendCommand(params);
        waitFor("done", () -> messages.contains(48));
        Apps.cmdSocket.sendCommand(params);
        waitFor("refused", () -> messages.contains(49));
    }
}
