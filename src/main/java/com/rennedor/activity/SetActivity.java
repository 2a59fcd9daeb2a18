/*
 * Shows one switch bound to the stored left/right choice in SwitchConfig: it starts from the
 * stored value and writes every change back at once. The return icon and the Back key both start
 * the main screen and finish this one.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.molink.john.hitai.R;
import com.rennedor.config.SwitchConfig;

/**
 * The side of the live view's menu bar; Back returns to the live view.
 */
public class SetActivity extends Activity {

    private SwitchConfig mSwitchConfig;
    private Switch sw_menu_left;
    private ImageView iv_set_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        mSwitchConfig = new SwitchConfig(this);
        sw_menu_left = (Switch) findViewById(R.id.sw_menu_left);
        // Set before the listener is attached, so showing the stored value does not write it back.
        sw_menu_left.setChecked(mSwitchConfig.readTurnLeftRight());
        sw_menu_left.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved right away, so the main screen started afterwards reads the
                // new side.
                mSwitchConfig.writeTurnLeftRight(isChecked);
            }
        });
        iv_set_return = (ImageView) findViewById(R.id.iv_set_return);
        iv_set_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMain();
            }
        });
    }

    private void toMain() {
        // A new main screen is started rather than resuming one below, then this one is finished.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
