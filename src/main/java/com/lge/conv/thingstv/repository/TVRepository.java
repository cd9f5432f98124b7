/*
 * Turns the state that SmartTvServiceDelegate reports for one TV into LiveData of TVDevice
 * snapshots. getObservableStatus subscribes to the delegate's stream for the device. A whole
 * Device rescans all its features, while a single Feature is patched into the cached device's
 * feature list. Either way the matching feature is cached in a field, and the make helpers read
 * those fields plus the device to build a fresh TVStateData and TVDevice. The fields belong to the
 * instance, so observing two devices through one repository would mix their features.
 */
package com.lge.conv.thingstv.repository;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.entities.DeviceState;
import com.lge.conv.thingstv.database.entities.TVDevice;
import com.lge.conv.thingstv.database.entities.stateData.TVStateData;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.DeviceFeature;
import com.lge.conv.thingstv.smarttv.DeviceInfo;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.List;

public class TVRepository {
    private static final String TAG = TVRepository.class.getSimpleName();
    private static final String LGE_MANUFACTURER = "LGE";

    /**
     * Feature caches filled by both getTVDevice overloads. They are only ever overwritten and
     * never reset to null, so a feature missing from a later full Device keeps its previous value.
     */
    ThingsFeature.MagicLink mMagicLink;
    ThingsFeature.Channel mChannel;
    ThingsFeature.VoiceSearch mVoiceSearch;
    ThingsFeature.Mode mAplusMode;
    DeviceFeature.ExternalInput mInput;
    DeviceFeature.Mute mMute;
    DeviceFeature.Power mPower;
    DeviceFeature.EnableFeature mEnable;
    /**
     * The last device seen. The feature-patch path edits its feature list, and every make helper
     * reads from it.
     */
    Device mDevice;

    /**
     * The context must also be a LifecycleOwner, or the cast below fails. The observation then
     * follows that owner's lifecycle.
     */
    public LiveData<TVDevice> getObservableStatus(Context context, String deviceId) {
        final MutableLiveData<TVDevice> tvDevice = new MutableLiveData<>();
        SmartTvServiceDelegate smartTvServiceDelegate = SmartTvServiceDelegate.getInstance(context);
        mDevice = smartTvServiceDelegate.getDevice(deviceId);
        // setValue is usable here because LiveData observers are called on the main thread.
        smartTvServiceDelegate.getObservableDevice(deviceId).observe((LifecycleOwner) context, updateData -> {
            if (updateData == null) return;
            if (updateData instanceof Device) {
                tvDevice.setValue(getTVDevice(context, deviceId, (Device) updateData));
            } else if (updateData instanceof DeviceFeature.Feature) {
                // A single feature can arrive before any whole device has been seen. The device is
                // looked up once more, and the update is dropped if it is still unknown, because
                // the patch path needs mDevice's feature list.
                if (mDevice == null) {
                    mDevice = smartTvServiceDelegate.getDevice(deviceId);
                }

                if (mDevice == null) return;
                tvDevice.setValue(getTVDevice(context, deviceId, (DeviceFeature.Feature) updateData));
            }
        });

        // If the device was already known, an initial snapshot is posted so observers get a value
        // without waiting for the next update.
        if (mDevice != null) {
            tvDevice.postValue(getTVDevice(context, deviceId, mDevice));
        }

        return tvDevice;
    }

