/*
 * Wraps a Dialog on the dialog_alert layout with builder-style setters that each return this.
 * builder must come first, since it creates the dialog and finds the views every other method
 * uses; each call makes a fresh dialog. After setGone, only the parts given a text by setTitle,
 * setMsg or a button setter are shown.
 */
package com.rennedor.images;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.molink.john.hitai.R;

/**
 * Alert with a title, a message and up to two buttons; setGone hides each part until it is set.
 */
public class MyAlertDialog {

    private Context mContext;
    private Dialog mDialog;
    private TextView txt_title, txt_msg;
    /**
     * Neither button closes the dialog by itself; its listener has to call dismiss.
     */
    private Button btn_pos, btn_neg;

    public MyAlertDialog(Context context) {
        mContext = context;
    }

    public MyAlertDialog builder() {
        // Replaces any dialog from an earlier call, so setters apply to the newest one only.
        mDialog = new Dialog(mContext, R.style.AppBaseTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_alert);
        txt_title = (TextView) mDialog.findViewById(R.id.txt_title);
        txt_msg = (TextView) mDialog.findViewById(R.id.txt_msg);
        btn_pos = (Button) mDialog.findViewById(R.id.btn_pos);
        btn_neg = (Button) mDialog.findViewById(R.id.btn_neg);
        return this;
    }

    public MyAlertDialog setGone() {
        txt_title.setVisibility(View.GONE);
        txt_msg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);
        btn_neg.setVisibility(View.GONE);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        txt_msg.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(btn_pos, text, listener);
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(btn_neg, text, listener);
    }

    private MyAlertDialog setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        // Replaces any listener set before; a null listener leaves the button visible but with no
        // click action.
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
