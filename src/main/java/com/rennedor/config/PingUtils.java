package com.rennedor.config;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

public class PingUtils {

    /**
     * Asked when the caller names no host: the phone has internet access again.
     */
    private static final String DEFAULT_HOST = "www.example.com";
    private static final int TIMEOUT = 1000;

    /**
     * True when the host answers within a second. Uses Java's own reachability check, so no ping
     * program is needed.
     */
    public static boolean isAvailableByPing(String ip) {
        if (ip == null || ip.length() == 0) {
            ip = DEFAULT_HOST;
        }
        try {
            return InetAddress.getByName(ip).isReachable(TIMEOUT);
        } catch (IOException e) {
            Log.e("PingUtils", "ping " + ip + " failed: " + e);
            return false;
        }
    }
}
