/*
 * Holds one device's identity, registration, connection and feature data, all set once in the
 * constructor and read through getters; only the ThingsDevice reference can be set later. The two
 * feature lists are copied into final lists the object owns, but the getters return those same
 * lists, so a caller that modifies them changes this device's state.
 */
package com.lge.conv.thingstv.smarttv;

import android.text.TextUtils;

import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.things.ThingsDevice;

import java.util.ArrayList;
import java.util.List;

public class Device {

    private ThingsDevice mThingsDevice;
    private int mConnectionState;
    private int mDetailState;
    private String mDeviceId;
    private int mDeviceType;
    private final List<DeviceFeature.Feature> mFeatures = new ArrayList<DeviceFeature.Feature>();
    private boolean mIsOnline;
    private boolean mIsRegistered;
    private boolean mIsSupportRegister;
    private String mModelCode;
    private String mModelName;
    private String mName;
    private String mNickName;
    private String mServiceId;
    private int mServiceType;
    private final List<DeviceFeature.Feature> mSupportedFeatures = new ArrayList<DeviceFeature.Feature>();

    /**
     * Both feature lists must be non-null, since addAll throws NullPointerException otherwise.
     * Their entries are copied into this object's lists, so later changes to the caller's lists do
     * not show here, though the Feature objects themselves are shared.
     */
    public Device(int connectionState, int detailState, String deviceId, int deviceType, List<DeviceFeature.Feature> features, boolean isOnline, boolean isRegistered, boolean isSupportRegister, String modelCode, String modelName, String name, String nickName, String serviceId, int serviceType, List<DeviceFeature.Feature> supportedFeatures) {
        mConnectionState = connectionState;
        mDetailState = detailState;
        mDeviceId = deviceId;
        mDeviceType = deviceType;
        mFeatures.addAll(features);
        mIsOnline = isOnline;
        mIsRegistered = isRegistered;
        mIsSupportRegister = isSupportRegister;
        mModelCode = modelCode;
        mModelName = modelName;
        mName = name;
        mNickName = nickName;
        mServiceId = serviceId;
        mServiceType = serviceType;
        mSupportedFeatures.addAll(supportedFeatures);
    }
    
    /**
     * The ThingsDevice is the only field that can change after construction; it is null until this
     * is called.
     */
    public void setThingsDevice(ThingsDevice thingsDevice) {
        mThingsDevice = thingsDevice;
    }
    
    public ThingsDevice getThingsDevice() {
        return mThingsDevice;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    public int getServiceType() {
        return mServiceType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getModelName() {
        return mModelName;
    }

    public int getDeviceType() {
        return mDeviceType;
    }
    
    public String getServiceId() {
        return mServiceId;
    }

    public String getModelCode() {
        return mModelCode;
    }

    public String getName() {
        return mName;
    }

    public String getNickName() {
        return mNickName;
    }

    /**
     * Falls back to the name when the nickname is null or empty. For example, nickname "" and name
     * "TV" gives "TV"; the result is null when both are null.
     */
    public String getNickNameOrName() {
        String nickname = getNickName();
        if (TextUtils.isEmpty(nickname)) {
            nickname = getName();
        }
        return nickname;
    }

    public boolean isSupportRegister() {
        return mIsSupportRegister;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public int getDetailState() {
        return mDetailState;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<DeviceFeature.Feature> getSupportedFeatures() {
        return mSupportedFeatures;
    }

    public List<DeviceFeature.Feature> getFeatures() {
        return mFeatures;
    }
    
    /**
     * Converts the device and service types to text through Utility and prints both feature lists
     * through their own toString, so the output grows with the number of features.
     */
    @Override
    public String toString() {
        return new StringBuilder("ThingsDevice[DeviceId: ").append(mDeviceId).append(", DeviceType: ").append(Utility.convertDeviceTypeToString(mDeviceType))
                .append(", ServiceType: ").append(Utility.convertServiceTypeToString(mServiceType)).append(", ServiceId: ").append(mServiceId)
                .append(", ModelName: ").append(mModelName).append(", ModelCode: ").append(mModelCode)
                .append(", Name: ").append(mName).append(", NickName: ").append(mNickName)
                .append(", IsRegistered: ").append(mIsRegistered).append(", IsSupportRegister: ").append(mIsSupportRegister).append(", IsOnline: ").append(mIsOnline)
                .append(", ConnectionState: ").append(mConnectionState).append(", DetailState: ").append(mDetailState)
                .append(", Features: ").append(mFeatures).append(", SupportedFeatures: ").append(mSupportedFeatures).append("]")
                .toString();
    }
}
