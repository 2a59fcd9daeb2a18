/*
 * Builds a non-cancelable dialog with a title, content text and two text buttons, all from the
 * dialog_agreement layout. Both buttons share one internal listener. It dismisses the dialog and
 * then passes the clicked view on to the listener set by setOnClickListener, so the caller tells
 * the choice apart by the view's id.
 */
package com.rennedor.images;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.molink.john.hitai.R;

/**
 * Privacy agreement shown on first run. The content is the spannable, with clickable links, or
 * the plain text when no spannable is given. Either button closes it and reaches the listener.
 */
public class AgreementDialog extends Dialog {

    private TextView tv_dialog_ok, tv_dialog_no;
    private View.OnClickListener mOnClickListener;

    public AgreementDialog(Context context, SpannableString spannable, String content, String title) {
        super(context, R.style.AppBaseTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        // Back and outside touches can't close it, so the dialog only ends through one of the two
        // buttons.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
        if (spannable != null) {
            tv_dialog_content.setText(spannable);
            tv_dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tv_dialog_content.setText(content);
        }
        tv_dialog_ok = (TextView) findViewById(R.id.tv_dialog_ok);
        tv_dialog_no = (TextView) findViewById(R.id.tv_dialog_no);
        // The field onClickListener is already set here, since field initializers run before the
        // constructor body.
        tv_dialog_ok.setOnClickListener(onClickListener);
        tv_dialog_no.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissed first, so the caller's listener may show another dialog or finish the
            // screen.
            dismiss();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        }
    };

    public AgreementDialog setBtName(String ok, String no) {
        tv_dialog_ok.setText(ok);
        tv_dialog_no.setText(no);
        return this;
    }

    public AgreementDialog setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }
}