    /**
     * Full refresh: adopts the new device as mDevice and re-caches each recognised feature from
     * its list. Feature types not matched here are ignored.
     */
    private TVDevice getTVDevice(Context context, String deviceId, Device updateDevice) {
        mDevice = updateDevice;
        for (DeviceFeature.Feature feature : mDevice.getFeatures()) {
            if (feature instanceof DeviceFeature.ExternalInput) {
                mInput = (DeviceFeature.ExternalInput) feature;
            } else if (feature instanceof DeviceFeature.Mute) {
                mMute = (DeviceFeature.Mute) feature;
            } else if (feature instanceof DeviceFeature.Power) {
                mPower = (DeviceFeature.Power) feature;
            } else if (feature instanceof DeviceFeature.EnableFeature) {
                mEnable = (DeviceFeature.EnableFeature) feature;
            } else if (feature instanceof DeviceFeature.Expansion) {
                ThingsFeature.Feature thingsFeature = feature.getThingsFeature();
                if (thingsFeature instanceof ThingsFeature.Channel) {
                    mChannel = (ThingsFeature.Channel) thingsFeature;
                } else if (thingsFeature instanceof ThingsFeature.MagicLink) {
                    mMagicLink = (ThingsFeature.MagicLink) thingsFeature;
                } else if (thingsFeature instanceof ThingsFeature.VoiceSearch) {
                    mVoiceSearch = (ThingsFeature.VoiceSearch) thingsFeature;
                } else if (thingsFeature instanceof ThingsFeature.Mode) {
                    mAplusMode = (ThingsFeature.Mode) thingsFeature;
                }
            }
        }

        TVStateData.TV_STATE tvStatus = makeTVStatus(mDevice);

        // Any field whose feature was never seen falls back to that helper's default, such as an
        // empty input string or false.
        TVStateData data = TVStateData.EMPTY.cloneBuilder()
                .state(tvStatus)
                .inputStatus(makeTVInputStatus())
                .inputList(makeTVInputList())
                .onlineStatus(mDevice.isOnline())
                .muteStatus(makeTVMuteStatus())
                .powerStatus(makeTVPowerStatus())
                .powerEnableStatus(makeTVPowerEnableStatus())
                .channelEnable(makeChannelEnable(context, mDevice.getDeviceId()))
                .magicLinkEnable(makeMagicLinkEnable())
                .voiceEnable(makeVoiceEnable())
                .aplusModeEnable(makeAplusModeEnable())
                .getAplusMode(getAplusMode())
                .build();

        return TVDevice.EMPTY.cloneBuilder()
                .deviceName(mDevice.getNickNameOrName())
                .deviceState(DeviceState.NORMAL_OP)
                .id(deviceId)
                .smallImage(R.drawable.tv_ic_t_tv)
                .stateData(data)
                .modelJson(mDevice)
                .build();
    }

    /**
     * Partial refresh: puts the feature into mDevice's list by id, then updates its cache. Given a
     * list [Power id p, Mute id m], a Mute with id m replaces index 1, while a feature with a new
     * id is appended. The loop does not break, so with duplicate ids the last match is replaced.
     */
    private TVDevice getTVDevice(Context context, String deviceId, DeviceFeature.Feature feature) {
        int dirtyIndex = -1;
        List<DeviceFeature.Feature> featureList = mDevice.getFeatures();
        for (int i = 0; i < featureList.size(); i++) {
            DeviceFeature.Feature dirtyFeature = featureList.get(i);
            if (feature.getId().equals(dirtyFeature.getId())) {
                dirtyIndex = i;
            }
        }

        if (dirtyIndex != -1) {
            featureList.set(dirtyIndex, feature);
        } else {
            featureList.add(feature);
        }

        if (feature instanceof DeviceFeature.ExternalInput) {
            mInput = (DeviceFeature.ExternalInput) feature;
        } else if (feature instanceof DeviceFeature.Mute) {
            mMute = (DeviceFeature.Mute) feature;
        } else if (feature instanceof DeviceFeature.Power) {
            mPower = (DeviceFeature.Power) feature;
        } else if (feature instanceof DeviceFeature.EnableFeature) {
            mEnable = (DeviceFeature.EnableFeature) feature;
        } else if (feature instanceof DeviceFeature.Expansion) {
            ThingsFeature.Feature thingsFeature = feature.getThingsFeature();
            if (thingsFeature instanceof ThingsFeature.Channel) {
                mChannel = (ThingsFeature.Channel) thingsFeature;
            } else if (thingsFeature instanceof ThingsFeature.MagicLink) {
                mMagicLink = (ThingsFeature.MagicLink) thingsFeature;
            } else if (thingsFeature instanceof ThingsFeature.AutoConnect) {
                // AutoConnect is not cached. The local preference, which defaults to true when
                // never written, is authoritative. The device is told to match it only when the
                // two differ.
                SharedPreferences autoConnectPref = context.getSharedPreferences("connectivity_setting",
                        Context.MODE_PRIVATE);
                boolean isAutoConnectOn = autoConnectPref.getBoolean("connectivity_setting", true);
                ThingsFeature.AutoConnect autoConnect = (ThingsFeature.AutoConnect) thingsFeature;
                // The device's value is compared as a raw int against the ON constant, so any
                // other value counts as off.
                boolean isDeviceAutoConnect = autoConnect.getValue().getValue() == ThingsFeature.PowerValue.ON.getValue();
                if (isAutoConnectOn != isDeviceAutoConnect) {
                    SmartTvServiceDelegate
                            .getInstance(context)
                            .updateNetworkSettingById(deviceId, isAutoConnectOn);
                }
            } else if (thingsFeature instanceof ThingsFeature.VoiceSearch) {
                mVoiceSearch = (ThingsFeature.VoiceSearch) thingsFeature;
            } else if (thingsFeature instanceof ThingsFeature.Mode) {
                mAplusMode = (ThingsFeature.Mode) thingsFeature;
            }
        }

        TVStateData.TV_STATE tvStatus = makeTVStatus(mDevice);

        TVStateData data = TVStateData.EMPTY.cloneBuilder()
                .state(tvStatus)
                .inputStatus(makeTVInputStatus())
                .inputList(makeTVInputList())
                .onlineStatus(mDevice.isOnline())
                .muteStatus(makeTVMuteStatus())
                .powerStatus(makeTVPowerStatus())
                .powerEnableStatus(makeTVPowerEnableStatus())
                .channelEnable(makeChannelEnable(context, deviceId))
                .magicLinkEnable(makeMagicLinkEnable())
                .voiceEnable(makeVoiceEnable())
                .aplusModeEnable(makeAplusModeEnable())
                .getAplusMode(getAplusMode())
                .build();

        return TVDevice.EMPTY.cloneBuilder()
                .deviceName(mDevice.getNickNameOrName())
                .deviceState(DeviceState.NORMAL_OP)
                .id(deviceId)
                .smallImage(R.drawable.tv_ic_t_tv)
                .stateData(data)
                .modelJson(mDevice)
                .build();
    }

