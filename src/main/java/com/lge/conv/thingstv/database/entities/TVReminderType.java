/*
 * Reminder kinds with the int stored in TVReminder.type: AUTO_CHANGE is 0, NOTI_ONLY is 1.
 */
package com.lge.conv.thingstv.database.entities;

public enum TVReminderType {
    AUTO_CHANGE(0),
    NOTI_ONLY(1);

    private final int type;

    TVReminderType(int type){
        this.type = type;
    }

    public int getValue(){
        return type;
    }
}
