/*
 * Handles broadcasts from the TV card's remote view and card lifecycle, turning each into a
 * request for one TV. Each intent names a device by its productId extra; the receiver looks that
 * device up in the SmartTvServiceDelegate, scans its feature list for the feature the action
 * needs, and sends a cloned feature carrying the new value through the delegate's control call.
 * Power presses go either through a remote key code, for TVs that expose a Mode feature, or
 * through the Power feature itself; the Power feature path may set TVCardRemoteView's powering-on
 * state and redraw the card. Card-added and initialize actions are passed straight to the
 * delegate.
 */
package com.lge.conv.thingstv.smarttv;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.bluetooth.BluetoothAdapterHelper;
import com.lge.conv.thingstv.plugin.PluginReceiver;
import com.lge.lms.things.ThingsFeature;

/**
 * Plugin receiver whose onReceiveIntent does all the work; the features it finds are kept in
 * fields, which are reassigned whenever a matching intent is handled.
 */
public class TVCardControllReceiver extends PluginReceiver {

    private static final String TAG = TVCardControllReceiver.class.getSimpleName();
    /**
     * Action strings this receiver dispatches on; an intent with any other action, or whose
     * productId maps to no device, is ignored.
     */
    public static final String ACTION_TVCARD_UPDATE = "com.misalor.nuts.ui.tv.tvcardupdate";
    public static final String ACTION_TVCARD_ADDED = "com.misalor.nuts.ui.tv.tvcardadded";
    public static final String ACTION_TV_DEVICE_INITIALIZE = "com.misalor.nuts.ui.tv.tvdeviceinitialize";
    public static final String ACTION_REMOTEVIEW_POWER = "com.lge.conv.thingstv.action.REMOTEVIEW_POWER";
    public static final String ACTION_REMOTEVIEW_CH_UP = "com.lge.conv.thingstv.action.REMOTEVIEW_CHANNEL_UP";
    public static final String ACTION_REMOTEVIEW_CH_DOWN = "com.lge.conv.thingstv.action.REMOTEVIEW_CHANNEL_DOWN";
    public static final String ACTION_REMOTEVIEW_VOL_UP = "com.lge.conv.thingstv.action.REMOTEVIEW_VOLUME_UP";
    public static final String ACTION_REMOTEVIEW_VOL_DOWN = "com.lge.conv.thingstv.action.REMOTEVIEW_VOLUME_DOWN";
    public static final String ACTION_REMOTEVIEW_MUTE = "com.lge.conv.thingstv.action.REMOTEVIEW_MUTE";
    /**
     * Action of the intent being handled, compared against the constants above to pick a branch.
     */
    private String mAction;
    /**
     * The power branch reads this Power feature's current value to choose between sending on and
     * sending off.
     */
    private ThingsFeature.Power mPower;
    /**
     * Enable value whose feature id matches mPower's id; it stays null until such a value is
     * found.
     */
    private DeviceFeature.EnableValue mPowerEnable = null;
    /**
     * Features used by the channel, volume and mute branches; each holds the last matching entry
     * of the device's feature list.
     */
    private DeviceFeature.ChannelUpDown mCHUpDown;
    private DeviceFeature.VolumeUpDown mVOLUpDown;
    private DeviceFeature.Mute mMute;
    private SmartTvServiceDelegate mSmartTvService;