    private TVStateData.TV_STATE makeTVStatus(Device device) {
        TVStateData.TV_STATE tvStatus;

        // Any connection state other than these three is ERROR.
        int connectionState = device.getConnectionState();
        if (connectionState == DeviceInfo.Device.CONNECTION_STATE_CONNECTED) {
            tvStatus = TVStateData.TV_STATE.CONNECTED;
        } else if (connectionState == DeviceInfo.Device.CONNECTION_STATE_CONNECTING) {
            tvStatus = TVStateData.TV_STATE.CONNECTING;
        } else if (connectionState == DeviceInfo.Device.CONNECTION_STATE_DISCONNECTED) {
            tvStatus = TVStateData.TV_STATE.DISCONNECTED;
        } else {
            tvStatus = TVStateData.TV_STATE.ERROR;
        }

        return tvStatus;
    }

    /**
     * Returns the selected input name, or an empty string when there is no input feature, no value
     * or no selected name; it never returns null.
     */
    private String makeTVInputStatus() {
        String inputStatus = "";
        if (mInput == null) return inputStatus;

        DeviceFeature.StringListValue inputValue = mInput.getValue();
        if (inputValue == null) return inputStatus;

        String value = inputValue.getValue();
        if (value != null) {
            inputStatus = value;
        }
        return inputStatus;
    }

    private List<String> makeTVInputList() {
        List<String> strings = new ArrayList<>();
        if (mInput == null) return strings;

        DeviceFeature.StringListValue inputValue = mInput.getValue();
        if (inputValue == null) return strings;

        // The elements are copied into a new list, so the snapshot does not share the feature's
        // own list object.
        strings.addAll(inputValue.getList());

        return strings;
    }

    /**
     * True only when the cached Mute value is exactly ON. A missing feature or any other value
     * gives false.
     */
    private boolean makeTVMuteStatus() {
        boolean muteStatus = false;
        if (mMute == null) return muteStatus;
        if (mMute.getValue() == DeviceFeature.PowerValue.ON) {
            muteStatus = true;
        }
        return muteStatus;
    }

    /**
     * Same rule as mute: only an ON value counts as powered.
     */
    private boolean makeTVPowerStatus() {
        boolean powerStatus = false;
        if (mPower == null) return powerStatus;
        if (mPower.getValue() == DeviceFeature.PowerValue.ON) {
            powerStatus = true;
        }
        return powerStatus;
    }

