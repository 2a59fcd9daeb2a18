package com.rennedor.nativelibs;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Command link to the device: one UDP datagram holding the 4-byte big-endian command, answered by
 * a datagram that echoes the command followed by 4-byte ints. The device is the gateway of the
 * Wi-Fi the phone is on. Replies are handed to the last handler set, as messages.
 */
public class CmdSocket {
    private static final String TAG = "CmdSocket";

    public static final int PORT = 8030;
    public static final int CMD_KEY = 4097;
    public static final int CMD_BATTERY = 4098;
    public static final int CMD_SHUTDOWN = 4099;
    public static final int CMD_STREAM_ON = 4100;
    public static final int CMD_STREAM_OFF = 4101;

    private static final int TIMEOUT = 1000;
    private static final int KEY_TIMEOUT = 400;
    private static final int KEY_INTERVAL = 500;
    /**
     * The shown percent is the mean of this many recent readings, so it does not jump.
     */
    private static final int BAT_VALS_MAX = 5;

    /**
     * True when the last battery reply carried the status bits.
     */
    public static boolean newEquipment = false;
    public static List<Integer> batVals = Collections.synchronizedList(new ArrayList<Integer>());

    private Context mContext;
    private volatile Handler mHandler;
    private volatile Thread mKeyThread;

    public CmdSocket(Context context) {
        mContext = context.getApplicationContext();
    }

    public class CmdParams {
        public int cmdType;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Returns at once; the command and its reply run on a thread of their own.
     */
    public void sendCommand(CmdParams params) {
        final int cmd = params.cmdType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] reply = request(cmd, TIMEOUT);
                switch (cmd) {
                    case CMD_BATTERY:
                        if (reply == null || reply.length == 0) {
                            sendMessage(40, 0, null);
                            sendMessage(12, 0, null);
                        } else {
                            newEquipment = reply.length > 1;
                            sendMessage(39, newEquipment ? reply[1] : 0, average(reply[0]));
                        }
                        break;
                    case CMD_SHUTDOWN:
                        boolean done = reply != null && reply.length > 0 && reply[0] == 0;
                        sendMessage(done ? 48 : 49, 0, null);
                        break;
                }
            }
        }).start();
    }

    private Integer average(int percent) {
        synchronized (batVals) {
            batVals.add(percent);
            while (batVals.size() > BAT_VALS_MAX) {
                batVals.remove(0);
            }
            int sum = 0;
            for (int val : batVals) {
                sum += val;
            }
            return sum / batVals.size();
        }
    }

    /**
     * Polls the device's keys about twice a second until stopRunKeyThread; a second start while
     * one runs does nothing.
     */
    public synchronized void startRunKeyThread() {
        if (mKeyThread != null) {
            return;
        }
        mKeyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean silent = false;
                while (mKeyThread == Thread.currentThread()) {
                    int[] reply = request(CMD_KEY, KEY_TIMEOUT);
                    if (reply == null) {
                        silent = true;
                    } else {
                        if (silent) {
                            silent = false;
                            sendMessage(38, 0, null);
                        }
                        if (reply.length > 0 && reply[0] == 1) {
                            sendMessage(21, 0, null);
                        } else if (reply.length > 0 && reply[0] == 2) {
                            sendMessage(22, 0, null);
                        }
                    }
                    try {
                        Thread.sleep(KEY_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        mKeyThread.start();
    }

    public synchronized void stopRunKeyThread() {
        mKeyThread = null;
    }

    /**
     * The gateway of the current Wi-Fi; DhcpInfo holds it with the first byte lowest.
     */
    public InetAddress getDeviceAddress() throws IOException {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int gateway = wifiManager.getDhcpInfo().gateway;
        byte[] address = {(byte) gateway, (byte) (gateway >> 8), (byte) (gateway >> 16), (byte) (gateway >> 24)};
        return InetAddress.getByAddress(address);
    }

    /**
     * Sends the command and waits for its echo; the ints after the echo, or null without one.
     */
    private int[] request(int cmd, int timeout) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            byte[] data = ByteBuffer.allocate(4).putInt(cmd).array();
            socket.send(new DatagramPacket(data, data.length, getDeviceAddress(), PORT));
            byte[] buf = new byte[256];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            while (true) {
                socket.receive(packet);
                ByteBuffer reply = ByteBuffer.wrap(buf, 0, packet.getLength());
                if (reply.remaining() >= 4 && reply.getInt() == cmd) {
                    int[] values = new int[reply.remaining() / 4];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = reply.getInt();
                    }
                    return values;
                }
            }
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            Log.e(TAG, "command " + cmd + ": " + e);
            return null;
        }
    }

    private void sendMessage(int what, int arg1, Object obj) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }
}
