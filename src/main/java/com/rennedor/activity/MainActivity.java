/*
 * Main screen that shows a live stream on a surface view and relays user taps and numbered handler
 * messages to a StreamSelf instance and the shared Apps.cmdSocket. onCreate builds the views and
 * hands the same handler to both, so their messages land in one switch on the main thread that
 * drives the record clock, battery icon, disconnection overlay and Wi-Fi prompt. On API 24 and up,
 * onStart binds the process to a Wi-Fi network and registers a connectivity receiver that rebinds
 * on changes; onResume starts the stream and key thread, and onStop stops both and unregisters the
 * receiver. Orientation and the first-run agreement persist in two SharedPreferences files, while
 * angle, isPhotograph and several Apps fields are static state shared beyond this instance.
 */
package com.rennedor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.molink.john.hitai.R;
import com.rennedor.config.AlbumNotifyHelper;
import com.rennedor.config.Apps;
import com.rennedor.config.SwitchConfig;
import com.rennedor.images.AgreementDialog;
import com.rennedor.images.MyAlertDialog;
import com.rennedor.images.MySurfaceView;
import com.rennedor.images.QMUITouchableSpan;
import com.rennedor.nativelibs.CmdSocket;
import com.rennedor.nativelibs.NativeLibs;
import com.rennedor.nativelibs.StreamSelf;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Request code for the storage and Wi-Fi permission batch; it is the only code
     * onRequestPermissionsResult examines, so the separate location request made with code 1 gets
     * no follow-up there.
     */
    private static final int PERMISSON_REQUESTCODE = 0;

    private SwitchConfig mSwitchConfig;
    private MySurfaceView mSurfaceView;
    private NativeLibs mNativeLibs;
    private StreamSelf mStreamSelf;
    private WifiManager wifiManager;

    private LinearLayout layout_Left_Menubar;
    private ImageView iv_Main_Background, iv_Main_iamge, iv_main_return, iv_image, iv_main_guide, iv_logo1, iv_battery;
    private ImageView iv_Main_Rotate, iv_Main_TakePhoto, iv_Policy;
    private ImageView iv_Main_TakeVideo;
    private ImageView iv_Main_Playback;
    private ImageView iv_Main_Setting;
    private TextView txt_Main_RecordTime, txt_Main_FPS;
    private TextView oval, tv_discon, text_rec;
    private EditText et_wifiName;
    private RelativeLayout tips_layout, rec1_relativelayout;
    private ImageView main_iamge2;
    private RelativeLayout rec_relativelayout, iv_conbg, relayout_wifi;
    private MyAlertDialog myAlertDialog;
    private Timer showTimer;
    private ShowTimerTask showTimerTask;
    private Button btn_play;
    /**
     * Last battery value taken from message 39. It is 0 on a new instance, and widgetInit runs
     * before any message can be handled, so the first connection check in widgetInit depends only
     * on StreamSelf.mVideoFormat.
     */
    int Battery;

    /**
     * second holds the wall-clock second last counted by setTime, and recTime holds the elapsed
     * recording seconds it displays.
     */
    private int second = 0;
    private int recTime = 0;
    /**
     * Tracks recording as toggled by this class; every takeRecord call from the buttons and from
     * onStop flips it, so it must stay paired with those calls.
     */
    private boolean isvideo = false;
    private boolean readingsReset = false;
    private Timer timer = null;
    /**
     * Static, so other classes can read it; it is set true on each photo tap and never cleared in
     * this class.
     */
    public static boolean isPhotograph;
    private boolean isRunning = true;
    /**
     * Loop flag for the scan thread; cleared when a matching network is found or when the user
     * taps connect in the dialog, which ends the loop after its current pass.
     */
    private boolean isReception = true;
    private boolean isNeedCheck = true;
    /**
     * Limits the agreement dialog to one showing per activity instance, even though
     * onWindowFocusChanged fires many times.
     */
    private boolean showAgreement = true;
    /**
     * Ensures the permission and location requests are made at most once per instance, even if the
     * agree button is tapped again.
     */
    private boolean isNeedRequest = true;

    /**
     * Handler code posted by the scan thread, with the found SSID as msg.obj.
     */
    private static final int SHOW_DIALOG = 1114113;

    AnimationDrawable animationDrawable, animationDrawable1;
    /**
     * Captured once in onCreate in whatever orientation the screen had then, and reused unchanged
     * by the layout code after later rotations.
     */
    private int screenWidth, screenHeight;

    /**
     * Static ear-side toggle flipped by iv_image; onDestroy resets it to false so a new instance
     * starts from the left-ear image.
     */
    public static boolean angle = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the display on while this window is shown, so the live view does not dim during
        // viewing or recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;  // 屏幕高度（像素）
        Log.d("MainActivity", screenWidth + "*" + screenHeight);
        // widgetInit reads mSwitchConfig, mSurfaceView and the layout sizes, so these must be set
        // before it is called.
        mSwitchConfig = new SwitchConfig(this);
        mSurfaceView = (MySurfaceView) findViewById(R.id.surfaceView);
        mNativeLibs = new NativeLibs();
        myAlertDialog = new MyAlertDialog(this).builder();
        // The activity's handler goes to the stream object here and to the command socket below,
        // so messages from both arrive in the same switch on the main thread.
        mStreamSelf = new StreamSelf(getApplicationContext(), mSurfaceView, handler);
        wifiManager =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        widgetInit();

        // startShowTimer schedules on this timer, so it must exist before the first record-start
        // message arrives; stopTimer cancels it in onDestroy.
        showTimer = new Timer();
        Apps.cmdSocket.setHandler(handler);
    }

    /**
     * Safe to call repeatedly; it does nothing while showTimer is null.
     */
    private void stopTimer() {
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
        // connectivityManager is assigned only on API 24 and up, so unbindNetwork does nothing on
        // older versions; onStop guards its unregisterReceiver with the same check so registration
        // and removal stay paired.
        if (Build.VERSION.SDK_INT > 23) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            bindNetworkToWiFi(getApplicationContext());
            initReceiver();
        }
    }


    /**
     * Starts a background thread that polls every two seconds until isReception is cleared. It is
     * started only by handler message 1, which startLocation sends once location permission is
     * already granted.
     */
    private void mScanWiFi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isReception) {
                        // getSSID returns the name wrapped in double quotes, so quotes are
                        // stripped before the prefix test; while the phone is already on an HBY
                        // network, the pass does nothing but sleep.
                        String currentWifi = getConnectWifiSsid().replace("\"", "");
                        if (currentWifi.startsWith("HBY")) {
                        } else {
                            wifiManager.startScan();
                            List<ScanResult> scanResultList = wifiManager.getScanResults();
                            Log.e("TAG", "SSID" + scanResultList.size());
                            if (scanResultList != null) {
                                for (int i = 0; i < scanResultList.size(); i++) {
                                    if (!getConnectWifiSsid().replace("\"", "").startsWith("HBY")) {
                                        // The prefix test accepts both upper and lower case. Each
                                        // matching entry in this pass posts a SHOW_DIALOG message,
                                        // and clearing isReception stops only the next pass, not
                                        // the rest of this loop.
                                        if (scanResultList.get(i).SSID.startsWith("HBY") || scanResultList.get(i).SSID.startsWith("hby")) {
                                            isReception = false;
                                            Message message = handler.obtainMessage();
                                            message.what = SHOW_DIALOG;
                                            message.obj = scanResultList.get(i).SSID;
                                            handler.sendMessage(message);
                                        }
                                    }
                                }
                            }
                        }
                        // The two-second pause sets the polling rate; an interrupt ends the thread
                        // through the catch below.
                        Thread.sleep(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repositions the recording indicator for the new orientation, using dimensions taken at
        // creation. For example, with screenWidth 1080 and screenHeight 1920, landscape gives
        // topMargin 1080*0.1/3 = 36 and leftMargin 1920*0.15 = 288, while portrait gives topMargin
        // 129 and centres it horizontally.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.topMargin = (int) (screenWidth * 0.1 / 3);
            params1.leftMargin = (int) (screenHeight * 0.15);
            rec1_relativelayout.setLayoutParams(params1);

            Bitmap bm =
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_horizontal_nor);
            iv_Main_Rotate.setImageBitmap(bm);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.topMargin = (int) (screenWidth * 0.12);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rec1_relativelayout.setLayoutParams(params1);

            Bitmap bm =
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_vertical_nor);
            iv_Main_Rotate.setImageBitmap(bm);
        }
    }

    /**
     * Binds the views and click handlers, then sizes the layout from screenWidth and screenHeight
     * and chooses between the not-connected overlay and the saved orientation. It needs
     * mSurfaceView and mSwitchConfig set first.
     */
    private void widgetInit() {
        iv_Main_Background = (ImageView) findViewById(R.id.iv_main_background);
        iv_Main_TakePhoto = (ImageView) findViewById(R.id.iv_Main_TakePhoto);
        iv_Main_TakePhoto.setOnClickListener(clickListener);
        iv_Main_TakeVideo = (ImageView) findViewById(R.id.iv_Main_TakeVideo);
        iv_Main_TakeVideo.setOnClickListener(clickListener);
        iv_Main_Playback = (ImageView) findViewById(R.id.iv_Main_Playback);
        iv_Main_Playback.setOnClickListener(clickListener);
        iv_Main_Rotate = (ImageView) findViewById(R.id.iv_Main_Rotate);
        iv_Main_Rotate.setOnClickListener(clickListener);
        iv_Main_Setting = (ImageView) findViewById(R.id.iv_Main_Setting);
        iv_Main_Setting.setOnClickListener(clickListener);
        txt_Main_RecordTime = (TextView) findViewById(R.id.txt_Record_Time);
        txt_Main_FPS = (TextView) findViewById(R.id.txt_FPS);
        iv_Main_iamge = (ImageView) findViewById(R.id.iv_Main_iamge);
        iv_main_return = (ImageView) findViewById(R.id.iv_main_return);
        text_rec = (TextView) findViewById(R.id.text_rec);
        oval = (TextView) findViewById(R.id.oval);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_main_guide = (ImageView) findViewById(R.id.main_guide);


        iv_image.setOnClickListener(clickListener);
        iv_main_return.setOnClickListener(clickListener);
        iv_Main_iamge.setOnClickListener(clickListener);
        layout_Left_Menubar = (LinearLayout) findViewById(R.id.layout_Left_Menubar);
        rec_relativelayout = (RelativeLayout) findViewById(R.id.rec_relativelayout);
        rec1_relativelayout = (RelativeLayout) findViewById(R.id.rec1_relativelayout);
        iv_logo1 = (ImageView) findViewById(R.id.iv_logo1);
        //手机未连接WiFi，主页面wifi提示框
        relayout_wifi = (RelativeLayout) findViewById(R.id.relayout_wifi);
        iv_conbg = (RelativeLayout) findViewById(R.id.logo_relayout);
        et_wifiName = (EditText) findViewById(R.id.et_wifiName);
        tv_discon = (TextView) findViewById(R.id.tv_discon);
        tips_layout = (RelativeLayout) findViewById(R.id.tips_layout);
        btn_play = (Button) findViewById(R.id.btn_play);

        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        main_iamge2 = (ImageView) findViewById(R.id.main_iamge2);
        iv_Policy = (ImageView) findViewById(R.id.iv_Policy);
        iv_Policy.setOnClickListener(clickListener);
        btn_play.setOnClickListener(clickListener);
        tips_layout.setOnClickListener(clickListener);
        et_wifiName.setOnClickListener(clickListener);
        relayout_wifi.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Places the logo strip at three quarters of the screen height; for a height of 1920 that
        // is a top margin of 1440.
        params.topMargin = (int) (screenHeight * 0.75);
        iv_conbg.setLayoutParams(params);

        // With no video format reported yet and no battery value, the capture buttons are disabled
        // and the Wi-Fi overlay is shown instead of applying the saved orientation; btn_play or
        // message 38/39 later restores them.
        if (StreamSelf.mVideoFormat <= 0 && Battery <= 0) {
            setEnabled(false);
            relayout_wifi.setVisibility(View.VISIBLE);
        } else {
            if (getDirection()) {
                // 横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                // 竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // For a width of 1080 the left margin is 1080/2.8 = 385. The top margin divides as
        // integers first, 1080/2 = 540, then 540*0.3 = 162.
        params1.leftMargin = (int) (screenWidth / 2.8);
        params1.topMargin = (int) ((screenWidth / 2) * 0.3);
        rec_relativelayout.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.topMargin = (int) (screenWidth * 0.12);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rec1_relativelayout.setLayoutParams(params2);

        // The logo is half the screen height tall and starts an eighth of the way down; for 1920
        // that is 960 tall at a top margin of 240.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, screenHeight / 2);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params3.topMargin = screenHeight / 8;
        iv_logo1.setLayoutParams(params3);

        if (!getDirection()) {
            Bitmap bm =
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_vertical_nor);
            iv_Main_Rotate.setImageBitmap(bm);

            //计算视频显示控件高度--初始竖屏
            // The preview is a square, screenWidth on each side, centred in both orientations. For
            // example, 1080 gives 1080x1080.
            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(screenWidth,
                    screenWidth);
            params5.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSurfaceView.setLayoutParams(params5);
        } else {
            Bitmap bm =
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_horizontal_nor);
            iv_Main_Rotate.setImageBitmap(bm);

            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            params5.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSurfaceView.setLayoutParams(params5);
        }

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The saved left/right preference decides which edge the menu bar hugs;
        // onWindowFocusChanged passes this bar to the surface view.
        if (mSwitchConfig.readTurnLeftRight())
            params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else
            params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout_Left_Menubar.setLayoutParams(params4);
        // The image reflects the current value of the shared Apps.mIsNeedAccelerator flag, which
        // iv_Main_iamge toggles and onDestroy resets to true.
        if (Apps.mIsNeedAccelerator) {
            iv_Main_iamge.setImageResource(R.drawable.main_screen_y);
        } else if (!Apps.mIsNeedAccelerator) {
            iv_Main_iamge.setImageResource(R.drawable.main_screen);
        }
    }

    /**
     * Touches exactly five buttons; Setting, iv_Main_iamge and the policy button stay enabled
     * while the device is reported missing.
     */
    private void setEnabled(boolean isflag) {
        iv_Main_Rotate.setEnabled(isflag);
        iv_image.setEnabled(isflag);
        iv_Main_TakePhoto.setEnabled(isflag);
        iv_Main_TakeVideo.setEnabled(isflag);
        iv_Main_Playback.setEnabled(isflag);
    }

    /**
     * One listener for all clickable views, dispatched by view id. Playback, Setting and Policy
     * leave through startIntent, which finishes this activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_Main_Rotate:
                    int orientation =
                            MainActivity.this.getResources().getConfiguration().orientation;

                    // The current orientation is read, the opposite one is requested, and the
                    // choice is saved so widgetInit, btn_play and onStop can reuse it.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // 切换成竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setDirection(false);
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // 切换到横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        setDirection(true);
                    }
                    break;

                case R.id.iv_Main_TakePhoto:
                    mStreamSelf.takePhoto();
                    isPhotograph = true;

                    main_iamge2.setVisibility(View.VISIBLE);
                    // Shows main_iamge2 as a brief 200 ms overlay after the photo call; the
                    // delayed hide runs on the main thread through the view's queue.
                    iv_Main_TakePhoto.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            main_iamge2.setVisibility(View.GONE);
                        }
                    }, 200);
                    break;
                case R.id.iv_Main_TakeVideo:
                    // Both branches call takeRecord, so the same call starts and stops recording;
                    // only isvideo records which state this class believes it is in.
                    if (isvideo) {
                        mStreamSelf.takeRecord();
                        isvideo = false;
                    } else {
                        mStreamSelf.takeRecord();
                        isvideo = true;
                    }
                    break;
                case R.id.iv_Main_Playback:
                    // An active recording is stopped before leaving, because startIntent finishes
                    // this activity and onStop would otherwise see isvideo still set.
                    if (isvideo) {
                        mStreamSelf.takeRecord();
                        isvideo = false;
                        startIntent(MainActivity.this, PlaybackActivity.class);
                    } else {
                        startIntent(MainActivity.this, PlaybackActivity.class);
                    }

                    break;

                case R.id.iv_Main_Setting:
                    if (isvideo) {
                        mStreamSelf.takeRecord();
                        isvideo = false;
                    }
                    startIntent(MainActivity.this, SetActivity.class);
                    break;
                case R.id.iv_main_return:

                    onBackPressed();
                    break;
                case R.id.iv_image:
                    // Toggles the static angle flag and swaps the ear image to match; the inner
                    // check is always true inside the else branch.
                    if (!angle) {
                        angle = true;
                        iv_image.setImageResource(R.drawable.ic_rightear_ear);
                    } else {
                        if (angle) {
                            angle = false;
                            iv_image.setImageResource(R.drawable.ic_leftear_ear);
                        }
                    }
                    break;
                case R.id.iv_Main_iamge:
                    // Flips the shared Apps.mIsNeedAccelerator flag and swaps the button image to
                    // match its new value.
                    if (Apps.mIsNeedAccelerator) {
                        Apps.mIsNeedAccelerator = false;
                        iv_Main_iamge.setImageResource(R.drawable.main_screen);
                    } else if (!Apps.mIsNeedAccelerator) {
                        Apps.mIsNeedAccelerator = true;
                        iv_Main_iamge.setImageResource(R.drawable.main_screen_y);
                    }
                    break;

                case R.id.btn_play:
                    // Hides the not-connected overlay and reapplies the saved orientation, which
                    // widgetInit skipped while the overlay was shown.
                    relayout_wifi.setVisibility(View.GONE);
                    if (getDirection()) {
                        // 横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        // 竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;

                case R.id.et_wifiName:
                    // Opens the system Wi-Fi settings so the user can join the device network by
                    // hand.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;

                case R.id.iv_Policy:
                    startIntent(MainActivity.this, PolicyActivity.class);
                    break;
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hands the menu bar to the surface view each time focus changes, so it gets the bar after
        // layout has been done.
        mSurfaceView.setLayout(layout_Left_Menubar);

        // readFirst stays true until the user agrees, and showAgreement limits the dialog to once
        // per activity instance even though focus changes repeat. Declining finishes the activity,
        // so the dialog returns on the next launch.
        if (readFirst(this) && showAgreement) {
            showAgreement = false;
            SpannableString spannableString = generateSp("欢迎使用O'hitai\n" +
                    "1.为了提供更好的功能体验,我们可能会申请手机存储权限、位置权限。\n" +
                    "2.为了顺利连接WIFI，我们可能会申请你的位置权限。\n" +
                    "你可以阅读完整版《隐私政策》");

            new AgreementDialog(MainActivity.this, spannableString, null, "温馨提示")
                    .setBtName("同意", "不同意")
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.tv_dialog_ok:
                                    // Agreement is saved first, so readFirst returns false on
                                    // later launches even if the permission requests below are
                                    // refused.
                                    writeFirst(MainActivity.this, false);
                                    // Requests run only when at least one of needPermissions is
                                    // missing; if all three are already granted, startLocation is
                                    // not called from here and the Wi-Fi scan is not started.
                                    if (lacksPermissions(MainActivity.this, needPermissions)) {
                                        if (isNeedRequest) {
                                            isNeedRequest = false;
                                            checkPermissions(needPermissions);
                                            // Runs right after the request call without waiting
                                            // for its result; the location check inside is
                                            // independent of that batch.
                                            startLocation();
                                        }
                                    }
                                    break;
                                case R.id.tv_dialog_no:
                                    finish();
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * @param context  上下文
     * @param permission 权限
     * @return 授权结果
     */
    private static boolean lacksPermission(Context context, String permission) {
        // Treats only PERMISSION_DENIED as lacking; any other return counts as held.
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    // 判断是否缺少权限
    public boolean lacksPermissions(Context context, String[] permission) {
        // Stops at the first missing permission and returns true; an empty array returns false.
        for (String permissions : permission) {
            if (lacksPermission(context, permissions)) {
                Log.e("TAG", "-------没有开启权限");
                return true;
            }
        }
        Log.e("TAG", "-------权限已开启");
        return false;
    }

    // 需要的权限
    protected String[] needPermissions = {
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Only permissions that findDeniedPermissions reports are requested, under code 0; an empty
     * list makes no request.
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        }
    }

    /**
     * If coarse location is granted, message 1 starts the Wi-Fi scan at once; otherwise it asks
     * for the permission with code 1, and nothing in this class starts the scan when that grant
     * comes back.
     */
    public void startLocation() {
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        } else {
            handler.sendEmptyMessage(1);
        }
    }


    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param permissions
     * @return
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(perm);
            } else {
                // A permission that is already granted is still added when the rationale check
                // returns true for it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    needRequestPermissonList.add(perm);
                }
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     *
     * @param grantResults
     * @return
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns false on the first non-granted entry; an empty array returns true, so a request
        // cancelled with no results leaves isNeedCheck unchanged.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] paramArrayOfInt) {
        // Only the code 0 batch is checked; any denial clears isNeedCheck.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(paramArrayOfInt)) {
                isNeedCheck = false;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Stream and key thread start on each resume and stop in onStop, so they are paired across
        // each visible period.
        mStreamSelf.startStream();
        Apps.cmdSocket.startRunKeyThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public static void writeFirst(Context context, boolean isFirst) {
        // Stores the first-run flag under key "First" in the preferences file of the same name;
        // commit writes it synchronously before returning.
        SharedPreferences.Editor editor = context.getSharedPreferences("First",
                MODE_PRIVATE).edit(); //获取编辑器
        editor.putBoolean("First", isFirst);
        editor.commit(); //提交修改
    }

    public static boolean readFirst(Context context) {
        SharedPreferences pref = context.getSharedPreferences("First",
                MODE_PRIVATE);
        // Defaults to true, so a fresh install shows the agreement until writeFirst(false) is
        // called.
        return pref.getBoolean("First", true);
    }


    private String getConnectWifiSsid() {
        WifiManager wifiManager1 =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Fetches a new WifiManager on each call and returns the raw SSID, still in quotes; the
        // scan thread calls it from its background thread.
        return wifiManager1.getConnectionInfo().getSSID();
    }


    /**
     * Runs on the main thread and receives codes from the scan thread, the record timer, the
     * stream object and the command socket. It returns true for every code, known or not.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 comes from startLocation once coarse location is granted, and it starts
                // the scan thread.
                case 1:
                    mScanWiFi();
                    break;
                case 16:
                    Log.e(TAG, "录像开始");
                    // Resets the counters before the display is shown at 00:00:00; the timer
                    // started next then posts code 19 every 500 ms to advance it.
                    initTime();
                    txt_Main_RecordTime.setVisibility(View.VISIBLE);
                    text_rec.setVisibility(View.VISIBLE);
                    oval.setVisibility(View.VISIBLE);
                    txt_Main_RecordTime.setText(String.format("%02d", 0) + ":" +
                            String.format("%02d", 0) + ":" + String.format("%02d", 0));
                    startShowTimer();
                    break;
                case 17:
                    Log.e(TAG, "录像暂停");
                    // Cancels the timer task so no further code 19 arrives, then hides the
                    // recording display.
                    showTimerTask.cancel();
                    clearTime();
                    text_rec.setVisibility(View.INVISIBLE);
                    oval.setVisibility(View.INVISIBLE);
                    txt_Main_RecordTime.setVisibility(View.INVISIBLE);
                    break;

                case 18:
                    Toast.makeText(MainActivity.this,
                            R.string.SD_card_full, Toast.LENGTH_LONG).show();
                    break;
                case SHOW_DIALOG:
                    final String wifiSSID = (String) msg.obj;
                    // The dialog is built and shown 100 ms later through iv_battery's queue; it is
                    // reused across calls and carries the SSID from the scan thread.
                    iv_battery.postDelayed(new Runnable() {
                        public void run() {
                            myAlertDialog.setGone().setTitle(getResources().getString(R.string.str_set_tips)).setMsg(getResources().getString(R.string.str_devices_detected) + wifiSSID).setPositiveButton(getResources().getString(R.string.str_connect), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Choosing connect also clears isReception before opening
                                    // Wi-Fi settings, so the scan loop stays stopped.
                                    isReception = false;
                                    myAlertDialog.dismiss();
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            }).setNegativeButton(getResources().getString(R.string.str_playback_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myAlertDialog.dismiss();
                                }
                            }).show();
                        }
                    }, 100);

                    break;

                case 12:
                    // Codes 40 raise Apps.mReturnHome and code 39 resets it to 0; code 12 acts
                    // only above 10. For example, after eleven 40s with no 39 between them the
                    // counter is 11, so the next 12 resets it, returns to portrait and shows the
                    // disconnection overlay, while at 10 it does nothing.
                    if (Apps.mReturnHome > 10) {
                        Apps.mReturnHome = 0;
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        setEnabled(false);
                        tv_discon.setText(R.string.str_wificon);
                        relayout_wifi.setVisibility(View.VISIBLE);
                        tips_layout.setVisibility(View.VISIBLE);
                        btn_play.setVisibility(View.GONE);
                    }
                    break;
                case 40:
                    Apps.mReturnHome++;
                    break;
                case 38:
                    // Re-enables the buttons and shows the play button so the user can dismiss the
                    // overlay.
                    setEnabled(true);
                    tv_discon.setText(R.string.str_wificon_ok);
                    tips_layout.setVisibility(View.GONE);
                    btn_play.setVisibility(View.VISIBLE);
                    break;
                case 39:
                    // msg.obj must hold an Integer battery level here; the icon thresholds are
                    // strict, so 76 shows battery_100, 75 shows battery_75, 26 shows battery_50
                    // and 25 shows battery_0.
                    Battery = (Integer) msg.obj;
                    // A battery report also resets the missed-reply counter used by code 12, and
                    // the overlay switches to its connected text.
                    Apps.mReturnHome = 0;
                    setEnabled(true);
                    tv_discon.setText(R.string.str_wificon_ok);
                    tips_layout.setVisibility(View.GONE);
                    btn_play.setVisibility(View.VISIBLE);
                    String str = "";
                    if (CmdSocket.newEquipment) {
                        // Pads the status string with leading zeros to at least 8 characters. The
                        // loop bound stays fixed because strState is not changed inside it. For
                        // example, "101" becomes "00000101". A string longer than 8 is not cut.
                        int status = msg.arg1;
                        String strState = HomepageActivity.decimalToBinary(status);
                        if (strState.length() < 8) {
                            for (int q = 0; q < 8 - strState.length(); q++) {
                                str += "0";
                            }
                            strState = str + strState;
                        }
                        // The last character of the padded string is the lowest status bit.
                        String chargingBit = strState.substring(strState.length() - 1);

                        // lowest status bit set means the device is charging
                        if ("1".equals(chargingBit)) {
                            iv_battery.setImageResource(R.drawable.battery_charge);
                        } else {
                            Apps.mCharging = true;
                            if (Apps.mCharging) {
                                if (Battery > 75) {
                                    iv_battery.setImageResource(R.drawable.battery_100);
                                } else if (Battery > 50) {
                                    iv_battery.setImageResource(R.drawable.battery_75);
                                } else if (Battery > 25) {
                                    iv_battery.setImageResource(R.drawable.battery_50);
                                } else {
                                    iv_battery.setImageResource(R.drawable.battery_0);
                                }
                            }
                        }

                    } else {
                        // Without the new-equipment flag, the icon comes from the level alone,
                        // with the same thresholds as the non-charging branch above.
                        if (Battery > 75) {
                            iv_battery.setImageResource(R.drawable.battery_100);
                        } else if (Battery > 50) {
                            iv_battery.setImageResource(R.drawable.battery_75);
                        } else if (Battery > 25) {
                            iv_battery.setImageResource(R.drawable.battery_50);
                        } else {
                            iv_battery.setImageResource(R.drawable.battery_0);
                        }
                    }
                    break;
                case 20:
                    // Hides the placeholder background once this code arrives.
                    iv_Main_Background.setVisibility(View.GONE);

                    break;
                case 21:
                    // Takes a photo from a handler message; unlike the button, it does not set
                    // isPhotograph or flash the overlay.
                    mStreamSelf.takePhoto();

                    break;
                case 19:
                    setTime();

                    break;
                case 22:
                    // Recording is refused when the stream is wider than 1280 pixels; this path
                    // does not change isvideo.
                    if (mStreamSelf.getVideoWidth() > 1280) {
                        Toast.makeText(MainActivity.this,
                                "Your video resolution is to big to record.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mStreamSelf.takeRecord();
                    }
                    break;

            }

            return true;
        }
    });

    private void setTime() {
        // Advances the clock only when the wall-clock second has changed, so the two 500 ms ticks
        // inside one second add a single count. For example, recTime 3725 gives h = 1, m = 125/60
        // = 2, s = 5, shown as 01:02:05.
        Time t = new Time();
        t.setToNow();
        int sec = t.second;
        if (second != sec) {
            second = sec;
            recTime++;
            int h = recTime / 3600;
            int m = recTime % 3600 / 60;
            int s = recTime % 60;
            txt_Main_RecordTime.setText(String.format("%02d", h) + ":"
                    + String.format("%02d", m) + ":" + String.format("%02d", s));
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts code 19 and leaves the view update to the
     * handler on the main thread.
     */
    private class ShowTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(19);

        }
    }

    private void initTime() {
        // Records the current second so a tick within the same second as the start is not counted;
        // the first visible step comes at the next second change.
        recTime = 0;
        Time t = new Time();
        t.setToNow();
        second = t.second;
    }

    private void clearTime() {
        // Clearing second to 0 means a later initTime sets it again before counting.
        second = 0;
    }

    private void startShowTimer() {
        // A previous task is cancelled first, so a repeated code 16 does not leave two tasks
        // posting code 19. The new task first fires after 500 ms and then every 500 ms.
        if (null != showTimer) {
            if (null != showTimerTask) {
                showTimerTask.cancel();
            }
        }
        showTimerTask = new ShowTimerTask();
        showTimer.schedule(showTimerTask, 500, 500);
    }


    private void startIntent(Activity activity, Class<?> c) {
        // Finishes this activity before starting the target, so returning from the target does not
        // come back to this instance; the activity argument is used only as the Intent's context.
        finish();
        Intent intent = new Intent(activity, c);
        MainActivity.this.startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // Marks the instance as not running, then finishes it.
        super.onBackPressed();
        isRunning = false;
        finish();
    }

    private void setDirection(boolean isLandscape) {
        // Saves the landscape choice under key "ORIENTATION2" in the preferences file of the same
        // name; commit writes it before returning.
        SharedPreferences preferences =
                this.getSharedPreferences("ORIENTATION2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ORIENTATION2", isLandscape);

        editor.commit();
    }

    private boolean getDirection() {
        SharedPreferences preferences =
                this.getSharedPreferences("ORIENTATION2", Context.MODE_PRIVATE);
        // Defaults to false, so portrait is used until the rotate button first saves landscape.
        return preferences.getBoolean("ORIENTATION2", false);
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        // An active recording is stopped before the stream is stopped, keeping isvideo in step
        // with the stream.
        if (isvideo) {
            mStreamSelf.takeRecord();
            isvideo = false;
        }
        super.onStop();
        mStreamSelf.stopStream();
        Apps.cmdSocket.stopRunKeyThread();
        if (Build.VERSION.SDK_INT > 23) {
            // Unregisters only on the versions where onStart registered, so the receiver is never
            // removed without having been added.
            unregisterReceiver(netReceiver);
        }
        // Both branches request portrait, so the activity always leaves in portrait whatever
        // orientation was saved.
        if (getDirection()) {
            // 横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the stream and resets the static accelerator and angle flags, which would
        // otherwise carry into the next instance; stopTimer then cancels the record timer.
        mStreamSelf.destroy();
        Apps.mIsNeedAccelerator = true;
        angle = false;
        stopTimer();

    }

    /**
     * Reacts only to CONNECTIVITY_ACTION; the other actions in its filter are received and logged
     * but cause nothing.
     */
    BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(AlbumNotifyHelper.TAG, "AppsName:" + action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    int netType = info.getType();
                    Log.e(AlbumNotifyHelper.TAG, "AppsName:" + name);
                    // Wi-Fi, mobile and ethernet all do the same thing: clear the process binding
                    // and request a Wi-Fi network again. Other network types do nothing.
                    switch (netType) {
                        case ConnectivityManager.TYPE_WIFI:
                            Log.e(AlbumNotifyHelper.TAG, "Appswifi:" + name);
                            unbindNetwork();
                            bindNetworkToWiFi(getApplicationContext());
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            Log.e(AlbumNotifyHelper.TAG, "Apps有网络:" + name);
                            unbindNetwork();
                            bindNetworkToWiFi(getApplicationContext());
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            Log.e(AlbumNotifyHelper.TAG, "Apps有网络:" + name);
                            unbindNetwork();
                            bindNetworkToWiFi(getApplicationContext());
                            break;
                        default:
                            break;
                    }
                } else {
                    // With no active network, the binding is still cleared and a new Wi-Fi request
                    // is made, so the process binds again when Wi-Fi returns.
                    Log.e(AlbumNotifyHelper.TAG, "Apps无网络");
                    unbindNetwork();
                    bindNetworkToWiFi(getApplicationContext());
                }
            }
        }
    };

    /**
     * The two ethernet action strings have no public SDK constant and are matched as raw strings.
     * The filter is registered on each onStart from API 24 up and unregistered on onStop.
     */
    private void initReceiver() {
        IntentFilter connectionFilter = new IntentFilter();
        // 有线以太网断开连接
        connectionFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        connectionFilter.addAction("android.net.ethernet.STATE_CHANGE");
        //手机系统变化几率
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //WIFI
        connectionFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        connectionFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        connectionFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        registerReceiver(netReceiver, connectionFilter);
    }

    /**
     * Static and given the application context, so it can run from onStart and from the receiver
     * alike. Each call registers a new request that lasts until a Wi-Fi network is found.
     */
    public static void bindNetworkToWiFi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            Log.e("Apps", "Find the network....111111");
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            connectivityManager.requestNetwork(builder.build(),
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            Log.e("Apps", "Find the network....");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Binding the process routes its sockets over this Wi-Fi network
                                // even when another network is the system default.
                                connectivityManager.bindProcessToNetwork(network);
                            } else {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                            // Unregistering inside onAvailable makes each request a one-shot, so
                            // later Wi-Fi changes rely on the receiver calling this method again.
                            connectivityManager.unregisterNetworkCallback(this);
                        }
                    });
        }
    }

    /**
     * Set only in onStart on API 24 and up; it stays null below that, which makes unbindNetwork a
     * no-op there.
     */
    ConnectivityManager connectivityManager;

    private void unbindNetwork() {
        // Passing null clears the process binding, so routing returns to the system default until
        // bindNetworkToWiFi binds again.
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }
    }

    private SpannableString generateSp(String string) {
        // Each match of the policy marker gets its own clickable span from its start up to the end
        // of the marker. fromIndex moves past each match, so the loop ends once no later match
        // exists; text without the marker is returned without spans.
        SpannableString spannableString = new SpannableString(string);
        int fromIndex = 0;
        int start = 0;
        while ((start = string.indexOf("《隐私政策》", fromIndex)) > -1) {
            fromIndex = start + "《隐私政策》".length();
            // The span colours come from the blue and white resources; tapping it opens the policy
            // screen.
            spannableString.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue),
                            getResources().getColor(R.color.blue),
                            getResources().getColor(R.color.white),
                            getResources().getColor(R.color.white)) {
                        @Override
                        public void onSpanClick(View widget) {
                            Log.e(TAG, "11111111");
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, PolicyActivity.class);
                            startActivity(intent);
                            // Finishing here closes this activity when the policy opens, even
                            // though the agreement was neither accepted nor declined.
                            finish();
                        }
                    }, start, fromIndex,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

}