    @Override
    public void onReceiveIntent(final Context context, final Intent intent) {

        // The delegate is fetched on every intent; its plugin context is used for toasts and the
        // A+ controller, whereas remote view redraws get the receiver's own context.
        mSmartTvService = SmartTvServiceDelegate.getInstance(context);
        final Context pluginContext = mSmartTvService.getPluginContext();

        // Every branch needs the productId extra, both to find the device and to address control
        // calls; a null device skips all handling.
        final String productId = (String) intent.getExtras().get("productId");
        Device tvDevice = mSmartTvService.getDevice(productId);

        mAction = intent.getAction();

        if (tvDevice != null) {

            if (ACTION_REMOTEVIEW_POWER.equals(mAction)) {
                // The pressed flag is raised before any feature checks, so it is set even when no
                // power request is sent.
                TVCardRemoteView.setPowerPressed(true);

                boolean isAplus = false;
                ThingsFeature.KeyControl keyControl = null;
                DeviceFeature.EnableFeature enableFeature = null;

                // One pass over the features: because of the else-if order, a feature whose
                // ThingsFeature is Power is never taken as the enable feature, the Mode marker or
                // the key control, and for repeated kinds the last one wins.
                for (DeviceFeature.Feature feature : tvDevice.getFeatures()) {
                    if (feature.getThingsFeature() instanceof ThingsFeature.Power) {
                        Log.d(TAG, "Power feature");
                        mPower = (ThingsFeature.Power) feature.getThingsFeature();

                    } else if (feature instanceof DeviceFeature.EnableFeature) {
                        enableFeature = (DeviceFeature.EnableFeature) feature;
                    } else if (feature.getThingsFeature() instanceof ThingsFeature.Mode) {
                        // Any Mode feature marks the TV as A+, which sends power through the key
                        // code path whatever the Power feature reports.
                        isAplus = true;
                    } else if (feature.getThingsFeature() instanceof ThingsFeature.KeyControl) {
                        keyControl = (ThingsFeature.KeyControl) feature.getThingsFeature();
                    }
                }
                // The matching enable value is looked up once the whole list is read, so the
                // Power feature may come before or after the enable feature.
                if (enableFeature != null && mPower != null) {
                    for (DeviceFeature.EnableValue enableValue : enableFeature.getAvailableValues()) {
                        // Only the first enable value whose feature id equals the Power feature's
                        // id is kept.
                        if (enableValue.getFeatureId().equals(mPower.getId())) {
                            Log.d(TAG, "power enable feature");
                            mPowerEnable = enableValue;
                            break;
                        }
                    }
                }

                if (isAplus) {
                    // A+ TVs are switched through the remote power key code
                    if (keyControl != null && tvDevice != null) {
                        SmartTVController mController = new SmartTVController(pluginContext, tvDevice, keyControl);
                        Log.e(TAG, "Card View A+ Power Keycode sent");
                        // The key event is sent without reading the power value, and this path
                        // neither shows the waiting toast nor sets the powering-on state.
                        mController.remoteKeyEvent(1100010);
                    } else {
                        Log.e(TAG , "keyControl null");
                    }

                } else {
                    // The value is a power-on request only when the Power feature is enabled and
                    // reports off. A reported on falls through to the power-off branch, and any
                    // other value does nothing.
                    if (mPowerEnable != null && mPowerEnable.isEnable() && mPower != null && mPower.getValue().getValue() == ThingsFeature.PowerValue.OFF.getValue()) {
                        // Power-on is refused with a guide toast when Bluetooth is off; no control
                        // request is sent in that case.
                        if (!BluetoothAdapterHelper.isBluetoothEnable()) {
                            Toast.makeText(pluginContext, R.string.tv_network_toast_guide, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // The new value is set on a clone, so mPower itself is not given
                                // the requested value.
                                ThingsFeature.Power controlPower = mPower.clone();
                                controlPower.setValue(ThingsFeature.PowerValue.ON);

                                // Example: a TV reporting OFF whose Power feature is enabled sends
                                // a clone set to ON here, then shows the waiting toast and marks
                                // the card as powering on.
                                mSmartTvService.control(productId, controlPower, new ThingsResultCallback() {
                                    @Override
                                    public void onThingsResult(boolean result, int reason) {
                                        // A TV that was not found is the only result this code acts on. It undoes
                                        // the powering-on state set below and redraws the card, so
                                        // the card does not stay in its waiting state. Other
                                        // results leave that state as set.
                                        if (reason == DeviceInfo.CONTROL_REASON_DEVICE_NOT_FOUND) {
                                            Toast.makeText(pluginContext, R.string.tv_device_not_found_when_power_on, Toast.LENGTH_SHORT).show();
                                            TVCardRemoteView.setPoweringOn(false);
                                            TVCardRemoteView.updateTVCardRemoteView(context, productId, TVCardRemoteView.UPDATE_TYPE_POWER);
                                        }
                                    }
                                });
                                Toast.makeText(pluginContext, R.string.tv_waiting_until_power_on, Toast.LENGTH_SHORT).show();
                                // The powering-on flag is set after control has been called; the
                                // callback clears it only on a not-found result.
                                TVCardRemoteView.setPoweringOn(true);
                                TVCardRemoteView.updateTVCardRemoteView(context, productId, TVCardRemoteView.UPDATE_TYPE_POWER);
                            } catch (CloneNotSupportedException e) {
                                Log.e(TAG, "CloneNotSupportedException");
                            }
                        }
                    } else if (mPower != null && mPower.getValue().getValue() == ThingsFeature.PowerValue.ON.getValue()) {
                        try {
                            ThingsFeature.Power controlPower = mPower.clone();
                            controlPower.setValue(ThingsFeature.PowerValue.OFF);

                            mSmartTvService.control(productId, controlPower, new ThingsResultCallback() {
                                @Override
                                public void onThingsResult(boolean result, int reason) {
                                    if (reason == DeviceInfo.CONTROL_REASON_DEVICE_NOT_FOUND) {
                                        // A not-found result here shows a toast only; the card is
                                        // not redrawn.
                                        Toast.makeText(pluginContext, R.string.tv_device_not_found_when_power_on, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (CloneNotSupportedException e) {

                        }
                    }
                }

            } else if (ACTION_REMOTEVIEW_CH_UP.equals(mAction) || ACTION_REMOTEVIEW_CH_DOWN.equals(mAction)) {

                // The last ChannelUpDown in the list is used; if the field is still null after the
                // loop, nothing is sent.
                for (DeviceFeature.Feature feature : tvDevice.getFeatures()) {
                    if (feature instanceof DeviceFeature.ChannelUpDown) {
                        mCHUpDown = (DeviceFeature.ChannelUpDown) feature;
                    }
                }

                if (mCHUpDown != null) {
                    try {
                        DeviceFeature.ChannelUpDown controlCh = (DeviceFeature.ChannelUpDown) mCHUpDown.clone();
                        DeviceFeature.UpDownValue upDownValue = controlCh.getValue();
                        // The direction is set on the UpDownValue taken from the clone, so up and
                        // down share one request path.
                        if (mAction.equals(ACTION_REMOTEVIEW_CH_UP)) {
                            upDownValue.setUp();
                        } else {
                            upDownValue.setDown();
                        }
                        mSmartTvService.control(productId, controlCh, new ThingsResultCallback() {
                            @Override
                            public void onThingsResult(boolean result, int reason) {
                                Log.d( TAG, "Channel Up control result: " + result + ", reason: " + reason );
                            }
                        });
                    } catch (CloneNotSupportedException e) {
                        Log.e(TAG, "CloneNotSupportedException");
                    }
                }

            } else if (ACTION_REMOTEVIEW_VOL_UP.equals(mAction) || ACTION_REMOTEVIEW_VOL_DOWN.equals(mAction)) {

                // Same scheme as the channel branch, applied to the VolumeUpDown feature.
                for (DeviceFeature.Feature feature : tvDevice.getFeatures()) {
                    if (feature instanceof DeviceFeature.VolumeUpDown) {
                        mVOLUpDown = (DeviceFeature.VolumeUpDown) feature;
                    }
                }

                if (mVOLUpDown != null) {
                    try {
                        DeviceFeature.VolumeUpDown controlVol = (DeviceFeature.VolumeUpDown) mVOLUpDown.clone();
                        DeviceFeature.UpDownValue upDownValue = controlVol.getValue();
                        // Within this branch, any action other than volume up can only be volume
                        // down.
                        if (mAction.equals(ACTION_REMOTEVIEW_VOL_UP)) {
                            upDownValue.setUp();
                        } else {
                            upDownValue.setDown();
                        }
                        mSmartTvService.control(productId, controlVol, new ThingsResultCallback() {
                            @Override
                            public void onThingsResult(boolean result, int reason) {
                                Log.d( TAG, "Volume Down Control result: " + result + ", reason: " + reason );
                            }
                        });
                    } catch (CloneNotSupportedException e) {
                        Log.e(TAG, "CloneNotSupportedException");
                    }
                }

            } else if (ACTION_REMOTEVIEW_MUTE.equals(mAction)) {
                // As with the power press, the mute-pressed flag is raised before the Mute feature
                // is looked up.
                TVCardRemoteView.setMutePressed(true);

                for (DeviceFeature.Feature feature : tvDevice.getFeatures()) {
                    if (feature instanceof DeviceFeature.Mute) {
                        mMute = (DeviceFeature.Mute) feature;
                    }
                }

                if (mMute != null) {
                    try {
                        DeviceFeature.Mute controlMute = (DeviceFeature.Mute) mMute.clone();
                        // Mute toggles: a current ON becomes OFF, and any other value, not just
                        // OFF, becomes ON.
                        if (mMute.getValue().getValue() == DeviceFeature.PowerValue.ON.getValue()) {
                            controlMute.setValue(DeviceFeature.PowerValue.OFF);
                        } else {
                            controlMute.setValue(DeviceFeature.PowerValue.ON);
                        }
                        mSmartTvService.control(productId, controlMute, new ThingsResultCallback() {
                            @Override
                            public void onThingsResult(boolean result, int reason) {
                                Log.d(TAG, "Mute control result: " + result + ", reason: " + reason);
                            }
                        });
                    } catch (CloneNotSupportedException e) {
                        Log.e(TAG, "CloneNotSupportedException");
                    }
                }
            } else if (ACTION_TVCARD_ADDED.equals(mAction)) {
                // A newly added card is drawn with UPDATE_TYPE_NOTHING, while the power paths above
                // redraw with UPDATE_TYPE_POWER.
                mSmartTvService.updateTVCardRemoteView(productId, TVCardRemoteView.UPDATE_TYPE_NOTHING);
            } else if (ACTION_TV_DEVICE_INITIALIZE.equals(mAction)) {
                // Initialization for this productId is left entirely to the delegate; the receiver
                // keeps no state from it.
                mSmartTvService.initializeDevice(productId);
            }

        }
    }
}
