/*
 * Shows the policy layout; the return icon and the Back key both start the main screen and finish
 * this one.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.molink.john.hitai.R;

/**
 * The privacy policy; Back returns to the live view.
 */
public class PolicyActivity extends Activity {

    private ImageView iv_policy_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        iv_policy_return = (ImageView) findViewById(R.id.iv_policy_return);
        iv_policy_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMain();
            }
        });
    }

    /**
     * Starts a new main screen instead of returning along the back stack, then finishes so this
     * screen is not left behind.
     */
    private void toMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back so the system's default finish doesn't run; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
