/*
 * A grid of eight quick-setting icons (Wi-Fi, Bluetooth, rotation, do-not-disturb, airplane mode,
 * flashlight, GPS, mobile network), each of which shows its current state. Construction inflates
 * the layout, tags each slot with a function code and makes the view the click and long-click
 * listener for every slot. A tap sends a toggle action to ScreenService, and a long press opens
 * the matching system settings screen. The system service handles are fetched when the view is
 * attached, before the receivers, the rotation observer and the first state refresh run, because
 * the state checks read those handles. Every icon change after that arrives through a broadcast or
 * observer callback, and all of them find their slot through getSlotViewByFunction.
 */
package com.first.screen.widget;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.first.screen.service.ScreenService;
import com.first.screen.util.FlashLight;
import com.first.screen.util.LogUtil;
import com.nortatec.screenlock.HotAirBalloonHD.R;

/**
 * Acts as its own click and long-click listener, so both handlers must tell the slots apart
 * through the function tag set in bindSlot rather than through the view itself.
 */
public class ShortcutSettingView extends TableLayout implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = ShortcutSettingView.class.getSimpleName();

    /**
     * Holds the eight slot views in layout order; index i carries function code i+1 after
     * bindSlot, so index 0 is SLOT_WIFI and index 7 is SLOT_MOBILE_NETWORK.
     */
    private ImageView[] mView_Slot = null;

    /**
     * Set only between onAttachedToWindow and onDetachedFromWindow; every state check that
     * dereferences these handles is reached from initShortcutState or from a listener registered
     * in the same attach call.
     */
    private AudioManager mAudioManager = null;
    private LocationManager mLocationManager = null;
    private ConnectivityManager mConnectivityManager = null;

    public ShortcutSettingView(Context context) {
        super(context);
        init();
    }

    public ShortcutSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        LogUtil.i(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        // The handles are fetched before registerReceiverAndListeners and initShortcutState,
        // because checkRingerState, checkLocationState and checkNetworkState dereference them
        // straight away.
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        mConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        registerReceiverAndListeners();
        initShortcutState();
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtil.i(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        mAudioManager = null;
        mConnectivityManager = null;
        mLocationManager = null;
        // Each unregister call matches one registration made in registerReceiverAndListeners, so
        // adding a listener there means adding its removal here.
        getContext().unregisterReceiver(mShortcutStateReceiver);
        getContext().getContentResolver().unregisterContentObserver(mRotationObserver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLocalReceiver);
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children to it, which is what
        // lets the findViewById calls below find the eight slots.
        inflate(getContext(), R.layout.shortcut_settings, this);
        mView_Slot = new ImageView[8];
        mView_Slot[0] = (ImageView) findViewById(R.id.shortcut_setting_slot1);
        mView_Slot[1] = (ImageView) findViewById(R.id.shortcut_setting_slot2);
        mView_Slot[2] = (ImageView) findViewById(R.id.shortcut_setting_slot3);
        mView_Slot[3] = (ImageView) findViewById(R.id.shortcut_setting_slot4);
        mView_Slot[4] = (ImageView) findViewById(R.id.shortcut_setting_slot5);
        mView_Slot[5] = (ImageView) findViewById(R.id.shortcut_setting_slot6);
        mView_Slot[6] = (ImageView) findViewById(R.id.shortcut_setting_slot7);
        mView_Slot[7] = (ImageView) findViewById(R.id.shortcut_setting_slot8);
        // The tags must be in place before any click can arrive, because onClick, onLongClick and
        // getSlotViewByFunction all dispatch on them.
        bindSlot();

        for (ImageView view : mView_Slot) {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

    }

    /**
     * Function codes are stored as view tags; they start at 1 and are separate from array indices,
     * so moving a function to another slot only means editing bindSlot.
     */
    private static final int SLOT_WIFI = 1;
    private static final int SLOT_BLUETOOTH = 2;
    private static final int SLOT_ROTATION = 3;
    private static final int SLOT_NODISTURB = 4;
    private static final int SLOT_AIRPLANE_MODE = 5;
    private static final int SLOT_FLASHLIGHT = 6;
    private static final int SLOT_GPS = 7;
    private static final int SLOT_MOBILE_NETWORK = 8;

    /**
     * All tags use the key R.id.shortcut_setting_slot_container rather than the plain tag, and
     * every reader uses the same key; swapping two lines here swaps two icons' functions with no
     * other change.
     */
    private void bindSlot() {
        mView_Slot[0].setTag(R.id.shortcut_setting_slot_container, SLOT_WIFI);
        mView_Slot[1].setTag(R.id.shortcut_setting_slot_container, SLOT_BLUETOOTH);
        mView_Slot[2].setTag(R.id.shortcut_setting_slot_container, SLOT_ROTATION);
        mView_Slot[3].setTag(R.id.shortcut_setting_slot_container, SLOT_NODISTURB);
        mView_Slot[4].setTag(R.id.shortcut_setting_slot_container, SLOT_AIRPLANE_MODE);
        mView_Slot[5].setTag(R.id.shortcut_setting_slot_container, SLOT_FLASHLIGHT);
        mView_Slot[6].setTag(R.id.shortcut_setting_slot_container, SLOT_GPS);
        mView_Slot[7].setTag(R.id.shortcut_setting_slot_container, SLOT_MOBILE_NETWORK);
    }

    /**
     * Long press opens a system settings page chosen by the slot's function code;
     * FLAG_ACTIVITY_NEW_TASK lets the start work even when the view's context is not an Activity.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.shortcut_setting_slot1:
            case R.id.shortcut_setting_slot2:
            case R.id.shortcut_setting_slot3:
            case R.id.shortcut_setting_slot4:
            case R.id.shortcut_setting_slot5:
            case R.id.shortcut_setting_slot6:
            case R.id.shortcut_setting_slot7:
            case R.id.shortcut_setting_slot8:
                if (view.getTag(R.id.shortcut_setting_slot_container) != null) {
                    // Unboxes the Integer tag; only the codes listed below consume the long press.
                    switch ((Integer) view.getTag(R.id.shortcut_setting_slot_container)) {
                        case SLOT_WIFI:
                            getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return true;
                        case SLOT_BLUETOOTH:
                            getContext().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return true;
                        // The rotation slot leads to the display settings page, the nearest
                        // standard page for auto-rotate.
                        case SLOT_ROTATION:
                            getContext().startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return true;
                        case SLOT_NODISTURB:
                            getContext().startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return true;
                        case SLOT_AIRPLANE_MODE:
                            getContext().startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return true;// return true表示不再执行click.
                        case SLOT_GPS:
                            getContext()
                                    .startActivity(
                                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return true;// return true表示不再执行click.
                        // Mobile network leads to the data roaming settings page.
                        case SLOT_MOBILE_NETWORK:
                            getContext().startActivity(
                                    new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return true;// return true表示不再执行click.
                    }
                }
                break;
        }
        // SLOT_FLASHLIGHT has no case above, so a long press on it returns false, and the
        // framework then goes on to deliver a normal click, which toggles the flashlight.
        return false;
    }

    /**
     * A tap changes no icon here; ScreenService performs the toggle, and the icon is updated later
     * when the matching broadcast or observer callback arrives.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shortcut_setting_slot1:
            case R.id.shortcut_setting_slot2:
            case R.id.shortcut_setting_slot3:
            case R.id.shortcut_setting_slot4:
            case R.id.shortcut_setting_slot5:
            case R.id.shortcut_setting_slot6:
            case R.id.shortcut_setting_slot7:
            case R.id.shortcut_setting_slot8:
                if (view.getTag(R.id.shortcut_setting_slot_container) != null) {
                    switch ((Integer) view.getTag(R.id.shortcut_setting_slot_container)) {
                        case SLOT_WIFI:
                            // Each toggle is an explicit startService intent with an action string
                            // that ScreenService switches on, so these strings must match the ones
                            // the service checks.
                            getContext().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_WIFI_TOGGLE"));
                            break;
                        case SLOT_BLUETOOTH:
                            getContext().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_BLUETOOTH_TOGGLE"));
                            break;
                        case SLOT_ROTATION:
                            getContext().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_ROTATION_TOGGLE"));
                            break;
                        case SLOT_NODISTURB:
                            getContext().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_NODISTURB_TOGGLE"));
                            break;
                        case SLOT_AIRPLANE_MODE:
                            getContext().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_AIRPLANE_MODE_TOGGLE"));
                            break;
                        case SLOT_FLASHLIGHT:
                            // Unlike the others, the flashlight state has no system broadcast; its
                            // icon changes only when a FlashLight on or off broadcast reaches
                            // mShortcutStateReceiver.
                            getContext().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_FLASHLIGHT_TOGGLE"));
                            break;
                        case SLOT_GPS:
                            getContext().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_GPS_TOGGLE"));
                            break;
                        case SLOT_MOBILE_NETWORK:
                            getContext().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_NETWORK_TOGGLE"));
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Scans all eight slots in order and returns the first whose tag equals the function code, or
     * null if none does. For example, SLOT_GPS (7) matches index 6. Callers use the result without
     * a null check, so any code passed in must be bound in bindSlot.
     */
    private ImageView getSlotViewByFunction(int function) {
        ImageView slotNeedToFind = null;
        for (ImageView item : mView_Slot) {
            if (function == (Integer) item.getTag(R.id.shortcut_setting_slot_container)) {
                slotNeedToFind = item;
                break;
            }
        }
        return slotNeedToFind;
    }

    // Ask the screen service for the current flashlight state.
    private void checkFlashLightState() {
        // The state is not returned here; the reply is expected as a FlashLight on or off
        // broadcast that mShortcutStateReceiver turns into an icon.
        getContext().startService(new Intent(getContext(), ScreenService.class).setAction("com.nortatec.screenlock.HotAirBalloonHD.ScreenService.ACTION_FLASHLIGHT_STATE_QUERY"));
    }

    /**
     * Maps the five Wi-Fi states to three icons: disabled or unknown is grey, enabled is white,
     * and enabling or disabling shows the connecting icon. The -1 default that the receiver passes
     * when the extra is missing falls to default, leaving the icon as it was.
     */
    private void checkWifiState(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_UNKNOWN:
                getSlotViewByFunction(SLOT_WIFI).setImageResource(R.drawable.shortcut_wifi_off_light_grey_nocircle);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                getSlotViewByFunction(SLOT_WIFI).setImageResource(R.drawable.shortcut_wifi_white_nocircle);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_DISABLING:
                getSlotViewByFunction(SLOT_WIFI).setImageResource(R.drawable.shortcut_wifi_connecting_nocircle);
                break;
            default:
                break;
        }
    }

    /**
     * Adapter power states and connection states share one switch because their values do not
     * overlap; transitions show the connecting icon, on or connected is white, and off or
     * disconnected is grey. A missing extra (-1) leaves the icon unchanged.
     */
    private void checkBluetoothState(int bluetoothState) {
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_TURNING_ON:
            case BluetoothAdapter.STATE_TURNING_OFF:
            case BluetoothAdapter.STATE_CONNECTING:
            case BluetoothAdapter.STATE_DISCONNECTING:
                getSlotViewByFunction(SLOT_BLUETOOTH).setImageResource(R.drawable.shortcut_bluetooth_connecting_nocircle);
                break;
            case BluetoothAdapter.STATE_ON:
            case BluetoothAdapter.STATE_CONNECTED:
                getSlotViewByFunction(SLOT_BLUETOOTH).setImageResource(R.drawable.shortcut_bluetooth_white_nocircle);
                break;
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_DISCONNECTED:
                getSlotViewByFunction(SLOT_BLUETOOTH).setImageResource(R.drawable.shortcut_bluetooth_off_light_grey_nocircle);
                break;
            default:
                break;
        }
    }

    /**
     * Here "on" is inverted compared with the other slots: silent and vibrate both show the
     * do-not-disturb icon in white, and normal ringing shows it grey.
     */
    private void checkRingerState() {
        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                getSlotViewByFunction(SLOT_NODISTURB).setImageResource(R.drawable.shortcut_nodisturb_white_nocircle);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                getSlotViewByFunction(SLOT_NODISTURB).setImageResource(R.drawable.shortcut_nodisturb_off_light_grey_nocircle);
                break;
            default:
                break;
        }
    }

    /**
     * Auto-rotate is read as a string; "0" means off and shows grey, and any other value shows
     * white.
     */
    private void checkRotationState() {
        if (android.provider.Settings.System.getString(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals(
                "0")) {
            getSlotViewByFunction(SLOT_ROTATION).setImageResource(R.drawable.shortcut_rotation_off_light_grey_nocircle);
        } else {
            getSlotViewByFunction(SLOT_ROTATION).setImageResource(R.drawable.shortcut_rotation_white_nocircle);
        }
    }

    private void checkAirplaneModeState() {
        // Airplane mode is read from Settings.System; "0" is grey and any other value is white.
        if (android.provider.Settings.System.getString(getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON).equals("0")) {
            getSlotViewByFunction(SLOT_AIRPLANE_MODE).setImageResource(R.drawable.shortcut_airplanemode_off_light_grey_nocircle);
        } else {
            getSlotViewByFunction(SLOT_AIRPLANE_MODE).setImageResource(R.drawable.shortcut_airplanemode_white_nocircle);
        }
    }

    /**
     * Only the GPS provider is checked, so turning on network-based location alone still shows
     * grey.
     */
    private void checkLocationState() {
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getSlotViewByFunction(SLOT_GPS).setImageResource(R.drawable.shortcut_gps_on_nocircle);
        } else {
            getSlotViewByFunction(SLOT_GPS).setImageResource(R.drawable.shortcut_gps_off_light_grey_nocircle);
        }
    }

    /**
     * Both connected and connecting count as on; a null NetworkInfo, as on a device with no mobile
     * radio, shows grey.
     */
    private void checkNetworkState() {
        NetworkInfo mobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mobileNetworkInfo != null) && (mobileNetworkInfo.isConnectedOrConnecting())) {
            getSlotViewByFunction(SLOT_MOBILE_NETWORK).setImageResource(R.drawable.shortcut_network_on_nocircle);
        } else {
            getSlotViewByFunction(SLOT_MOBILE_NETWORK).setImageResource(R.drawable.shortcut_network_off_light_grey_nocircle);
        }
    }

    /**
     * Refreshes every icon once on attach. The flashlight query is asynchronous and its icon
     * arrives later by broadcast, while the others are read and drawn at once.
     */
    private void initShortcutState() {
        checkFlashLightState();
        checkLocationState();
        checkWifiState(((android.net.wifi.WifiManager) getContext().getSystemService(Context.WIFI_SERVICE)).getWifiState());
        // A null default adapter means the device has no Bluetooth, so the icon is drawn off
        // without querying a state.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            checkBluetoothState(BluetoothAdapter.getDefaultAdapter().getState());
        } else {
            getSlotViewByFunction(SLOT_BLUETOOTH).setImageResource(R.drawable.shortcut_bluetooth_off_light_grey_nocircle);
        }
        checkAirplaneModeState();
        checkRotationState();
        checkNetworkState();
        checkRingerState();
    }

    /**
     * A single receiver handles every system state change, dispatching on the action: Wi-Fi and
     * Bluetooth take their new state from the intent extras, the flashlight actions pick an icon
     * directly, and the rest re-query the live state through their check methods.
     */
    private BroadcastReceiver mShortcutStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                LogUtil.i(TAG, "WifiManager.WIFI_STATE_CHANGED_ACTION");
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                checkWifiState(wifiState);
            } else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                LogUtil.i(TAG, "Intent.ACTION_AIRPLANE_MODE_CHANGED");
                checkAirplaneModeState();
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                LogUtil.i(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED");
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                checkBluetoothState(bluetoothState);
            } else if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                LogUtil.i(TAG, "AudioManager.RINGER_MODE_CHANGED_ACTION");
                checkRingerState();
            } else if (intent.getAction().equals(FlashLight.ACTION_FLASHLIHGT_ON)) {
                getSlotViewByFunction(SLOT_FLASHLIGHT).setImageResource(R.drawable.shortcut_flashlight_on_nocircle);
            } else if (intent.getAction().equals(FlashLight.ACTION_FLASHLIHGT_OFF)) {
                getSlotViewByFunction(SLOT_FLASHLIGHT).setImageResource(R.drawable.shortcut_flashlight_off_light_grey_nocircle);
            } else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                checkLocationState();
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                checkNetworkState();
            }
        }
    };

    /**
     * Updates the mobile-network icon from an in-app broadcast whose boolean extra defaults to
     * false, so a missing extra shows grey. CONNECTIVITY_ACTION also drives this icon, and
     * whichever update arrives last is the one shown.
     */
    private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.first.screen.ACTION_MOBILE_NETWORK_STATE_CHANGE")) {
                boolean mobileNetworkState = intent.getBooleanExtra("extra_key_mobile_network_enable", false);
                if (mobileNetworkState) {
                    getSlotViewByFunction(SLOT_MOBILE_NETWORK).setImageResource(R.drawable.shortcut_network_on_nocircle);
                } else {
                    getSlotViewByFunction(SLOT_MOBILE_NETWORK).setImageResource(R.drawable.shortcut_network_off_light_grey_nocircle);
                }
            }

        }
    };
    /**
     * new Handler() binds to the looper of the thread that constructs the view, so onChange and
     * its icon update run on that thread.
     */
    private ContentObserver mRotationObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.i(TAG, "Settings.System.ACCELEROMETER_ROTATION changed");
            checkRotationState();
        }
    };

    /**
     * Called only from onAttachedToWindow, after the manager handles are set, because any callback
     * here may run a check that uses them.
     */
    private void registerReceiverAndListeners() {

        // register rotation listener.
        getContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, mRotationObserver);

        // register shortcut states change receiver
        IntentFilter shortcutIntentFilter = new IntentFilter();
        shortcutIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        shortcutIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        shortcutIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        shortcutIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        shortcutIntentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        shortcutIntentFilter.addAction(FlashLight.ACTION_FLASHLIHGT_ON);
        shortcutIntentFilter.addAction(FlashLight.ACTION_FLASHLIHGT_OFF);
        shortcutIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The two app-defined flashlight actions go through the global registerReceiver together
        // with the system actions, not through LocalBroadcastManager.
        getContext().registerReceiver(mShortcutStateReceiver, shortcutIntentFilter);

        // register local broadcast
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.first.screen.ACTION_MOBILE_NETWORK_STATE_CHANGE");
        // LocalBroadcastManager delivers only broadcasts sent inside this process, which is why
        // this filter needs its own receiver separate from mShortcutStateReceiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLocalReceiver, localFilter);
    }
}
