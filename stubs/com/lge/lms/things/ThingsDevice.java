// Stand-in for the TV SDK (com.lge.lms.*), which no registry serves: what the SDK knows of one TV,
// as SimulatedTvs reads it from a simulated TV when asked.
package com.lge.lms.things;

import android.os.Bundle;

import java.util.List;

public class ThingsDevice {
    /** 0 disconnected, 1 connected, 2 connecting, 3 error. */
    int mConnectionState;
    /** 2: registration failed. */
    int mDetailState;
    int mServiceType;
    String mDeviceId, mServiceId, mModelCode, mModelName, mName, mNickName, mCountry;
    boolean mOnline, mRegistered, mSupportRegister;
    List<ThingsFeature.Feature> mFeatures;
    final Bundle mData = new Bundle();

    public int getConnectionState() { return mConnectionState; }
    public int getDetailState() { return mDetailState; }
    /** 17: TV. */
    public int getDeviceType() { return 17; }
    /** 3: TV over the network, 6: the same TV over Bluetooth. */
    public int getServiceType() { return mServiceType; }
    public String getDeviceId() { return mDeviceId; }
    public String getServiceId() { return mServiceId; }
    public String getModelCode() { return mModelCode; }
    public String getModelName() { return mModelName; }
    public String getName() { return mName; }
    public String getNickName() { return mNickName; }
    String getNickNameOrName() { return mNickName.isEmpty() ? mName : mNickName; }
    public String getCountry() { return mCountry; }
    public boolean isOnline() { return mOnline; }
    public boolean isRegistered() { return mRegistered; }
    public boolean isSupportRegister() { return mSupportRegister; }
    public List<ThingsFeature.Feature> getFeatures() { return mFeatures; }
    public List<ThingsFeature.Feature> getSupportedFeatures() { return mFeatures; }
    /** web_os_version (float) and channel_mode (int). */
    public Bundle getData() { return mData; }

    @Override
    public String toString() {
        return "ThingsDevice[" + mDeviceId + ", " + mName + ", registered: " + mRegistered + "]";
    }
}
