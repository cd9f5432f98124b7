package com.lge.conv.thingstv.smarttv;

import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.things.Things;

/**
 * The com.lge.conv.thingstv.smarttv.ThingsResultCallback class that convey information on  existence or absence of errors.
 */
public abstract class ThingsResultCallback implements Things.ThingsApi.IResultCallback {
    /**
     * convey information on  existence or absence of errors.
     * @param success success or failure, and to convey information on  existence or absence of errors.
     * @param error it is a reason for failure.
     */
    public void onResult(boolean success, int error) {
        // Raw error codes are translated before subclasses see them. The success flag is passed
        // through unchanged, and subclasses implement onThingsResult, not onResult.
        int err = Utility.convertControlReason(error);
        onThingsResult(success, err);
    }

    /**
     * it is a abstract method which delivered to user.
     * @param success success or failure, and to convey information on  existence or absence of errors.
     * @param error it is a reason for failure.
     */
    public abstract void onThingsResult(boolean success, int error);
}
