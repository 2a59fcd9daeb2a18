/*
 * Shows a title-less dialog with a transparent window background, built from the dialog_tips1
 * layout: an image, a message line and a close button. The constructor sizes the image from the
 * display metrics for the current orientation, then posts a task that places the close button
 * below the image's center once the image has real dimensions. Callers show the dialog, may
 * register an OnDialogDismiss callback, and end it with a dismissWith method. That method sets the
 * message, calls an overridable image hook and closes the dialog after half a second. The close
 * button dismisses at once, and show does nothing while the owning activity is finishing.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.molink.john.hitai.R;

public class ConnectHUD extends Dialog {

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
     * Read at the moment a dismissWith method runs, so it must be set before that call for the
     * dismiss listener to forward to it.
     */
    OnDialogDismiss onDialogDismiss;

    public OnDialogDismiss getOnDialogDismiss() {
        return onDialogDismiss;
    }

    public void setOnDialogDismiss(OnDialogDismiss onDialogDismiss) {
        this.onDialogDismiss = onDialogDismiss;
    }

    public ConnectHUD(Context context) {
        super(context, R.style.AppBaseTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color value 0 is fully transparent, so only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Touches outside the content do not close the dialog; only the close button or a
        // dismissWith call does.
        setCanceledOnTouchOutside(false);
        RelativeLayout.LayoutParams params;
        this.context=context;
        view = getLayoutInflater().inflate(R.layout.dialog_tips1, null);
        iv_Close = (ImageView)view.findViewById(R.id.iv_home_clos);
        tvMessage = (TextView)view.findViewById(R.id.textview_message);
        imageview_progress_spinner1 = (ImageView)view.findViewById(R.id.imageview_progress_spinner1);
        // onClickListener is declared further down, but Java runs field initializers before the
        // constructor body, so it is already non-null here.
        iv_Close.setOnClickListener(onClickListener);
        pop_relativelayout=(RelativeLayout)view.findViewById(R.id.pop_relativelayout);

        // Only landscape and portrait get sizing; any other orientation value keeps the params
        // from the layout file for both the image and the close button.
        if(context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE){
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            int h_screen = dm.heightPixels;

            // Square image whose side is 80% of the width less 30 px; a 1920 px wide screen gives
            // (1920-30)*0.8 = 1512.
            int w_new = (int)((w_screen-30)*0.8);
            params=new RelativeLayout.LayoutParams(w_new, w_new);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageview_progress_spinner1.setLayoutParams(params);
            // Position the close button once the spinner image has been laid out
            imageview_progress_spinner1.post(new Runnable() {
                @Override
                public void run() {
                    // The width is divided by 3 with integer division before scaling: a 1512 px
                    // image gives 504, so the button becomes 907 wide and 453 high.
                    RelativeLayout.LayoutParams closeParams=new RelativeLayout.LayoutParams((int)((imageview_progress_spinner1.getWidth()/3)*1.8), (int)((imageview_progress_spinner1.getWidth()/3)*0.9));
                    // height/2 is integer division, so a 1512 px image with top 0 gets a margin of
                    // 756*1.2 = 907, just below the image's center.
                    closeParams.topMargin=(int)(imageview_progress_spinner1.getTop()+ imageview_progress_spinner1.getHeight()/2*1.2);
                    closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    iv_Close.setLayoutParams(closeParams);
                }
            });
        }
        else if(context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT){
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Declared final so the posted Runnable can capture it.
            final int w_screen = dm.widthPixels;
            int h_screen = dm.heightPixels;

            // The params take the screen height as width and the screen width as height; a
            // 1080x1920 portrait screen gives a centered 1920 by 1080 image.
            params=new RelativeLayout.LayoutParams(h_screen, w_screen);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageview_progress_spinner1.setLayoutParams(params);


            imageview_progress_spinner1.post(new Runnable() {
                @Override
                public void run() {
                    // Here the button size comes from the screen width, not the image: 1080 px
                    // gives 1050*1.5 = 1575 wide and 1050*0.3 = 315 high.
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
     * Dismisses immediately, with no delay; the OnDialogDismiss callback fires only if a
     * dismissWith call has already installed the dismiss listener.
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
     * id is a string resource id, which TextView.setText(int) resolves to text.
     */
    public void setMessage(int id) {
        tvMessage.setText(id);
    }

    static ConnectHUD instance;



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void show() {
        // The constructor's context must be an Activity, or this cast throws ClassCastException.
        if (!((Activity) context).isFinishing()) {
            super.show();
        }
    }

    protected void reset() {

    }

    /**
     * The dismiss listener is replaced only when a callback is set; with none, any listener set
     * earlier on the dialog stays in place.
     */
    public void dismissWithSuccess() {
        tvMessage.setText("Success");
        // Hook with an empty body here; a subclass can override it to change the image before the
        // delayed dismiss.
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
     * A null message is replaced with an empty string.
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
     * Failure counterpart of dismissWithSuccess: it shows the failure hook and the fixed text
     * "Failure", then uses the same delayed close.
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
     * Keeps the result visible for 500 ms: the sleep runs on an AsyncTask background thread, then
     * onPostExecute runs on the main thread, dismisses and calls reset. Each dismissWith call
     * starts its own task.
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

    /**
     * Centers the window and sizes it in pixels: gravity 1 or 3 gives a third of the width and
     * four-fifths of the height, so 1920x1080 becomes 640x864; any other value keeps the full
     * display size.
     */
    protected void onWindowDisplayPosition(Window window, int gravity) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        window.setGravity(Gravity.CENTER);
        if (gravity == 1 || gravity == 3) {
            screenWidth /= 3;
            screenHeight = screenHeight * 4 / 5;
        } else {
            Log.e("sss","sss");
        }
        window.setLayout(screenWidth, screenHeight);
    }

}
