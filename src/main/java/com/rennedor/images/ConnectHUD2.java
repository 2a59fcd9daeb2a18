/*
 * Shows a title-less dialog with a transparent window background, inflated from dialog_tips3 with
 * an image, a message line and a close button. The constructor sizes the image from the display
 * metrics for the current orientation, then posts a task that places the close button once the
 * image has its laid-out size. Callers show the dialog, may set an OnDialogDismiss callback, and
 * finish with a dismissWith method, which updates the text, calls an overridable image hook and
 * dismisses after half a second. The close button ends the dialog at once, and show skips opening
 * it over an activity that is finishing.
 */
package com.rennedor.images;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.molink.john.hitai.R;

public class ConnectHUD2 extends Dialog {

    public static final int FADED_ROUND_SPINNER = 0;
    public static final int GEAR_SPINNER = 1;
    public static final int SIMPLE_ROUND_SPINNER = 2;

    AnimationDrawable adProgressSpinner;
    ImageView ivProgressSpinner;
    TextView tvMessage;
    ImageView iv_Ok;
    ImageView iv_Close;
    ImageView imageview_progress_spinner1;


    public interface OnDialogDismiss{
        void onDismiss();
    }

    /**
     * Read when a dismissWith method runs, so set it before that call for the callback to be
     * forwarded on dismiss.
     */
    OnDialogDismiss onDialogDismiss;

    public OnDialogDismiss getOnDialogDismiss() {
        return onDialogDismiss;
    }

    public void setOnDialogDismiss(OnDialogDismiss onDialogDismiss) {
        this.onDialogDismiss = onDialogDismiss;
    }

    public ConnectHUD2(Context context) {
        super(context, R.style.AppBaseTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color value 0 is fully transparent, so nothing but the layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Only the close button or a dismissWith call closes the dialog; outside touches do not.
        setCanceledOnTouchOutside(false);
        RelativeLayout.LayoutParams params;
        this.context=context;
        view = getLayoutInflater().inflate(R.layout.dialog_tips3, null);
        iv_Close = (ImageView)view.findViewById(R.id.iv_home_clos);
        tvMessage = (TextView)view.findViewById(R.id.textview_message);
        pop_relativelayout=(RelativeLayout)view.findViewById(R.id.pop_relativelayout);
        imageview_progress_spinner1 = (ImageView)view.findViewById(R.id.imageview_progress_spinner1);
        // Although onClickListener is declared later in the class, field initializers run before
        // this constructor body, so it is non-null.
        iv_Close.setOnClickListener(onClickListener);

        // Neither branch runs for other orientation values, so the image and button keep their
        // params from the layout file.
        if(context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE){
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            int h_screen = dm.heightPixels;

            // For a 1080 px wide landscape screen the square side is (1080-30)*0.8 = 840.
            int w_new = (int)((w_screen-30)*0.8);
            params=new RelativeLayout.LayoutParams(w_new, w_new);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageview_progress_spinner1.setLayoutParams(params);
            // Position the close button once the spinner image has been laid out
            imageview_progress_spinner1.post(new Runnable() {
                @Override
                public void run() {
                    // getWidth()/3 is integer division: an 840 px image gives 280, so the button
                    // is 504 wide and 252 high.
                    RelativeLayout.LayoutParams closeParams=new RelativeLayout.LayoutParams((int)((imageview_progress_spinner1.getWidth()/3)*1.8), (int)((imageview_progress_spinner1.getWidth()/3)*0.9));
                    // The margin sits 1.2 half-heights below the image top; an 840 px image at top
                    // 0 gives 420*1.2 = 504.
                    closeParams.topMargin=(int)(imageview_progress_spinner1.getTop()+ imageview_progress_spinner1.getHeight()/2*1.2);
                    closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    iv_Close.setLayoutParams(closeParams);
                }
            });
        }else if(context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT){
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // final for capture by the posted Runnable.
            final int w_screen = dm.widthPixels;
            int h_screen = dm.heightPixels;

            // Screen height goes in as width and screen width as height; a 1080x2340 portrait
            // screen gives a centered 2340 by 1080 image.
            params=new RelativeLayout.LayoutParams(h_screen, w_screen);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageview_progress_spinner1.setLayoutParams(params);


            imageview_progress_spinner1.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the screen width rather than the image: 1080 px gives 1050*1.5 = 1575
                    // wide and 1050*0.3 = 315 high.
                    RelativeLayout.LayoutParams closeParams=new RelativeLayout.LayoutParams((int)((w_screen-30)*1.5), (int)((w_screen-30)*0.3));
                    closeParams.topMargin=(int)(imageview_progress_spinner1.getTop()+ imageview_progress_spinner1.getHeight()/2*1.2);
                    closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    iv_Close.setLayoutParams(closeParams);
                }
            });

        }
        setContentView(view);
    }

    /**
     * Dismisses with no delay; OnDialogDismiss fires only if a dismissWith call already installed
     * the forwarding listener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_home_clos) {
                Log.e("11111", "iv_home_clos");
                dismiss();
            }
        }
    };
    Context context;
    View view;
    RelativeLayout pop_relativelayout;

    public void setSpinnerType(int s) {

    }

    /**
     * id names a string resource, resolved by TextView.setText(int).
     */
    public void setMessage(int id) {
        tvMessage.setText(id);
    }

    static ConnectHUD2 instance;



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void show() {
        // The context passed in must be an Activity, or this cast throws ClassCastException.
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }

    protected void reset() {

    }

    /**
     * With no callback set, no new dismiss listener is installed and any earlier one stays.
     */
    public void dismissWithSuccess() {
        tvMessage.setText("Success");
        // Empty here; a subclass can override it to show a result image.
        showSuccessImage();
        if (null != onDialogDismiss) {
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDialogDismiss.onDismiss();
                }

            });
        }
        dismissHUD();
    }

    /**
     * null is replaced by an empty message.
     */
    public void dismissWithSuccess(String str) {
        showSuccessImage();
        if (null != str) {
            tvMessage.setText(str);
        } else {
            tvMessage.setText("");
        }
        if (null != onDialogDismiss) {
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDialogDismiss.onDismiss();
                }

            });
        }
        dismissHUD();
    }

    /**
     * Uses the failure hook and the text "Failure", then the same delayed close.
     */
    public void dismissWithFailure() {
        showFailureImage();
        tvMessage.setText("Failure");
        if (null != onDialogDismiss) {
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDialogDismiss.onDismiss();
                }
            });
        }
        dismissHUD();
    }

    public void dismissWithFailure(String str) {
        showFailureImage();
        if (null != str) {
            tvMessage.setText(str);
        } else {
            tvMessage.setText("");
        }
        if (null != onDialogDismiss) {
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDialogDismiss.onDismiss();
                }
            });
        }

        dismissHUD();
    }

    /**
     * Delays the close by 500 ms on an AsyncTask worker thread; onPostExecute then runs on the
     * main thread, dismisses and calls reset. Repeated dismissWith calls each start their own
     * task.
     */
    protected void dismissHUD() {
        new AsyncTask<String, Integer, Long>() {
            @Override
            protected Long doInBackground(String... params) {
                SystemClock.sleep(500);
                return null;
            }

            @Override
            protected void onPostExecute(Long result) {
                super.onPostExecute(result);
                dismiss();
                reset();
            }
        }.execute();
    }

    protected void showSuccessImage() {

    }

    protected void showFailureImage() {

    }

}
