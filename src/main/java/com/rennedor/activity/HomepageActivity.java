/*
 * Drives the home screen for a device reached over Wi-Fi through the shared Apps.cmdSocket. A
 * static Timer sends a battery command every 2000 ms, and the replies arrive as numbered messages
 * on the main-thread handler. The handler updates the battery and minutes labels, the network-name
 * label, the low-battery dialogs and the static isConnected flag. The shutdown switch and the
 * popup buttons send shutdown commands from worker threads, and messages 48 and 49 then set the
 * switch or open a web page. Static fields (isConnected, wifiname1, timer, tvBattery, tvMin)
 * outlive each instance, so a new one shows the last reading and does not start a second timer.
 */
package com.rennedor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.molink.john.hitai.R;
import com.rennedor.config.Apps;
import com.rennedor.config.PingUtils;
import com.rennedor.images.ConnectHUD;
import com.rennedor.images.ConnectHUD1;
import com.rennedor.images.ConnectHUD2;
import com.rennedor.images.ZProgressHUD;
import com.rennedor.nativelibs.CmdSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomepageActivity extends CheckPermissonActivity {


    /**
     * Shared by every instance. It is set true on each good battery reading (message 39) and false
     * after three failed ones (message 40). The click handlers and onCreate read it to choose
     * between opening MainActivity and showing a popup.
     */
    public static boolean isConnected = false;
    /**
     * Last network name read while handling message 39. onCreate shows it only while isConnected
     * is true, and shows the fixed default label otherwise.
     */
    private static String wifiname1 = "bebird-XXXX";
    private ImageView iv_home_jump, iv_home, iv_title, imageview_progress_spinner, imageview_progress_spinner1, iv_close, iv_reconnect, iv_shutdown_tips, iv_shutdow_clos, iv_cancel, iv_determine;
    private ImageView iv_to_connect, iv_to_bebird;
    private TextView iv_home_Battery, iv_use_time, tv_battery, tv_time, iv_ercent_sign, iv_min, iv_bebird;
    private ImageView iv_home_wifi;
    private ImageView iv_wifiImage;
    private EditText iv_home_wifiname;
    private RelativeLayout pop_relativelayout, no_tipslayout, relativelayout, iv_batteryLayout, iv_shutdown_tips_Layout;
    private Button iv_shutdown;
    private ProgressBar progressbar;
    private ImageView iv_to_playback;

    private ImageView iv_transparent;
    private boolean readingsReset = false;
    private List<Integer> batVals = new ArrayList<Integer>();
    Map<Integer, Integer> map = new HashMap<>();
    List<Integer> list2 = new ArrayList<>();
    /**
     * Static, so it outlives any one instance. onCreate creates it only when it is null, and
     * stopTimer cancels it and sets it back to null so a later onCreate can start a new one.
     */
    private static Timer timer;
    /**
     * Counts failed battery readings in a row. Message 39 sets it to 0, and message 40 adds one
     * and acts at 3.
     */
    private int count = 0;
    private CmdSocket.CmdParams mCmdParams;
    private long mKeyTime;
    private boolean mLowPower = true;
    private int Battery = -2;
    private Switch iv_shutdown_sw;
    private ZProgressHUD progressHUD = null;
    private ConnectHUD connectHUD = null;
    private ConnectHUD1 connectHUD1 = null;
    private CheckBox iv_checkbox;
    private int electric = 20;
    private int time = 13;
    private boolean isElectric = true;
    private boolean isStartTimer = true;
    private ConnectHUD2 connectHUD2 = null;
    private boolean ping = false;
    /**
     * Read by the shutdown worker threads after their 300 ms wait. The second send depends on it
     * being false.
     */
    private boolean shutdown = false;
    private boolean isFlag = false;
    private PopupWindow pWindow;
    private View rootview;
    private RelativeLayout mRelativeLayout;
    /**
     * Set by the iv_to_bebird click before the shutdown command goes out. Message 48 reads it to
     * choose between opening the web page and turning the switch on, and message 48 or 49 clears
     * it.
     */
    private boolean isShutdown = false;
    /**
     * Runs on the main thread's looper because it is created with the activity. onCreate hands it
     * to the base class and to Apps.cmdSocket, and every view update below happens here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by checkedChangeListener when the switch is turned on while nothing is
                // connected. A new Handler bound to this thread delays the uncheck by 1000 ms.
                // Calling setChecked(false) also fires the listener's off branch, which resets the
                // thumb again.
                case 0:// switch控件
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iv_shutdown_sw.setChecked(false);
                            iv_shutdown_sw.setThumbResource(R.drawable.switch_bottom);
                        }
                    }, 1000);

                    break;
                // Strips the quotes from the SSID. The name field is filled only when the SSID has
                // the expected prefix; otherwise the label gets the default text.
                case 1:
                    String wifiname = getConnectWifiSsid().replace("\"", "");
                    Log.e("SelectActivity", "bebird");
                    if (wifiname.startsWith("bebi")) {
                        iv_home_wifiname.setText(wifiname);
                    } else {
                        iv_bebird.setText("bebird-XXXX");
                    }
                    break;
                case 39:
                    // SSIDs are reported wrapped in double quotes when they decode as UTF-8, so
                    // the quotes are stripped before the prefix test. The value is kept in a
                    // static so that onCreate can show it when isConnected is set.
                    wifiname1 = getConnectWifiSsid().replace("\"", "");
                    if (wifiname1.startsWith("bebi")) {
                        iv_home_wifiname.setText(wifiname1);
                    } else {
                        iv_bebird.setText("bebird-XXXX");
                    }

                    mLowPower = false;
                    iv_bebird.setText(wifiname1);
                    // Kept in a static so a new instance's onCreate can show it before the next
                    // reading arrives.
                    tvBattery = (int) msg.obj;
                    isConnected = true;
                    // readingsReset is set after three failed reads or on Back. The first good
                    // reading afterwards returns the switch to off.
                    if (readingsReset) {
                        readingsReset = false;
                        iv_shutdown_sw.setChecked(false);
                        iv_shutdown_sw.setThumbResource(R.drawable.switch_bottom);
                    }
                    // Attaches the same listener object each time, so repeated readings leave a
                    // single listener in place.
                    iv_shutdown_sw.setOnCheckedChangeListener(checkedChangeListener);
                    count = 0;
                    // msg.obj must be a boxed Integer: the cast throws on any other type, and
                    // unboxing throws on null.
                    int battery = (int) msg.obj;
                    // For this device type, msg.arg1 carries status flags, read as bits 0 to 7 of
                    // the padded binary string. For example, status 19 gives "10011", padded to
                    // "00010011": bit 0 and bit 1 are set, so the fully charged branch shows 100%,
                    // and bit 4 is set, so the first low-power dialog may also appear.
                    if (CmdSocket.newEquipment) {
                        int status = msg.arg1;
                        String strState = decimalToBinary(status);
                        // Pads to at least eight digits so that the fixed substrings below cannot
                        // go out of range. Status 0 gives "" and becomes "00000000". Longer
                        // strings are indexed from the end, so they still read the low eight bits.
                        if (strState.length() < 8) {
                            String s = "";
                            for (int i = 0; i < 8 - strState.length(); i++) {
                                s += "0";
                            }
                            strState = s + strState;
                        }
                        Log.e("SelectActivity", "strState" + strState + "**" + strState.substring(strState.length() - 3));
                        Log.e("SelectActivity", "strState---" + status);
                        // Bit 7 (first character of eight) is only logged.
                        if ("1".equals(strState.substring(strState.length() - 8, strState.length() - 7))) {
                            Log.e("SelectActivity", "无电即将关机 ");
                        }

                        // Bit 4 shows ConnectHUD1 once. It clears all three Apps low-power flags,
                        // so the bit-3 dialog below is also skipped until the flags are re-armed.
                        if ("1".equals(strState.substring(strState.length() - 5, strState.length() - 4))) {
                            Log.e("SelectActivity", "电量5% ");
                            if (Apps.mLowPower2) {
                                Apps.mLowPower2 = false;
                                Apps.mLowPower10 = false;
                                Apps.mLowPower = false;
                                connectHUD1 = new ConnectHUD1(HomepageActivity.this);
                                connectHUD1.show();
                                connectHUD1.setCancelable(true);
                            }
                        }
                        // Bit 3 shows ConnectHUD once, gated by Apps.mLowPower10, which it then
                        // clears. A reading with both bit 4 and bit 3 set shows only the first
                        // dialog, because the bit-4 branch has already cleared mLowPower10.
                        if ("1".equals(strState.substring(strState.length() - 4, strState.length() - 3))) {
                            Log.e("SelectActivity", "电量10% ");
                            if (Apps.mLowPower10) {
                                Apps.mLowPower10 = false;
                                Apps.mLowPower = false;
                                connectHUD = new ConnectHUD(HomepageActivity.this);
                                connectHUD.show();
                                connectHUD.setCancelable(true);
                            }
                        }
                        // Bit 2 is only logged.
                        if ("1".equals(strState.substring(strState.length() - 3, strState.length() - 2))) {
                            Log.e("SelectActivity", "镜头LED亮");
                        }
                        // Bit 0 selects the charging display. Apps.mCharging is false while this
                        // bit is set and true otherwise, and onCreate reads it the same way.
                        // Within that branch, bit 1 chooses the 100% text over the charging text.
                        if ("1".equals(strState.substring(strState.length() - 1))) {
                            Log.e("SelectActivity", "USB充电");
                            Apps.mCharging = false;
                            if ("1".equals(strState.substring(strState.length() - 2, strState.length() - 1))) {
                                Log.e("SelectActivity", "充满电");
                                iv_use_time.setText("100%");
                                iv_home_Battery.setText("100%");
                                iv_ercent_sign.setVisibility(View.INVISIBLE);
                                iv_min.setVisibility(View.INVISIBLE);
                            } else {
                                iv_use_time.setText(R.string.charging);
                                iv_home_Battery.setText(R.string.charging);
                                iv_ercent_sign.setVisibility(View.INVISIBLE);
                                iv_min.setVisibility(View.INVISIBLE);
                                // While charging, a level above 30 re-arms all three dialog flags,
                                // so the dialogs can appear again after the next discharge.
                                if (battery > 30) {
                                    Apps.mLowPower = true;
                                    Apps.mLowPower2 = true;
                                    Apps.mLowPower10 = true;
                                }
                            }

                        } else {
                            Apps.mCharging = true;
                            // Readings of 100 or more skip the formula. They show 68, which is
                            // what the formula gives at 100: 15 + 80 * 0.665 = 68.2.
                            if (battery >= 100) {
                                iv_home_Battery.setText("" + battery);
                                iv_ercent_sign.setVisibility(View.VISIBLE);
                                tvMin = 68;
                                iv_use_time.setText("" + tvMin);
                                iv_min.setVisibility(View.VISIBLE);
                            } else {
                                iv_home_Battery.setText("" + battery);
                                iv_ercent_sign.setVisibility(View.VISIBLE);
                                if (battery >= 20) {//功率15 电池20
                                    // The estimated minutes form two straight lines that meet at
                                    // 20%. At 20 the result is 15; at 80 it is 15 + 60 * 0.665 =
                                    // 54.9, truncated to 54; at 99 it is 67. Below 20 it is
                                    // battery * 15 / 20 in integer math, so 10 gives 7 and 1 gives
                                    // 0.
                                    tvMin = (int) (15 + (battery - 20) * 0.665);
                                } else {
                                    tvMin = (battery * 15) / 20;
                                }
                                iv_use_time.setText("" + tvMin);
                                iv_min.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Devices without status flags use only the level. Here the dialog
                        // thresholds are 2 and 10 percent instead of status bits.
                        if (battery >= 100) {
                            iv_home_Battery.setText("" + battery);
                            iv_ercent_sign.setVisibility(View.VISIBLE);
                            tvMin = 68;
                            iv_use_time.setText("" + tvMin);
                            iv_min.setVisibility(View.VISIBLE);
                        } else {
                            iv_home_Battery.setText("" + battery);
                            iv_ercent_sign.setVisibility(View.VISIBLE);
                            if (battery >= 20) {//功率15 电池20
                                tvMin = (int) (15 + (battery - 20) * 0.665);
                            } else {
                                tvMin = (battery * 15) / 20;
                            }
                            iv_use_time.setText(tvMin + "");
                            iv_min.setVisibility(View.VISIBLE);
                            // At or below 20 the dialogs may fire, with the 2% dialog checked
                            // first. For example, a fall to 9 shows ConnectHUD and clears
                            // mLowPower10; a later 2 still shows ConnectHUD1 because mLowPower2
                            // stayed true. Levels from 21 to 30 change no flag.
                            if (battery <= 20) {
                                if (battery <= 2 && Apps.mLowPower2) {
                                    Apps.mLowPower2 = false;
                                    Apps.mLowPower10 = false;
                                    Apps.mLowPower = false;
                                    connectHUD1 = new ConnectHUD1(HomepageActivity.this);
                                    connectHUD1.show();
                                    connectHUD1.setCancelable(true);

                                } else if (battery <= 10 && Apps.mLowPower10) {
                                    Apps.mLowPower10 = false;
                                    Apps.mLowPower = false;
                                    connectHUD = new ConnectHUD(HomepageActivity.this);
                                    connectHUD.show();
                                    connectHUD.setCancelable(true);

                                }

                            } else if (battery > 30) {
                                Apps.mLowPower = true;
                                Apps.mLowPower2 = true;
                                Apps.mLowPower10 = true;
                            }

                        }
                    }
                    break;
                // A failed battery reading. The display is reset only on the third failure in a
                // row; any success in between sets count back to 0.
                case 40:


                    Log.e("SelectActivity", "获取电量失败");
                    Apps.mCharging = true;
                    count++;
                    // Puts the screen back to its not-connected state. It clears the static cached
                    // reading (both -2), so a new instance's onCreate shows no old numbers, and it
                    // re-arms the dialog flags.
                    if (count >= 3) {
                        count = 0;
                        readingsReset = true;
                        mLowPower = true;
                        Apps.mLowPower2 = true;
                        Apps.mLowPower10 = true;
                        Apps.mLowPower = true;
                        isFlag = false;
                        tvBattery = -2;
                        tvMin = -2;
                        isConnected = false;
                        iv_bebird.setText("bebird-XXXX");
                        iv_home_Battery.setText(R.string.Unconnected);
                        iv_use_time.setText(R.string.Unconnected);
                        iv_min.setVisibility(View.GONE);
                        iv_ercent_sign.setVisibility(View.GONE);
                    }

                    break;
                // If isShutdown is set by the iv_to_bebird click, it is cleared and a web page is
                // opened through a VIEW intent. Otherwise the switch is turned on; when it was off
                // and the listener is attached, this calls checkedChangeListener with true.
                case 48:
                    if (isShutdown) {
                        Log.e("SelectActivity", "关机成功");
                        isShutdown = false;
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("http://m.vendor.example/"));
                        intent.setAction("android.intent.action.VIEW");
                        startActivity(intent);
                    } else {
                        Log.e("SelectActivity", "跳转");
                        iv_shutdown_sw.setChecked(true);
                        iv_shutdown_sw.setThumbResource(R.drawable.switch_bottomw);
                    }
                    break;
                // Clears isShutdown. The switch goes back to off unless the stored checkbox value
                // is true.
                case 49:
                    Log.e("SelectActivity", "关机失败");
                    isShutdown = false;
                    if (getCheckbox() == false) {
                        iv_shutdown_sw.setChecked(false);
                        iv_shutdown_sw.setThumbResource(R.drawable.switch_bottom);
                    }
                    break;
            }
            return true;
        }

    });
    private int screenWidth;
    private int screenHeight;
    public static int tvBattery = -2, tvMin = -2;
    /**
     * Attached in onCreate, after the switch is first set to off, and again on every good reading.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With the stored checkbox true, the commands go out at once with no popup. Otherwise
            // isConnected decides between the shutdown popup and posting message 0 to flip the
            // switch back.
            if (isChecked) {
                iv_shutdown_sw.setThumbResource(R.drawable.switch_bottomw);
                Log.e("SelectActivity", "iv_shutdown_sw222" + isChecked);
                if (getCheckbox()) {
                    iv_shutdown_sw.setThumbResource(R.drawable.switch_bottomw);

                    // Runs on its own thread, so the wait stays off the main thread. Command 2457
                    // is sent and, after 300 ms, sent again unless shutdown is set.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                CmdSocket.CmdParams cmdParams = Apps.cmdSocket.new CmdParams();

                                cmdParams.cmdType = 2457;
                                Apps.cmdSocket.sendCommand(cmdParams);
                                Thread.sleep(300);
                                if (!shutdown) {
                                    Apps.cmdSocket.sendCommand(cmdParams);
                                }
                            } catch (InterruptedException e) {

                            }
                        }
                    }).start();
                    // Sends CMD_SHUTDOWN, waits 300 ms and sends it again either way. When
                    // shutdown is false a new CmdParams is built first; otherwise the same object
                    // is sent again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                mCmdParams = Apps.cmdSocket.new CmdParams();// 关机指令
                                mCmdParams.cmdType = CmdSocket.CMD_SHUTDOWN;
                                Apps.cmdSocket.sendCommand(mCmdParams);
                                Thread.sleep(300);
                                if (!shutdown) {
                                    mCmdParams = Apps.cmdSocket.new CmdParams();// 关机指令
                                }
                                mCmdParams.cmdType = CmdSocket.CMD_SHUTDOWN;
                                Apps.cmdSocket.sendCommand(mCmdParams);
                            } catch (InterruptedException e) {

                            }
                        }
                    }).start();

                } else {
                    // The popup's buttons decide what happens next: confirm sends the shutdown
                    // command, and cancel or close may turn the switch back off.
                    if (isConnected) {
                        initShutdownPopup();
                        showPopup();
                    } else {
                        Log.e("SelectActivity", "iv_shutdown_sw1111");
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }


                }
            } else {
                // Turning the switch off sends nothing; it only changes the thumb image.
                iv_shutdown_sw.setThumbResource(R.drawable.switch_bottom);
                Log.e("SelectActivity", "iv_shutdown_sw333" + isChecked);
            }

        }
    };

    /**
     * Shared by the home views and by every popup built by the init methods, and dispatched by
     * view id. A popup's views are found only after that popup has been inflated.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Closes the current popup. The switch goes back to off unless the stored checkbox
                // value is true, matching message 49.
                case R.id.iv_shutdow_clos:
                case R.id.iv_cancel:
                    pWindowGone();
                    if (getCheckbox() == false) {
                        iv_shutdown_sw.setChecked(false);
                        iv_shutdown_sw.setThumbResource(R.drawable.switch_bottom);
                    }

                    break;
                // Sends a single CMD_SHUTDOWN from a new thread and closes the popup without
                // waiting. The switch is left as it is until message 48 or 49 arrives.
                case R.id.iv_determine:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mCmdParams = Apps.cmdSocket.new CmdParams();// 关机指令
                            mCmdParams.cmdType = CmdSocket.CMD_SHUTDOWN;
                            Apps.cmdSocket.sendCommand(mCmdParams);
                        }
                    }).start();

                    pWindowGone();
                    break;
                // View.post runs the Runnable on the main thread, so unlike the other shutdown
                // paths, this sendCommand call runs on the UI thread.
                case R.id.iv_shutdown:
                    iv_shutdown.post(new Runnable() {
                        @Override
                        public void run() {
                            mCmdParams = Apps.cmdSocket.new CmdParams();// 关机指令
                            mCmdParams.cmdType = CmdSocket.CMD_SHUTDOWN;
                            Apps.cmdSocket.sendCommand(mCmdParams);

                        }
                    });
                    break;
                case R.id.iv_home:
                    // iv_home, iv_home_jump, iv_home_wifi and relativelayout share this rule. With
                    // isConnected set they open MainActivity and finish this activity; otherwise
                    // they show the connect popup.
                    if (isConnected) {
                        Log.e("SelectActivity", "Battery" + Battery);
                        Intent intent = new Intent();
                        intent.setClass(HomepageActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        initConnectPopup();
                        showPopup();
                    }
                    break;
                // Opens PlaybackActivity with the extra "home" set to 1 and finishes this
                // activity, whatever isConnected holds.
                case R.id.iv_to_playback:

                    Intent intent = new Intent();
                    intent.putExtra("home", 1);
                    intent.setClass(HomepageActivity.this, PlaybackActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // isShutdown is set before anything is sent so that message 48 opens the web page
                // instead of turning the switch on. The command is sent again after 300 ms when
                // shutdown is false.
                case R.id.iv_to_bebird:
                    isShutdown = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {


                                mCmdParams = Apps.cmdSocket.new CmdParams();// 关机指令
                                mCmdParams.cmdType = CmdSocket.CMD_SHUTDOWN;
                                Apps.cmdSocket.sendCommand(mCmdParams);
                                Thread.sleep(300);
                                if (!shutdown) {
                                    isShutdown = true;
                                    mCmdParams = Apps.cmdSocket.new CmdParams();// 关机指令
                                    mCmdParams.cmdType = CmdSocket.CMD_SHUTDOWN;
                                    Apps.cmdSocket.sendCommand(mCmdParams);
                                }
                            } catch (InterruptedException e) {

                            }
                        }
                    }).start();

                    pWindowGone();
                    break;
                case R.id.iv_home_jump:
                    // The SSID is read only for the log line below; the branch depends on
                    // isConnected alone.
                    String wifiname = getConnectWifiSsid().replace("\"", "");
                    Log.e("SelectActivity", "wifiname" + wifiname+isConnected);
                    if (isConnected) {
                        Log.e("SelectActivity", "Battery" + Battery);
                        Intent intent1 = new Intent();
                        intent1.setClass(HomepageActivity.this, MainActivity.class);
                        startActivity(intent1);
                        finish();
                    } else {
                        initConnectPopup();
                        showPopup();

                    }
                    break;
                // A tap on the popup's close button or on its full-screen background dismisses it.
                case R.id.iv_home_clos:
                    pWindowGone();
                    break;
                case R.id.pop_relativelayout:
                    pWindowGone();
                    break;
                case R.id.iv_home_wifi:
                    if (isConnected) {
                        Log.e("SelectActivity", "Battery" + Battery);
                        Intent intent1 = new Intent();
                        intent1.setClass(HomepageActivity.this, MainActivity.class);
                        startActivity(intent1);
                        finish();
                    } else {

                        Log.e("mmmm", "to home activity");

                        initConnectPopup();
                        showPopup();

                    }
                    break;
                // Both buttons open the system Wi-Fi settings and close the popup. The activity
                // stays open, so onResume runs again on return.
                case R.id.iv_reconnect:
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    pWindowGone();
                    break;
                case R.id.iv_to_connect:
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    pWindowGone();
                    break;
                case R.id.relativelayout:

                    if (isConnected) {
                        Log.e("SelectActivity", "Battery" + Battery);
                        Intent intent2 = new Intent();
                        intent2.setClass(HomepageActivity.this, MainActivity.class);
                        startActivity(intent2);
                        finish();
                    } else {

                        initConnectPopup();
                        showPopup();


                    }
                    break;
            }
        }
    };

    /**
     * Binds the views, registers the handler, restores the cached reading, and sizes views from
     * the screen metrics. It then starts the static battery timer if none is running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_homepage);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Log.e("screenHeight", screenWidth + "*" + screenHeight);
        iv_home_jump = (ImageView) findViewById(R.id.iv_home_jump);
        iv_home_wifi = (ImageView) findViewById(R.id.iv_home_wifi);
        iv_home_wifi.setOnClickListener(onClickListener);
        iv_home_jump.setOnClickListener(onClickListener);
        iv_home_wifiname = (EditText) findViewById(R.id.iv_home_wifiname);
        iv_home_Battery = (TextView) findViewById(R.id.iv_home_Battery);
        iv_use_time = (TextView) findViewById(R.id.iv_use_time);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_ercent_sign = (TextView) findViewById(R.id.iv_ercent_sign);
        iv_min = (TextView) findViewById(R.id.iv_min);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(onClickListener);
        iv_shutdown = (Button) findViewById(R.id.iv_shutdown);
        iv_shutdown.setOnClickListener(onClickListener);
        iv_home_Battery.setTypeface(Apps.typeFaceHold);
        iv_use_time.setTypeface(Apps.typeFaceHold);
        tv_battery.setTypeface(Apps.typeFaceHold);
        tv_time.setTypeface(Apps.typeFaceHold);
        iv_ercent_sign.setTypeface(Apps.typeFaceHold);
        iv_min.setTypeface(Apps.typeFaceHold);
        // The same handler goes to the base class and to Apps.cmdSocket. Every message case above
        // runs on the main thread through it.
        setHandler(handler);
        Apps.cmdSocket.setHandler(handler);
        // Restores the last reading from the static fields when the last status did not report
        // charging. A value of -2 in either field means no reading, and then the layout's default
        // text stays.
        if (Apps.mCharging) {
            if (tvBattery != -2 && tvMin != -2) {
                iv_home_Battery.setText(tvBattery + "");
                iv_ercent_sign.setVisibility(View.VISIBLE);
                iv_use_time.setText(tvMin + "");
                iv_min.setVisibility(View.VISIBLE);
            }
        } else {
            iv_use_time.setText(R.string.charging);
            iv_home_Battery.setText(R.string.charging);
            iv_ercent_sign.setVisibility(View.INVISIBLE);
            iv_min.setVisibility(View.INVISIBLE);
        }

        iv_bebird = (TextView) findViewById(R.id.iv_bebird);
        iv_title = (ImageView) findViewById(R.id.title_logo);
        relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);
        relativelayout.setOnClickListener(onClickListener);
        iv_batteryLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        iv_shutdown_sw = (Switch) findViewById(R.id.iv_shutdown_sw);
        iv_wifiImage = (ImageView) findViewById(R.id.imageView);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        iv_transparent = (ImageView) findViewById(R.id.iv_transparent);
        iv_to_playback = (ImageView) findViewById(R.id.iv_to_playback);
        iv_to_playback.setOnClickListener(onClickListener);

        if (isConnected) {
            iv_bebird.setText(wifiname1);
        } else {
            iv_bebird.setText("bebird-XXXX");
        }

        // The card is as wide as the screen, and its height is (screenWidth - 30) / 1.8. For a
        // 1080 x 1920 screen that is 583.
        final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(screenWidth,
                (int) ((screenWidth - 30) / 1.8));


        final RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is screenHeight / 4 * 0.6, with the integer division done first: 1920 / 4
        // = 480, times 0.6 gives 288.
        iv_title.post(new Runnable() {
            @Override
            public void run() {
                rlp.topMargin = (int) (screenHeight / 4 * 0.6);
                relativelayout.setLayoutParams(rlp);
            }
        });
        final RelativeLayout.LayoutParams batteryrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Reads relativelayout's size and position, so it is posted rather than run directly in
        // onCreate. On 1080 x 1920, the label's top is 288 + (int)(583.33 / 9 * 3.5) = 288 + 226 =
        // 514, and the battery block's top is 1920 / 4 * 2 = 960.
        relativelayout.post(new Runnable() {
            @Override
            public void run() {
                int cardTop = relativelayout.getTop();
                int h = (int) ((screenWidth / 1.8) / 8 * 3);
                Log.e("SelectActivity", "cardTop" + cardTop + "*" + h);
                rlp1.topMargin = (int) (screenHeight / 4 * 0.6) + (int) ((screenWidth - 30) / 1.8 / 9 * 3.5);
                rlp1.leftMargin = (int) (relativelayout.getWidth() / 2.6);
                iv_bebird.setLayoutParams(rlp1);
                batteryrlp.topMargin = screenHeight / 4 * 2;
                iv_batteryLayout.setLayoutParams(batteryrlp);
                final RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                l2.topMargin = (int) (screenHeight / 4 * 0.6) + (int) ((screenWidth - 30) / 1.8 / 9 * 3.6);
                l2.leftMargin = (int) (relativelayout.getWidth() / 2 * 1.15);
                iv_wifiImage.setLayoutParams(l2);

                // The switch's minimum width and the playback view's width both scale with the
                // card's width; the playback view's height matches the card's. With a card 1080
                // wide, the playback view is (int)(270 * 1.2) = 324 wide.
                iv_shutdown_sw.setSwitchMinWidth(relativelayout.getWidth() / 4);
                int width1 = (int) (relativelayout.getWidth() / 4 * 1.2);
                int height1 = relativelayout.getHeight();
                RelativeLayout.LayoutParams shutdown = new RelativeLayout.LayoutParams(width1, height1);
                iv_to_playback.setLayoutParams(shutdown);
            }
        });


        iv_bebird.post(new Runnable() {
            @Override
            public void run() {
                Log.e("SelectActivity", "textll" + iv_bebird.getLeft());
            }
        });


        // A square half the screen width, centred horizontally. On 1080 x 1920 it is 540 pixels
        // wide, with a top margin of (int)(960 * 1.3) = 1248.
        final RelativeLayout.LayoutParams homerlp = new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 2);

        iv_batteryLayout.post(new Runnable() {
            @Override
            public void run() {

                homerlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                homerlp.topMargin = (int) (screenHeight / 2 * 1.3);
                iv_home.setLayoutParams(homerlp);
            }
        });
        final RelativeLayout.LayoutParams shutdownrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // On 1080 x 1920 the switch's top margin is 288 + (int)(583.33 / 8 * 4.1) = 288 + 298 =
        // 586.
        relativelayout.post(new Runnable() {
            @Override
            public void run() {

                shutdownrlp.topMargin = (int) (screenHeight / 4 * 0.6) + (int) ((screenWidth - 30) / 1.8 / 8 * 4.1);
                shutdownrlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                iv_shutdown_sw.setLayoutParams(shutdownrlp);

            }
        });
        // The switch is set off before the listener is attached, so this call does not send any
        // command.
        iv_shutdown_sw.setChecked(false);
        iv_shutdown_sw.setOnCheckedChangeListener(checkedChangeListener);
        // Each run reposts itself 1000 ms later before checking. On a successful ping it opens the
        // web page, hides the progress views and removes its own pending callback, which ends the
        // loop.
        runnable = new Runnable() {
            @Override
            public void run() {
                ping = PingUtils.isAvailableByPing(null);
                handler.postDelayed(this, 1000);
                Log.e("SelectActivity", "aaaa*" + ping);
                if (ping) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("http://m.vendor.example/"));
                    intent.setAction("android.intent.action.VIEW");
                    startActivity(intent);

                    progressbar.setVisibility(View.GONE);
                    iv_transparent.setVisibility(View.GONE);
                    handler.removeCallbacks(runnable);
                }
            }
        };

        // Sends CMD_BATTERY from the Timer's thread, first after 1000 ms and then every 2000 ms. A
        // new instance finds the static timer still set and starts no second one; only stopTimer
        // ends it.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    CmdSocket.CmdParams cmdParams = Apps.cmdSocket.new CmdParams();
                    cmdParams.cmdType = CmdSocket.CMD_BATTERY;

                    Apps.cmdSocket.sendCommand(cmdParams);
                }
            }, 1000, 2000);
        }


    }

    private Runnable runnable;

    /**
     * Widens the name label toward the Wi-Fi icon while the label still ends at or before the
     * icon. For example, with the label at left 415 and width 150 and the icon at 620, the gap is
     * 55, so the width becomes (int)(205 * 1.9) = 389. On later focus changes the gap is negative,
     * so nothing changes again.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.e("SelectActivity", "textSize" + iv_bebird.getWidth() + "*" + iv_bebird.getTextSize());

        Log.e("SelectActivity", "textgetLeft" + iv_bebird.getLeft());
        Log.e("SelectActivity", "imageViewgetLeft" + iv_wifiImage.getLeft());

        if ((iv_wifiImage.getLeft() - iv_bebird.getLeft() - iv_bebird.getWidth()) >= 0) {
            iv_bebird.setWidth((int)((iv_wifiImage.getLeft() - iv_bebird.getLeft()) * 1.9));
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Brings the two icons to the front so they receive taps over overlapping views, and starts
     * the socket's key thread each time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("mmmm", "resume main activity");
        iv_home_wifi.bringToFront();
        iv_home_jump.bringToFront();

        Apps.cmdSocket.startRunKeyThread();
    }


    /**
     * Builds the full-screen popup shown when a home view is tapped while nothing is connected. It
     * replaces pWindow and rootview, so showPopup must follow.
     */
    private void initConnectPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupWindow_view = inflater.inflate(R.layout.dialog_connect, null);
        pWindow = new PopupWindow(popupWindow_view, screenWidth, screenHeight);
        // A fresh copy of the home layout serves only as the anchor argument for showAtLocation.
        rootview = LayoutInflater.from(HomepageActivity.this).inflate(R.layout.activity_homepage, null);
        pWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent1));
        imageview_progress_spinner = popupWindow_view.findViewById(R.id.imageview_progress_spinner);
        iv_close = popupWindow_view.findViewById(R.id.iv_home_clos);
        iv_to_connect = popupWindow_view.findViewById(R.id.iv_to_connect);
        imageview_progress_spinner.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        iv_to_connect.setOnClickListener(onClickListener);
        pop_relativelayout = popupWindow_view.findViewById(R.id.pop_relativelayout);
        pop_relativelayout.setOnClickListener(onClickListener);
        // These locals hide the screenWidth and screenHeight fields within this method and its
        // posted Runnable.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        final int width = screenWidth - 30;
        final int height = (int) ((screenWidth - 30) * 1.4);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageview_progress_spinner.setLayoutParams(layoutParams);

        // Places the close button and the connect button after the dialog image's position is
        // known. On a 1080-wide screen the image is 1050 x 1470, and the close button is a
        // 108-pixel square.
        imageview_progress_spinner.post(new Runnable() {
            @Override
            public void run() {
                int width1 = (int) (screenWidth * 0.1);
                int height1 = (int) (screenWidth * 0.1);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width1, height1);
                int top = imageview_progress_spinner.getTop();
                int height2 = imageview_progress_spinner.getHeight();
                // Puts the close button above the image's top edge: top + 147 - 194.4. With top
                // 225 that is (int)177.6 = 177. The left margin is (1050 / 6) * 5.3, where 1050 /
                // 6 = 175, giving 927.
                layoutParams.topMargin = (int) (top + height2 * 0.1 - ((int)(screenWidth * 0.1))* 1.8);
                layoutParams.leftMargin = (int) ((screenWidth - 30) / 6 * 5.3);
                iv_close.setLayoutParams(layoutParams);

                int width2 = (int) ((screenWidth - 30) * 0.9);
                int height3 = (int) ((screenWidth - 30) * 0.2);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(width2, height3);
                int top2 = imageview_progress_spinner.getTop();
                int height4 = imageview_progress_spinner.getHeight();
                // The connect button is 945 x 210, centred horizontally. Its top margin is top +
                // (1470 / 6) * 4.4 = top + 1078, with the division done in integer math first.
                layoutParams1.topMargin = (int)(top2 + (height4 / 6) * 4.4);
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                iv_to_connect.setLayoutParams(layoutParams1);
            }
        });
    }

    /**
     * Same layout as initConnectPopup but with dialog_progress; its iv_to_bebird button sends
     * the shutdown command.
     */
    private void initProgressPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupWindow_view = inflater.inflate(R.layout.dialog_progress, null);
        pWindow = new PopupWindow(popupWindow_view, screenWidth, screenHeight);
        rootview = LayoutInflater.from(HomepageActivity.this).inflate(R.layout.activity_homepage, null);
        pWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent1));
        imageview_progress_spinner1 = popupWindow_view.findViewById(R.id.imageview_progress_spinner1);
        iv_close = popupWindow_view.findViewById(R.id.iv_home_clos);

        imageview_progress_spinner1.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        pop_relativelayout = popupWindow_view.findViewById(R.id.pop_relativelayout);
        pop_relativelayout.setOnClickListener(onClickListener);
        iv_to_bebird = popupWindow_view.findViewById(R.id.iv_to_bebird);
        iv_to_bebird.setOnClickListener(onClickListener);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        final int width = screenWidth - 30;
        final int height = (int) ((screenWidth - 30) * 1.4);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageview_progress_spinner1.setLayoutParams(layoutParams);

        imageview_progress_spinner1.post(new Runnable() {
            @Override
            public void run() {
                int width1 = (int) (screenWidth * 0.1);
                int height1 = (int) (screenWidth * 0.1);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width1, height1);
                int top = imageview_progress_spinner1.getTop();
                int height2 = imageview_progress_spinner1.getHeight();
                // For a 1050 x 1470 image, the close button sits (int)(1470 / 6.4) = 229 below the
                // image's top, and at its left edge plus (1050 / 7) * 6.15 = 922.
                layoutParams.topMargin = top + (int) (height2 / 6.4);
                layoutParams.leftMargin = (int) (imageview_progress_spinner1.getLeft() + (imageview_progress_spinner1.getWidth() / 7) * 6.15);
                iv_close.setLayoutParams(layoutParams);

                int width2 = (int) ((screenWidth - 30) * 0.7);
                int height3 = (int) ((screenWidth - 30) * 0.2);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(width2, height3);
                int top2 = imageview_progress_spinner1.getTop();
                int height4 = imageview_progress_spinner1.getHeight();
                layoutParams1.topMargin = (int)(top2 + (height4 / 6) * 4.3);
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                iv_to_bebird.setLayoutParams(layoutParams1);
            }
        });
    }

    /**
     * Builds the confirmation popup used when the switch is turned on and the stored checkbox
     * value is false. Confirm sends the shutdown command; cancel and close may turn the switch
     * back off.
     */
    private void initShutdownPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupWindow_view = inflater.inflate(R.layout.dialog_shutdown, null);
        pWindow = new PopupWindow(popupWindow_view, screenWidth, screenHeight);
        rootview = LayoutInflater.from(HomepageActivity.this).inflate(R.layout.activity_homepage, null);
        pWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent1));
        iv_shutdown_tips = popupWindow_view.findViewById(R.id.iv_shutdown_tips);
        iv_shutdow_clos = popupWindow_view.findViewById(R.id.iv_shutdow_clos);

        iv_shutdow_clos.setOnClickListener(onClickListener);
        no_tipslayout = popupWindow_view.findViewById(R.id.no_tipslayout);
        iv_shutdown_tips_Layout = popupWindow_view.findViewById(R.id.iv_shutdown_tips_Layout);

        iv_cancel = popupWindow_view.findViewById(R.id.iv_cancel);
        iv_determine = popupWindow_view.findViewById(R.id.iv_determine);

        iv_cancel.setOnClickListener(onClickListener);

        iv_determine.setOnClickListener(onClickListener);
        iv_checkbox = popupWindow_view.findViewById(R.id.iv_checkbox);
        // The checkbox starts from the stored value and writes each change straight to
        // preferences. A stored true makes later switch taps skip this popup and send the commands
        // at once.
        iv_checkbox.setChecked(getCheckbox());
        iv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCheckbox(isChecked);
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        final int width = screenWidth - 30;
        // The tips image is 1050 x 1071 on a 1080-wide screen.
        final int height = (int) ((screenWidth - 30) * 1.02);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv_shutdown_tips.setLayoutParams(layoutParams);

        // For that image, the checkbox row sits at left + 164 and top + 535 * 1.2 = top + 642. The
        // close button's left margin is 175 * 5.6 = 980. The button row is 840 x 210 at top + 802,
        // since 535 * 1.5 = 802.5.
        iv_shutdown_tips.post(new Runnable() {
            @Override
            public void run() {

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = (int)(iv_shutdown_tips.getLeft() + iv_shutdown_tips.getWidth() / 6.4);
                layoutParams.topMargin = (int)(iv_shutdown_tips.getTop() + (iv_shutdown_tips.getHeight() / 2 )* 1.2);
                no_tipslayout.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParams5.topMargin = iv_shutdown_tips.getTop();
                layoutParams5.leftMargin = (int)((screenWidth - 30)/6 * 5.6);
                iv_shutdow_clos.setLayoutParams(layoutParams5);

                RelativeLayout.LayoutParams shutdown = new RelativeLayout.LayoutParams((int) (iv_shutdown_tips.getWidth() * 0.8), (int) (iv_shutdown_tips.getWidth() * 0.2));
                shutdown.addRule(RelativeLayout.CENTER_HORIZONTAL);
                shutdown.topMargin = (int) (iv_shutdown_tips.getTop() + (iv_shutdown_tips.getHeight()/2)* 1.5);
                iv_shutdown_tips_Layout.setLayoutParams(shutdown);
            }
        });


        iv_shutdown_tips_Layout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Builds a popup with a button to the Wi-Fi settings. Its close button's top margin is 70
     * percent of the image's top, so with top 225 it sits at 157.
     */
    private void initReconnectPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupWindow_view = inflater.inflate(R.layout.dialog_tipsconn, null);
        pWindow = new PopupWindow(popupWindow_view, screenWidth, screenHeight);
        rootview = LayoutInflater.from(HomepageActivity.this).inflate(R.layout.activity_homepage, null);
        pWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent1));
        iv_reconnect = popupWindow_view.findViewById(R.id.iv_reconnect);
        iv_close = popupWindow_view.findViewById(R.id.iv_home_clos);

        iv_reconnect.setOnClickListener(onClickListener);

        iv_close.setOnClickListener(onClickListener);

        pop_relativelayout = popupWindow_view.findViewById(R.id.pop_relativelayout);
        pop_relativelayout.setOnClickListener(onClickListener);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        final int width = screenWidth - 30;
        final int height = (int) ((screenWidth - 30) * 1.4);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv_reconnect.setLayoutParams(layoutParams);

        iv_reconnect.post(new Runnable() {
            @Override
            public void run() {
                int width1 = (int) (screenWidth * 0.1);
                int height1 = (int) (screenWidth * 0.1);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width1, height1);
                int top = iv_reconnect.getTop();

                layoutParams.topMargin = (int) (top * 0.7);
                layoutParams.leftMargin = (int) (((screenWidth - 30) / 6) * 5.3);
                iv_close.setLayoutParams(layoutParams);
            }
        });

    }


    /**
     * Needs pWindow and rootview from one of the init methods, since pWindow is null until the
     * first of them runs. The popup is focusable and closes on an outside touch.
     */
    private void showPopup() {
        pWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent1));
        pWindow.setFocusable(true);
        pWindow.setOutsideTouchable(true);
        pWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        pWindow.update();
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Does nothing when no popup has been built or the current one is already hidden, so the click
     * cases can call it freely.
     */
    private void pWindowGone() {
        if (pWindow != null && pWindow.isShowing()) {
            pWindow.dismiss();
        }
    }

    /**
     * Returns WifiInfo's SSID as Android reports it, which has double quotes around it when it
     * decodes as UTF-8. Every caller strips the quotes before testing the prefix.
     */
    private String getConnectWifiSsid() {
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * Returns the base-2 digits of n, most significant first, with no leading zeros: 19 gives
     * "10011" and 0 gives an empty string. Callers must pad the result before indexing by position.
     */
    public static String decimalToBinary(int n) {
        String result = "";
        while (n != 0) {
            result = n % 2 + result;
            n = n / 2;
        }
        return result;
    }

    /**
     * 响应KEY_BACK返回键指令
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back resets the static reading and the dialog flags and stops the shared timer before
        // finishing, so the next onCreate starts from the not-connected display with a new timer.
        // Returning true keeps the default Back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            readingsReset = true;
            mLowPower = true;
            isFlag = false;
            Apps.mLowPower2 = true;
            Apps.mLowPower10 = true;
            Apps.mLowPower = true;
            tvBattery = -2;
            tvMin = -2;
            stopTimer();
            finish();
            CmdSocket.batVals.clear();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, so it stops the shared timer whichever instance calls it. Calling it when no timer
     * exists does nothing.
     */
    public static void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }



    /**
     * commit() writes synchronously, so the value is in place before getCheckbox is next read by
     * the switch listener or the close handlers.
     */
    private void setCheckbox(boolean save) {

        SharedPreferences sp = getSharedPreferences("Checkbox", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("Checkbox", save);
        editor.commit();

    }

    /**
     * Returns false until setCheckbox has stored a value, so by default turning on the switch
     * shows the confirmation popup.
     */
    private boolean getCheckbox() {
        SharedPreferences sp = getSharedPreferences("Checkbox", Context.MODE_PRIVATE);
        return sp.getBoolean("Checkbox", false);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

}
