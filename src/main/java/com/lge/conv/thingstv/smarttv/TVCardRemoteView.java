/*
 * Builds a RemoteViews remote-control card for one TV device and broadcasts it so another
 * component can show it. updateTVCardRemoteView reads the power, power-enable, mute and mode
 * features from SmartTvServiceDelegate, attaches a broadcast PendingIntent to each button, and
 * sets enabled states and status text from the connection state, power and mode. Static flags
 * shared by all devices carry state between calls. A caller sets powerPressed or mutePressed
 * before asking for an update of the matching type; that update adds the pressed view id to the
 * broadcast and clears the flag. setPoweringOn(true) makes a connected TV that is off and has no
 * mode feature show a powering-on text until an update sees power on.
 */
package com.lge.conv.thingstv.smarttv;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.ui.tv.TVRemoteActivity;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.things.ThingsFeature;

public class TVCardRemoteView {
    private static final String TAG = TVCardRemoteView.class.getSimpleName();
    /**
     * These flags are static, so one value is shared by every device id, not kept per TV.
     */
    private static boolean powerPressed = false;
    private static boolean mutePressed = false;
    private static boolean poweringOn = false;
    public static final int UPDATE_TYPE_NOTHING = 0;
    public static final int UPDATE_TYPE_POWER = 1;
    public static final int UPDATE_TYPE_MUTE = 2;
    /**
     * Flipped on every update that reaches the broadcast step and sent under the powerStatus
     * extra, so successive broadcasts carry alternating values.
     */
    static boolean updateCard = false;

    /**
     * Read only when a connected TV is off. It is cleared automatically by the first update that
     * finds the power on.
     */
    public static void setPoweringOn(boolean on) {
        poweringOn = on;
    }

