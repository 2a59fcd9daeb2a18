/*
 * Checks the four permissions in needPermissions each time the activity resumes. When some are
 * missing, it asks for them in one request, and only on the first resume that finds any missing.
 * Message 1 reaches the handler from setHandler either on a resume with everything granted or from
 * a request result where every entry is granted, so setHandler must be called before the first
 * resume.
 */
package com.rennedor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks once per instance for location and storage; once all are granted, message 1 goes to the
 * handler set by the subclass.
 */
public class CheckPermissonActivity extends Activity {
    private static final int PERMISSON_REQUESTCODE = 0;

    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Cleared before the first request, so later resumes, including the one after the system
     * dialog closes, never ask again.
     */
    private boolean isNeedCheck = true;
    private Handler mHandler;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> denied = new ArrayList<String>();
        for (String perm : needPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }
        if (denied.isEmpty()) {
            // Sent on every such resume, so the handler may get message 1 more than once.
            mHandler.sendEmptyMessage(1);
        } else if (isNeedCheck) {
            isNeedCheck = false;
            ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), PERMISSON_REQUESTCODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSON_REQUESTCODE) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        mHandler.sendEmptyMessage(1);
    }
}