    /**
     * Finds the enable entry whose feature id equals the Power feature's id and returns its flag.
     * The first match wins, and the result is false when either feature is missing or no entry
     * matches.
     */
    private boolean makeTVPowerEnableStatus() {
        boolean powerEnableStatus = false;
        if (mEnable == null) return powerEnableStatus;
        if (mPower == null) return powerEnableStatus;

        List<DeviceFeature.EnableValue> availableValues = mEnable.getAvailableValues();
        for (DeviceFeature.EnableValue enableValue : availableValues) {
            if (enableValue.getFeatureId().equals(mPower.getId())) {
                powerEnableStatus = enableValue.isEnable();
                break;
            }
        }
        return powerEnableStatus;
    }

    /**
     * Needs all three conditions: Build.MANUFACTURER exactly equal to LGE_MANUFACTURER, a cached
     * Channel feature that supports programs, and a non-empty channel list from the delegate for
     * this device. On any other phone the result is false.
     */
    private boolean makeChannelEnable(Context context, String deviceId) {
        boolean channelEnable = false;
        SmartTvServiceDelegate smartTvServiceDelegate = SmartTvServiceDelegate.getInstance(context);
        if (LGE_MANUFACTURER.equals(Build.MANUFACTURER)) {
            if (mChannel != null && mChannel.isSupportProgram()) {
                if (!smartTvServiceDelegate.getChannelValueList(deviceId).isEmpty()) {
                    channelEnable = true;
                }
            }
        }
        return channelEnable;
    }

    /**
     * Enabled if the feature was cached, otherwise if the things device lists MagicLink among its
     * supported features. Unlike the voice and mode checks, this one reads getSupportedFeatures
     * rather than getFeatures.
     */
    private boolean makeMagicLinkEnable() {
        boolean linkEnable = false;
        if (mMagicLink != null) {
            linkEnable = true;
        } else {
            List<ThingsFeature.Feature> features = mDevice.getThingsDevice().getSupportedFeatures();
            for (ThingsFeature.Feature feature : features) {
                if (feature instanceof ThingsFeature.MagicLink) {
                    linkEnable = true;
                }
            }
        }
        return linkEnable;
    }

    /**
     * Enabled if VoiceSearch was cached or appears in the things device's feature list.
     */
    private boolean makeVoiceEnable() {
        boolean voiceEnable = false;
        if (mVoiceSearch != null) {
            voiceEnable = true;
        } else {
            List<ThingsFeature.Feature> features = mDevice.getThingsDevice().getFeatures();
            for (ThingsFeature.Feature feature : features) {
                if (feature instanceof ThingsFeature.VoiceSearch) {
                    voiceEnable = true;
                }
            }
        }
        return voiceEnable;
    }

    /**
     * Enabled if a Mode feature was cached or appears in the things device's feature list.
     */
    private boolean makeAplusModeEnable() {
        boolean aplusModeEnable = false;
        if (mAplusMode != null) {
            aplusModeEnable = true;
        } else {
            List<ThingsFeature.Feature> features = mDevice.getThingsDevice().getFeatures();
            for (ThingsFeature.Feature feature : features) {
                if (feature instanceof ThingsFeature.Mode) {
                    aplusModeEnable = true;
                }
            }
        }
        return aplusModeEnable;
    }

    /**
     * Reads the mode from the things device's feature list, not from the mAplusMode cache. The
     * first Mode found supplies its TV value, and the loop stops there.
     */
    private int getAplusMode() {
        // default TV mode value when the device reports no mode feature
        int aplusMode = 21703;
        List<ThingsFeature.Feature> features = mDevice.getThingsDevice().getFeatures();
        for (ThingsFeature.Feature feature : features) {
            if (feature instanceof ThingsFeature.Mode) {
                ThingsFeature.Mode mode = (ThingsFeature.Mode) feature;
                ThingsFeature.ModeValue value = mode.getValue();
                ThingsFeature.ModeValue.TV tvValue = value.getTvValue();
                aplusMode = tvValue.getValue();
                break;
            }
        }
        return aplusMode;
    }
}
