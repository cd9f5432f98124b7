// Stand-in for the TV SDK (com.lge.lms.*), which no registry serves: the SDK's notification flags
// (bit 2: tell the user of TVs found nearby), kept by SimulatedTvs.
package com.lge.lms.things;

import com.lge.lms.common.api.ApiClient;

public class ThingsStatus {
    private final int mNotificationFlag;

    ThingsStatus(int notificationFlag) {
        mNotificationFlag = notificationFlag;
    }

    public int getNotificationFlag() {
        return mNotificationFlag;
    }

    public int addNotificationFlag(int flag) {
        return mNotificationFlag | flag;
    }

    public void setNotificationFlag(ApiClient apiClient, int flag) {
        SimulatedTvs.get().notificationFlag = flag;
    }

    @Override
    public String toString() {
        return "ThingsStatus[notificationFlag: " + mNotificationFlag + "]";
    }
}
