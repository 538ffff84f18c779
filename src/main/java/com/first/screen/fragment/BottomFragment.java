/*
 * Runs the bottom panel of a lock screen. It shows quick toggles for Wi-Fi, Bluetooth, mobile
 * data, GPS and rotation, tool buttons, a brightness slider and a round counter that ends in a
 * wave animation and a dialog. Clicks become startService intents to ScreenService carrying action
 * strings, and the service does the actual work. Icons are refreshed from system broadcasts, from
 * an observer on the rotation setting and by a full re-read on every resume. The service binding,
 * receiver and observer are set up in onActivityCreated and released in onDestroy, so the two
 * methods must stay paired.
 */
package com.first.screen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.first.screen.service.ScreenService;
import com.first.screen.util.AnimationUtils;
import com.first.screen.util.FlashLight;
import com.first.screen.util.LogUtil;
import com.first.screen.util.MusicPlayController;
import com.first.screen.widget.RoundProgressBar;
import com.nortatec.screenlock.HotAirBalloonHD.R;
import com.risesdk.main.RiseSdk;
import com.risesdk.td.TDHelper;

public class BottomFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ServiceConnection {
    private static final String TAG = BottomFragment.class.getSimpleName();

    /**
     * Delay in milliseconds between the starts of successive wave rings: wava1 starts at once,
     * wava2 at 300 ms and wava3 at 600 ms.
     */
    private static final int ANIMATIONEACHOFFSET = 300;

    /**
     * Captured in onCreateView. checkGPS, the network check in initShortcutState and the handler's
     * dialog step all read it, so they rely on onCreateView having run first.
     */
    private Context context = null;

    private ImageView mView_background = null;
    private ImageView mView_Flashlight = null;
    private ImageView mView_Clock = null;
    private ImageView mView_Caculator = null;
    private ImageView mView_Camera = null;
    private ImageView mView_Wifi = null;
    private ImageView mView_Bluetooth = null;
    private ImageView mView_NoDisturb = null;
    private ImageView mView_Rotation = null;
    private ImageView mView_GPS = null;
    private ImageView mView_network = null;
    private LinearLayout mLinear_Wifi = null;
    private LinearLayout mLinear_Bluetooth = null;
    private LinearLayout mLinear_NoDisturb = null;
    private LinearLayout mLinear_Rotation = null;
    private LinearLayout mLinear_GPS = null;
    private LinearLayout mLinear_network = null;
    private TextView pro;
    /**
     * Filled in onServiceConnected with the binder that ScreenService returns once the bind from
     * onActivityCreated completes.
     */
    private ScreenService.ScreenLocalBinder mBinder = null;
    private AudioManager mAudioManager = null;
    private ImageView mDialCall = null;
    private ImageView mShield = null;
    private SeekBar mView_BrightnessAdjustor = null;
    private LocalBroadcastManager mLocalBroadcastManager = null;

    private ImageView wava1;
    private ImageView wava2;
    private ImageView wava3;

    private Dialog dialog;

    LinearLayout mFloatLayout;
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;

    private RoundProgressBar round;
    private RoundProgressBar round2;
    private FrameLayout frame;
    RotateAnimation rotate;

    private AnimationSet aniSet;
    private AnimationSet aniSet2;
    private AnimationSet aniSet3;
    RotateAnimation rotateAnimation;

    private ImageView mFlying_rocket;
    private ScaleAnimation scale;
    private FrameLayout mFrame;


