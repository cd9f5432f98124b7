// Stand-in for the TV SDK (com.lge.lms.*), which no registry serves: the SDK's service here is the
// in-process simulation in com.lge.lms.things.SimulatedTvs, which is always there.
package com.lge.lms.common;

import android.content.Context;

public class ApiAvailability {
    public static final int SUCCESS = 7;
    private static final ApiAvailability INSTANCE = new ApiAvailability();

    public static ApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isServicesAvailable(Context context) {
        return SUCCESS;
    }

    public String getErrorString(int status) {
        return status == SUCCESS ? "SUCCESS" : "SERVICE_MISSING (" + status + ")";
    }
}