    /**
     * Reads the device's features and builds the card with its click intents. The card is
     * broadcast only for a registered device that is not connecting. A null device only
     * logs an error. The type argument chooses which pressed button, if any, is reported back.
     */
    public static void updateTVCardRemoteView(Context context, String deviceId, int type) {
        // A stored id of 0 is treated as not yet assigned, and Utility is asked to assign and
        // return one. The id becomes the request code of every PendingIntent for this card.
        int viewId = Utility.getTvRemoteViewId(deviceId, context);
        if (viewId == 0) {
            viewId = Utility.setTvRemoteViewId(deviceId, context);
        }
        // These stay false or 0 unless the device is connected. A disconnected card
        // therefore shows power off, unmuted and no mode.
        boolean powerStatus = false;
        boolean powerEnable = false;
        boolean muteStatus = false;
        int aplusMode = 0;
        boolean isAplus = false;
        SmartTvServiceDelegate mSmartTvService = SmartTvServiceDelegate.getInstance(context);
        Device tvDevice = mSmartTvService.getDevice(deviceId);
        boolean isRegistrationFailed = false;
        if (tvDevice != null) {
            if (tvDevice.getConnectionState() == DeviceInfo.Device.CONNECTION_STATE_CONNECTED) {
                ThingsFeature.Power powerFeature = null;
                ThingsFeature.EnableFeature powerEnableFeature = null;
                for (DeviceFeature.Feature feature : tvDevice.getFeatures()) {
                    if (feature.getThingsFeature() instanceof ThingsFeature.Power) {
                        powerFeature = (ThingsFeature.Power) feature.getThingsFeature();
                        // The TV counts as on only when the power value equals PowerValue.ON. Any
                        // other value, or no Power feature, leaves it off.
                        powerStatus = ((ThingsFeature.Power) feature.getThingsFeature()).getValue().getValue() == ThingsFeature.PowerValue.ON.getValue();
                    } else if (feature.getThingsFeature() instanceof ThingsFeature.EnableFeature) {
                        powerEnableFeature = (ThingsFeature.EnableFeature) feature.getThingsFeature();
                    } else if (feature.getThingsFeature() instanceof ThingsFeature.Mute) {
                        ThingsFeature.Mute mute = (ThingsFeature.Mute) feature.getThingsFeature();
                        muteStatus = mute.getValue().getValue() == ThingsFeature.PowerValue.ON.getValue();
                    } else if (feature.getThingsFeature() instanceof ThingsFeature.Mode) {
                        ThingsFeature.Mode mode = (ThingsFeature.Mode) feature.getThingsFeature();
                        ThingsFeature.ModeValue modeValues = mode.getValue();
                        ThingsFeature.ModeValue.TV tvValeus = modeValues.getTvValue();
                        // The presence of a Mode feature sets isAplus, whatever its value. This
                        // later suppresses the powering-on text.
                        aplusMode = tvValeus.getValue();
                        isAplus = true;
                    }
                }
                // The power button's enable flag is the first EnableValue whose feature id matches
                // the Power feature's id. If either feature is missing, or no id matches,
                // powerEnable stays false.
                if (powerEnableFeature != null && powerFeature != null) {
                    for (ThingsFeature.EnableValue value : powerEnableFeature.getAvailableValues()) {
                        if (value.getFeatureId().equals(powerFeature.getId())) {
                            powerEnable = value.isEnable();
                            break;
                        }
                    }
                }

            }
            Intent powerbtnIntent = new Intent();
            powerbtnIntent.setAction("com.lge.conv.thingstv.action.REMOTEVIEW_POWER");
            powerbtnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            powerbtnIntent.putExtra("productId", deviceId);
            // All six PendingIntents share the same request code. They stay distinct because their
            // actions differ, and FLAG_UPDATE_CURRENT replaces the productId extra of an existing
            // one with the same action.
            PendingIntent power_btn = PendingIntent.getBroadcast(
                    context, viewId, powerbtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent chUpbtnIntent = new Intent();
            chUpbtnIntent.setAction("com.lge.conv.thingstv.action.REMOTEVIEW_CHANNEL_UP");
            chUpbtnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chUpbtnIntent.putExtra("productId", deviceId);
            PendingIntent ch_up_btn = PendingIntent.getBroadcast(
                    context, viewId, chUpbtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent chDownbtnIntent = new Intent();
            chDownbtnIntent.setAction("com.lge.conv.thingstv.action.REMOTEVIEW_CHANNEL_DOWN");
            chDownbtnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chDownbtnIntent.putExtra("productId", deviceId);
            PendingIntent ch_down_btn = PendingIntent.getBroadcast(
                    context, viewId, chDownbtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent volUpbtnIntent = new Intent();
            volUpbtnIntent.setAction("com.lge.conv.thingstv.action.REMOTEVIEW_VOLUME_UP");
            volUpbtnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            volUpbtnIntent.putExtra("productId", deviceId);
            PendingIntent vol_up_btn = PendingIntent.getBroadcast(
                    context, viewId, volUpbtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent volDownbtnIntent = new Intent();
            volDownbtnIntent.setAction("com.lge.conv.thingstv.action.REMOTEVIEW_VOLUME_DOWN");
            volDownbtnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            volDownbtnIntent.putExtra("productId", deviceId);
            PendingIntent vol_down_btn = PendingIntent.getBroadcast(
                    context, viewId, volDownbtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent muteIntent = new Intent();
            muteIntent.setAction("com.lge.conv.thingstv.action.REMOTEVIEW_MUTE");
            muteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            muteIntent.putExtra("productId", deviceId);
            PendingIntent mute = PendingIntent.getBroadcast(
                    context, viewId, muteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews tvRemoteView = new RemoteViews(context.getPackageName(), R.layout.tv_card_remoteview);

            tvRemoteView.setImageViewResource(R.id.power_button,
                    powerStatus ? R.drawable.tv_power_on_btn : R.drawable.tv_power_off_btn);

            tvRemoteView.setOnClickPendingIntent(R.id.power_button, power_btn);
            tvRemoteView.setOnClickPendingIntent(R.id.channel_up_button, ch_up_btn);
            tvRemoteView.setOnClickPendingIntent(R.id.channel_down_button, ch_down_btn);
            tvRemoteView.setOnClickPendingIntent(R.id.volume_up_button, vol_up_btn);
            tvRemoteView.setOnClickPendingIntent(R.id.volume_down_button, vol_down_btn);
            tvRemoteView.setOnClickPendingIntent(R.id.tv_sound, mute);

            // A TV that is on always gets a usable power button. A TV that is off gets one only
            // when its enable value allows it. The powering-on branch below overrides this,
            // because RemoteViews applies later actions on the same view after earlier ones.
            tvRemoteView.setBoolean(R.id.power_button, "setEnabled", (powerStatus || powerEnable));

            tvRemoteView.setContentDescription(R.id.power_button, (powerStatus ? context.getString(R.string.tv_power_button_status_off)
                    : context.getString(R.string.tv_power_button_status_on)));
            tvRemoteView.setContentDescription(R.id.tv_sound, (muteStatus ? context.getString(R.string.tv_accessibility_tv_mute_off)
                    : context.getString(R.string.tv_accessibility_tv_mute_on)));

            // A connecting device matches neither branch. Its visibility and texts stay
            // as the layout defines them, but no broadcast is sent for it.
            if (tvDevice.getConnectionState() == DeviceInfo.Device.CONNECTION_STATE_CONNECTED) {
                tvRemoteView.setViewVisibility(R.id.power_button, View.VISIBLE);
                tvRemoteView.setViewVisibility(R.id.remote, View.VISIBLE);

                if (powerStatus) {
                    boolean setChannel = true;
                    boolean setVolume = true;
                    boolean setMute = true;
                    String powerStr = context.getString(R.string.tv_power_status_on).toUpperCase();
                    String descriptionStr = context.getString(R.string.tv_accessibility_on, tvDevice.getNickNameOrName());
                    // The mode is shared with TVRemoteActivity only while the power is on. An off
                    // or disconnected TV leaves the last value there.
                    TVRemoteActivity.setAplusMode(aplusMode);
                    // Each known mode value picks its own status string, which also becomes the
                    // accessibility text. Modes 21703 and 21702 keep volume and mute enabled,
                    // 21703 also keeps the channel buttons, and 21701 and 21704 disable all three
                    // groups. Any other value, including 0 when there is no Mode feature, keeps
                    // the default on text and leaves every control enabled.
                    if (aplusMode == 21703) {
                        setChannel = true;
                        setVolume = true;
                        setMute = true;
                        powerStr = context.getString(R.string.tv_aplus_fullview);
                        descriptionStr = powerStr;
                    } else if (aplusMode == 21702) {
                        setChannel = false;
                        setVolume = true;
                        setMute = true;
                        powerStr = context.getString(R.string.tv_aplus_lineview);
                        descriptionStr = powerStr;
                    } else if (aplusMode == 21701) {
                        setChannel = false;
                        setVolume = false;
                        setMute = false;
                        powerStr = context.getString(R.string.tv_aplus_zeroview);
                        descriptionStr = powerStr;
                    } else if (aplusMode == 21704) {
                        setChannel = false;
                        setVolume = false;
                        setMute = false;
                        powerStr = context.getString(R.string.tv_aplus_transition);
                        descriptionStr = powerStr;
                    } else {
                        descriptionStr = context.getString(R.string.tv_accessibility_on, tvDevice.getNickNameOrName());
                    }
                    tvRemoteView.setBoolean(R.id.channel_up_button, "setEnabled", setChannel);
                    tvRemoteView.setBoolean(R.id.channel_image, "setEnabled", setChannel);
                    tvRemoteView.setBoolean(R.id.channel_down_button, "setEnabled", setChannel);

                    tvRemoteView.setBoolean(R.id.volume_up_button, "setEnabled", setVolume);
                    tvRemoteView.setBoolean(R.id.volume_image, "setEnabled", setVolume);
                    tvRemoteView.setBoolean(R.id.volume_down_button, "setEnabled", setVolume);

                    tvRemoteView.setBoolean(R.id.tv_sound, "setEnabled", setMute);
                    tvRemoteView.setImageViewResource(R.id.tv_sound,
                            (muteStatus ? R.drawable.tv_btn_mute_on_card : R.drawable.tv_btn_mute_off_card));

                    tvRemoteView.setTextViewText(R.id.tv_input_status, powerStr);
                    tvRemoteView.setContentDescription(R.id.tv_input_status, descriptionStr);
                    // Once power is seen on, the powering-on state ends. A later off reading then
                    // shows the plain off text, not powering on.
                    setPoweringOn(false);
                } else {
                    tvRemoteView.setBoolean(R.id.channel_up_button, "setEnabled", false);
                    tvRemoteView.setBoolean(R.id.channel_image, "setEnabled", false);
                    tvRemoteView.setBoolean(R.id.channel_down_button, "setEnabled", false);

                    tvRemoteView.setBoolean(R.id.volume_up_button, "setEnabled", false);
                    tvRemoteView.setBoolean(R.id.volume_image, "setEnabled", false);
                    tvRemoteView.setBoolean(R.id.volume_down_button, "setEnabled", false);

                    tvRemoteView.setBoolean(R.id.tv_sound, "setEnabled", false);
                    // The powering-on text shows only when no Mode feature was found. In that case
                    // the power button is also disabled, so it cannot be pressed again while the
                    // TV starts.
                    if (poweringOn && !isAplus) {
                        tvRemoteView.setTextViewText(R.id.tv_input_status, context.getString(R.string.tv_powering_on));
                        tvRemoteView.setContentDescription(R.id.tv_input_status, context.getString(R.string.tv_powering_on));
                        tvRemoteView.setBoolean(R.id.power_button, "setEnabled", false);
                    } else {
                        tvRemoteView.setTextViewText(R.id.tv_input_status,
                                context.getString(R.string.tv_power_status_off).toUpperCase());
                        tvRemoteView.setContentDescription(R.id.tv_input_status,
                                context.getString(R.string.tv_accessibility_off, tvDevice.getNickNameOrName()));
                    }
                }
            } else if (tvDevice.getConnectionState() == DeviceInfo.Device.CONNECTION_STATE_DISCONNECTED) {
                // Registration failure is checked only here, so a connected or connecting device
                // always reports false.
                isRegistrationFailed = tvDevice.getDetailState() == DeviceInfo.Device.DETAIL_STATE_REGISTRATION_FAILED;
                // Hiding the power button and the remote group leaves only the status text visible
                // on a disconnected card.
                tvRemoteView.setViewVisibility(R.id.power_button, View.GONE);
                tvRemoteView.setViewVisibility(R.id.remote, View.GONE);
                String disconnectedStr = context.getString(R.string.tv_card_disconnected).toUpperCase();
                String description = context.getString(R.string.tv_accessibility_disconnected, tvDevice.getNickNameOrName());
                if (isRegistrationFailed) {
                    disconnectedStr = context.getString(R.string.tv_connection_initialized).toUpperCase();
                    description = context.getString(R.string.tv_accessibility_tv_connection_initialized, tvDevice.getNickNameOrName());
                }
                tvRemoteView.setTextViewText(R.id.tv_input_status, disconnectedStr);
                tvRemoteView.setContentDescription(R.id.tv_input_status, description);
            }
            updateCard = (updateCard == true) ? false : true;
            Intent intent = new Intent("com.misalor.nuts.ui.tv.tvcardupdate");
            intent.putExtra("productId", deviceId);
            intent.putExtra("tvCardView", tvRemoteView);
            intent.putExtra("tvRegistrationStatus", isRegistrationFailed);
            intent.putExtra("IsConnecting", tvDevice.getConnectionState() == DeviceInfo.Device.CONNECTION_STATE_CONNECTING);
            intent.putExtra("connectionStatus", tvDevice.getConnectionState());
            intent.putExtra("powerStatus", updateCard);
            intent.putExtra("muteStatus", muteStatus);
            intent.putExtra("com.misalor.nuts.extra.EXTRA_TARGET_ACTIVITY", TVRemoteActivity.class.getName());
            // UPDATE_TYPE_NOTHING, or any other type, adds no viewId. A pressed flag is cleared
            // only by an update of its own type. For example, after setPowerPressed(true), a mute
            // update leaves powerPressed set until a power update consumes it.
            switch (type) {
                case UPDATE_TYPE_POWER:
                    if (powerPressed) {
                        intent.putExtra("viewId", R.id.power_button);
                        powerPressed = false;
                    }
                    break;
                case UPDATE_TYPE_MUTE:
                    if (mutePressed) {
                        intent.putExtra("viewId", R.id.tv_sound);
                        mutePressed = false;
                    }
                    break;
            }
            // The pressed flags above are cleared even when this check suppresses the broadcast,
            // so a press recorded for an unregistered or connecting device is lost.
            if (tvDevice.isRegistered() && tvDevice.getConnectionState() != DeviceInfo.Device.CONNECTION_STATE_CONNECTING) {
                context.sendBroadcast(intent);
            }
        } else {
            Log.e(TAG, "Can't make TV card because tvDevice is null");
        }
    }

    /**
     * Must be called before an UPDATE_TYPE_POWER update for the power button's view id to be
     * reported.
     */
    public static void setPowerPressed(boolean powerPressed) {
        TVCardRemoteView.powerPressed = powerPressed;
    }

    /**
     * Must be called before an UPDATE_TYPE_MUTE update for the mute button's view id to be
     * reported.
     */
    public static void setMutePressed(boolean mutePressed) {
        TVCardRemoteView.mutePressed = mutePressed;
    }

}