    /**
     * Maps each system or flashlight broadcast to the matching icon refresh. The filter also lets
     * through call, airplane-mode and ringer actions, which match no branch here and change
     * nothing.
     */
    private BroadcastReceiver mShortcutStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                LogUtil.i(TAG, "WifiManager.WIFI_STATE_CHANGED_ACTION");
                // -1 is not a WifiManager state, so an intent without the extra falls through
                // checkWifiState's switch and leaves the icon as it is.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                checkWifiState(wifistate);
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                LogUtil.i(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED");
                // -1 is not a BluetoothAdapter state either, so a missing extra leaves the
                // Bluetooth icon unchanged.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                checkBluetoothState(state);
            } else if (intent.getAction().equals(FlashLight.ACTION_FLASHLIHGT_ON)) {
                LogUtil.i(TAG, "FlashLight.ACTION_FLASHLIHGT_ON");
                mView_Flashlight.setImageResource(R.drawable.tool_flashlight_white);
            } else if (intent.getAction().equals(FlashLight.ACTION_FLASHLIHGT_OFF)) {
                LogUtil.i(TAG, "FlashLight.ACTION_FLASHLIHGT_OFF");
                mView_Flashlight.setImageResource(R.drawable.tool_flashlight);
            } else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // The GPS state is re-read from LocationManager instead of from intent extras.
                checkGPS();
            }
        }
    };

    /**
     * Handler() binds to the looper of the thread that builds the fragment, and onChange is
     * delivered there, so checkRotationState can set the image directly.
     */
    private ContentObserver mRotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            LogUtil.i(TAG, "Settings.System.ACCELEROMETER_ROTATION changed");
            checkRotationState();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootview = inflater.inflate(R.layout.bottom, container, false);
        context = getContext();

        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mView_background = (ImageView) view.findViewById(R.id.view_background);
        mView_Flashlight = (ImageView) view.findViewById(R.id.tool_flashlight);
        mView_Clock = (ImageView) view.findViewById(R.id.tool_clock);
        mView_Caculator = (ImageView) view.findViewById(R.id.tool_caculator);
        mView_Camera = (ImageView) view.findViewById(R.id.tool_camera);
        mView_BrightnessAdjustor = (SeekBar) view.findViewById(R.id.seekbar_brightness);
        mView_Wifi = (ImageView) view.findViewById(R.id.shortcut_wifi);
        mView_Bluetooth = (ImageView) view.findViewById(R.id.shortcut_bluetooth);
        mView_Rotation = (ImageView) view.findViewById(R.id.shortcut_rotation);
        mView_GPS = (ImageView) view.findViewById(R.id.shortcut_gps);
        mView_network = (ImageView) view.findViewById(R.id.shortcut_network);
        pro = (TextView) view.findViewById(R.id.pro);
        frame = (FrameLayout) view.findViewById(R.id.frame);
        mDialCall = (ImageView) view.findViewById(R.id.call);
        mShield = (ImageView) view.findViewById(R.id.shield);
        // The shield image is made clickable so that its listener below receives taps.
        mShield.setClickable(true);


        mLinear_Wifi = (LinearLayout) view.findViewById(R.id.layout_wifi);
        mLinear_Bluetooth = (LinearLayout) view.findViewById(R.id.layout_bluetooth);
        mLinear_GPS = (LinearLayout) view.findViewById(R.id.layout_gps);
        mLinear_network = (LinearLayout) view.findViewById(R.id.layout_network);
        mLinear_Rotation = (LinearLayout) view.findViewById(R.id.layout_rotation);


        // All these views share onClick, which switches on the view id. Tapping the frame starts a
        // counter run instead of sending a service intent.
        mLinear_Bluetooth.setOnClickListener(this);
        mLinear_GPS.setOnClickListener(this);
        mLinear_network.setOnClickListener(this);
        mLinear_Rotation.setOnClickListener(this);
        mLinear_Wifi.setOnClickListener(this);
        mView_Flashlight.setOnClickListener(this);
        mView_Clock.setOnClickListener(this);
        mView_Caculator.setOnClickListener(this);
        mView_Camera.setOnClickListener(this);
        mView_BrightnessAdjustor.setOnSeekBarChangeListener(this);
        frame.setOnClickListener(this);

        mDialCall.setOnClickListener(this);
        mShield.setOnClickListener(this);

        // Each wave ring gets its own AnimationSet because an Animation carries its own start
        // time. Sharing one set would restart every ring together instead of at the 300 ms
        // offsets.
        aniSet = getNewAnimationSet();

        aniSet2 = getNewAnimationSet();

        aniSet3 = getNewAnimationSet();


        wava1 = (ImageView) view.findViewById(R.id.wava1);


        wava2 = (ImageView) view.findViewById(R.id.wava2);
        wava3 = (ImageView) view.findViewById(R.id.wava3);


        // rotateAnimation is the one started on the round bar when a counter run finishes.
        rotateAnimation = AnimationUtils.initRotateAnimation(true, 2000, true, -1);
        rotate = AnimationUtils.initRotateAnimation(true, 2000, true, -1);


        // Grows from nothing to a fifth of full size about the view's centre over 500 ms.
        scale = new ScaleAnimation(0.0f, 0.2f, 0.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(500);


        // The counter starts at 50, so the label first reads "50%".
        round = (RoundProgressBar) view.findViewById(R.id.roundProgressBar1);
        round.setProgress(50);
        pro.setText(Integer.toString(round.getProgress()) + "%");

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onActivityCreated");
        // After super returns, getActivity() below refers to the host activity. The service
        // binding, broadcast receiver and rotation observer set up here are each undone in
        // onDestroy.
        super.onActivityCreated(savedInstanceState);

        // BIND_AUTO_CREATE in the bind that follows starts ScreenService if it is not already
        // running. initScreenBrightness then positions the slider from the system setting.
        mAudioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);

        /**
         * 注册为 ScreenService 的 Client
         */
        getActivity().bindService(new Intent(this.getActivity(), ScreenService.class), this, Context.BIND_AUTO_CREATE);

        /* 初始化屏幕亮度滑块控制条 */
        initScreenBrightness();


        /* 通知交工具状态变化监听者 */
        IntentFilter shortcutIntentFilter = new IntentFilter();
        // Only some of these actions have a branch in mShortcutStateReceiver. The rest are
        // received and ignored.
        shortcutIntentFilter.addAction(Intent.ACTION_CALL);
        shortcutIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        shortcutIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        shortcutIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        shortcutIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        shortcutIntentFilter.addAction(FlashLight.ACTION_FLASHLIHGT_ON);
        // This literal is the value of LocationManager.PROVIDERS_CHANGED_ACTION, which is the
        // constant the receiver compares against.
        shortcutIntentFilter.addAction("android.location.PROVIDERS_CHANGED");

        shortcutIntentFilter.addAction(FlashLight.ACTION_FLASHLIHGT_OFF);

        // The receiver is registered on the activity rather than the fragment's context, so it
        // stays active while paused until onDestroy unregisters it.
        getActivity().registerReceiver(mShortcutStateReceiver, shortcutIntentFilter);

        IntentFilter playbackIntentFilter = new IntentFilter();
        playbackIntentFilter.addAction(MusicPlayController.ACTION_PLAY_NEW_SONG);
        playbackIntentFilter.addAction(MusicPlayController.ACTION_PLAY);
        playbackIntentFilter.addAction(MusicPlayController.ACTION_PAUSE);
        playbackIntentFilter.addAction(MusicPlayController.ACTION_STOP);


        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getActivity());

        // With notifyForDescendants set to true, any change under the auto-rotate setting URI
        // triggers checkRotationState.
        getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor(
                Settings.System.ACCELEROMETER_ROTATION), true, mRotationObserver);
    }

    @Override
    public void onResume() {
        LogUtil.i(TAG, "onResume");
        // Mobile-data state has no listener in this class, so resume is the point where its icon
        // catches up. The other checks also resync icons with whatever changed while the fragment
        // was away.
        super.onResume();

        /* 初始化功能按键快捷状态 */
        initShortcutState();
    }

    @Override
    public void onStop() {
        LogUtil.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();

        // The unbind and unregister calls that follow use getActivity(), so they depend on the
        // fragment still being attached during onDestroy.
        mAudioManager = null;

        /**
         * 解绑与 ScreenService
         */
        getActivity().unbindService(this);
        getActivity().unregisterReceiver(mShortcutStateReceiver);

        getActivity().getContentResolver().unregisterContentObserver(mRotationObserver);
    }

    @Override
    public void onDetach() {
        LogUtil.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Most cases only send an action to ScreenService and do not touch the icons. The Wi-Fi,
        // Bluetooth, GPS, rotation and flashlight icons change later, when the receiver or
        // observer sees the new system state.
        switch (v.getId()) {
            case R.id.frame:
                do_deal_progress();
                break;
            case R.id.layout_wifi:
                /** 切换Wifi */
                this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_WIFI_TOGGLE"));
                break;
            case R.id.layout_network:
                /** 切换GPRS */
                this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_NETWORK_TOGGLE"));
                break;
            case R.id.layout_bluetooth:
                /** 切换Bluetooth */
                this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_BLUETOOTH_TOGGLE"));
                break;

            case R.id.layout_gps:
                /** 切换GPS */
                this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_GPS_TOGGLE"));
                break;

            case R.id.layout_rotation:
                /** 切换竖屏与横屏 */
                this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_ROTATION_TOGGLE"));
                break;
            case R.id.call:
                // Sends the dial action to the service the same way the toggles do.
                this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_DIAL"));
                break;
            // Opens a store listing through the SDK's gotoUrl. No service intent is sent for this
            // button.
            case R.id.shield:
                /** 三方应用*/
                RiseSdk.Instance().gotoUrl("market://details?id=com.privacy.applock" +
                        "&referrer=utm_source%3DScrL_March"
                );

                break;


            case R.id.tool_flashlight:
                /** 切换手电筒 */
                this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_FLASHLIGHT_TOGGLE"));
                break;
            case R.id.tool_caculator:
                /** 调用计算器 */
                this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_CACULATOR"));
                break;
            case R.id.tool_clock:
                /** 调用时钟设置闹钟 */
                this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_CLOCK_SETTING"));
                break;
            case R.id.tool_camera:
                /** 调用相机 */
                this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_CAMERA"));
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic changes apply too. The setProgress in
        // initScreenBrightness therefore also sets this window's brightness.
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                setScreenBrightness(progress);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                try {
                    // When the system is in automatic mode, it is switched to manual as the drag
                    // begins so that the level being chosen is the one the device uses.
                    if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) { //自动模式
                        Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL); //手动模式
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                // During the drag only this window's brightness changes. On release, the final
                // position is written to the system-wide SCREEN_BRIGHTNESS setting.
                Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, seekBar.getProgress());
                break;
            default:
                break;
        }
    }

    private void initScreenBrightness() {
        try {
            // The slider is positioned only in manual mode. In automatic mode it keeps its layout
            // default. The one-argument getInt throws SettingNotFoundException if the mode key is
            // absent.
            if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // This call cannot throw: if the brightness key is missing it returns the fallback
                // of 150.
                int currentBrightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150); //150 is defalut value
                mView_BrightnessAdjustor.setProgress(currentBrightness);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private void setScreenBrightness(int brightness) {
        // Values of 0 or 1 both become 1, so the window is never set to fully dark. Window
        // brightness runs from 0 to 1, so a progress of 128 gives 128/255, about 0.502, and 255
        // gives 1.0.
        brightness = (brightness <= 1 ? 1 : brightness);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.screenBrightness = brightness / 255.0f;
        getActivity().getWindow().setAttributes(lp);
    }

    private void initShortcutState() {
        // The checks use the context captured in onCreateView and the attached activity, so this
        // must run while the fragment is attached.
        checkNetwork(context);
        checkFlashLightState();
        checkGPS();
        checkWifiState(((WifiManager) this.getActivity().getSystemService(Context.WIFI_SERVICE)).getWifiState());
        // getDefaultAdapter returns null on devices without Bluetooth, in which case the Bluetooth
        // icon keeps its layout image.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            checkBluetoothState(BluetoothAdapter.getDefaultAdapter().getState());
        }
        checkRotationState();
    }

    private void checkFlashLightState() {
        // The icon is not set here. It changes only when the receiver gets the flashlight ON or
        // OFF broadcast.
        this.getActivity().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_FLASHLIGHT_STATE_QUERY").addCategory(Intent.CATEGORY_DEFAULT));
    }

    /**
     * Enabling, disabling and enabled all show the white icon, while disabled and unknown show the
     * dark one. Any other value, such as -1, leaves the image unchanged.
     */
    private void checkWifiState(int state) {
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_ENABLING:
                mView_Wifi.setImageResource(R.drawable.shortcut_wifi_white);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_UNKNOWN:
                mView_Wifi.setImageResource(R.drawable.shortcut_wifi_dark);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                mView_Wifi.setImageResource(R.drawable.shortcut_wifi_white);
                break;
        }
    }

    /**
     * These connection and adapter constants share one switch. Every state other than off and
     * disconnected shows the white icon, and an unmatched value leaves the image as it is.
     */
    private void checkBluetoothState(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_DISCONNECTED:
            case BluetoothAdapter.STATE_OFF:
                mView_Bluetooth.setImageResource(R.drawable.shortcut_bluetooth_dark); // Dark
                break;
            case BluetoothAdapter.STATE_CONNECTING:
            case BluetoothAdapter.STATE_DISCONNECTING:
            case BluetoothAdapter.STATE_TURNING_ON:
            case BluetoothAdapter.STATE_TURNING_OFF:
                mView_Bluetooth.setImageResource(R.drawable.shortcut_bluetooth_white); // Bright
                break;
            case BluetoothAdapter.STATE_CONNECTED:
            case BluetoothAdapter.STATE_ON:
                mView_Bluetooth.setImageResource(R.drawable.shortcut_bluetooth_white); // Bright
                break;
        }
    }

    //checkGPSState
    public void checkGPS() {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Only the GPS provider decides the icon. It is set as the background rather than as the
        // image source.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.e("GPS", "GPS开启");

            mView_GPS.setBackgroundResource(R.drawable.shortcut_gps_on);
        } else {
            Log.e("GPS", "GPS关闭");
            mView_GPS.setBackgroundResource(R.drawable.shortcut_gps_off);
        }
    }

    //checkNetworkState
    public void checkNetwork(Context context) {
        // Only a connected mobile network lights this icon. Being connected over Wi-Fi alone still
        // shows the off background.
        boolean netSataus = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mConnectivityManager.getActiveNetworkInfo();

        // devices without a mobile radio have no mobile network info
        NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            netSataus = true;
        }
        if (netSataus) {
            mView_network.setBackgroundResource(R.drawable.shortcut_network_on);
        } else {
            mView_network.setBackgroundResource(R.drawable.shortcut_network_off);
        }
    }

    private void checkRotationState() {
        // A value of "0" means auto-rotate is off and shows the white icon. Any other value shows
        // the dark icon.
        String autoRotate = Settings.System.getString(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        if (autoRotate.equals("0")) {
            mView_Rotation.setImageResource(R.drawable.shortcut_rotation_white);
        } else {
            mView_Rotation.setImageResource(R.drawable.shortcut_rotation_dark);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtil.i(TAG, "onServiceConnected");
        // The cast expects the local binder that ScreenService hands to clients in the same
        // process.
        mBinder = (ScreenService.ScreenLocalBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil.i(TAG, "onServiceDisconnected");
    }

    /***
     * Rocket_Count
     */
    private int progress = 0;


    public void do_deal_progress() {

        // The bar is reset to 50 on each tap. If getProgress returns that 50, the first branch
        // runs: 50→40→30→20, with 100 ms sleeps, which is about 300 ms before the loop ends.
        round.setMax(100);
        round.setProgress(50);

        progress = round.getProgress();

        // The else branch counts upward instead, for example 10→20→30→40, and stops once the value
        // passes 30.
        if (progress > 30) {
            new Thread(new Runnable() {
                @Override
                public void run() {


                    while (progress >= 30) {
                        progress -= 10;
                        round.setProgress(progress);

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                    // Hands the end of the run to the main-thread handler, which does the view
                    // work with message 1.
                    sendmsg(1);
                }
            }).start();

        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    while (progress <= 30) {
                        progress += 10;
                        System.out.println(progress);
                        round.setProgress(progress);

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                    // Same hand-off as the downward branch, whichever direction the count took.
                    sendmsg(1);
                }
            }).start();

        }


    }

    /**
     * Scales each ring from 1.0 to 1.3 about its centre while fading it from full to 0.1 alpha,
     * both repeating without end. The set's 900 ms duration is pushed to every child, which gives
     * the alpha animation its length.
     */
    private AnimationSet getNewAnimationSet() {
        AnimationSet as = new AnimationSet(true);

        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(900);
        sa.setRepeatCount(Animation.INFINITE);

        AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f);
        aniAlp.setRepeatCount(Animation.INFINITE);

        as.setDuration(900);
        as.addAnimation(sa);
        as.addAnimation(aniAlp);
        return as;
    }

    /**
     * Starts the first ring now. The handler starts the second and third rings when messages 0x222
     * and 0x333 arrive 300 ms and 600 ms later.
     */
    private void showWaveAnimation() {
        wava1.startAnimation(aniSet);
        handler.sendEmptyMessageDelayed(0x222, ANIMATIONEACHOFFSET);
        handler.sendEmptyMessageDelayed(0x333, 2 * ANIMATIONEACHOFFSET);
    }

    /**
     * Hides the three rings and stops their animations along with the round bar's rotation.
     */
    private void cancalWaveAnimation() {
        wava1.setVisibility(View.GONE);
        wava2.setVisibility(View.GONE);
        wava3.setVisibility(View.GONE);

        round.clearAnimation();
        wava1.clearAnimation();
        wava2.clearAnimation();
        wava3.clearAnimation();
    }


    /**
     * Dispatches on msg.what: 1 finishes a counter run, and 0x222 and 0x333 start the second and
     * third wave rings after their delays.
     */
    Handler handler = new Handler() {
        // Runs on the looper the handler was built on, so counter results coming from the worker
        // thread reach the views here.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // The bar is set to 80 whatever value the count ended on, so a run that stopped at
                // 20 still reads "80%".
                round.setProgress(80);
                pro.setText(Integer.toString(round.getProgress()) + "%");
                wava1.setVisibility(View.VISIBLE);
                wava2.setVisibility(View.VISIBLE);
                wava3.setVisibility(View.VISIBLE);

                showWaveAnimation();
                round.startAnimation(rotateAnimation);

                // After 2000 ms, the same length as one turn of the rotate animation set up in
                // onViewCreated, the waves are stopped and the dialog appears, unless the screen was
                // left meanwhile.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancalWaveAnimation();
                        // The user may have left the screen by now, and a dialog needs a live
                        // activity.
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        Log.e("show dialog", "handler running");
                        show_dialog(context);
                    }
                }, 2000);

                /**
                 *清理代码
                 */
                RiseSdk.Instance().boost();

            } else if (msg.what == 0x222) {
                // Second ring, 300 ms after the first.
                wava2.startAnimation(aniSet2);
            } else if (msg.what == 0x333) {
                // Third ring, 600 ms after the first.
                wava3.startAnimation(aniSet3);
            }
        }
    };

    /**
     * Wraps the flag in a Message so that the worker thread can pass control back to the handler's
     * thread.
     */
    public void sendmsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    /**
     * contex must be an Activity, because it is cast to get a layout inflater. The SDK is asked to
     * show its "custom" ad before the dialog is built.
     */
    public void show_dialog(Context contex) {
        Log.e("show dialog", "running");

        RiseSdk.Instance().showAd("custom");

        View view = ((Activity) contex).getLayoutInflater().inflate(R.layout.dialog_frame1, null);

        TextView view1 = (TextView) view.findViewById(R.id.text_main);
        TextView view2 = (TextView) view.findViewById(R.id.text_description);


        // The dialog is held only in this local, which the close button's listener captures.
        final Dialog dialog = new Dialog(contex, R.style.add_dialog);
        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(
                R.style.dialog_anim);
        dialog.show();

        ImageView btn = (ImageView) view.findViewById(R.id.delete);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog and triggers the cancel listener below, whose body
                // is empty.
                dialog.cancel();

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Logs the analytics event after the dialog has been shown.
        TDHelper.onEvent("CleanDialog");
    }

}
