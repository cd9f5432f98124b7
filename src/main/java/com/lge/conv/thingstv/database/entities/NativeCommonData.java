/*
 * Gson-mapped holder of three boolean flags about reminder notifications and controller
 * enablement, read and written through plain getters and setters.
 */
package com.lge.conv.thingstv.database.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NativeCommonData {
    @SerializedName("support_reminder_noti")
    @Expose
    private boolean supportReminderNoti;
    @SerializedName("reminder_noti")
    @Expose
    private boolean reminderNoti;

    @SerializedName("controller_enable")
    @Expose
    private boolean controllerEnable;

    public boolean isSupportReminderNoti() {
        return supportReminderNoti;
    }

    public void setSupportReminderNoti(boolean supportReminderNoti) {
        this.supportReminderNoti = supportReminderNoti;
    }

    public boolean isReminderNoti() {
        return reminderNoti;
    }

    public void setReminderNoti(boolean reminderNoti) {
        this.reminderNoti = reminderNoti;
    }

    public boolean isControllerEnable() {
        return controllerEnable;
    }

    public void setControllerEnable(boolean controllerEnable) {
        this.controllerEnable = controllerEnable;
    }
}
