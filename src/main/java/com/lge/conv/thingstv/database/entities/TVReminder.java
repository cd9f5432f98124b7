/*
 * Room entity for one row of tv_reminder: a scheduled TV program reminder tied to a device, with
 * program details, start and end times, channel details, the reminder kind, a delete-selection
 * flag and a request code. ReminderDao reads and updates these rows mostly by deviceId together
 * with program_id.
 */
package com.lge.conv.thingstv.database.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "tv_reminder")
public class TVReminder {
    /**
     * With autoGenerate, Room assigns a new id on insert when the field is 0.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "deviceId")
    public String deviceId;

    @ColumnInfo(name = "program_id")
    public String programId;

    @ColumnInfo(name = "program_name")
    public String programName;

    @ColumnInfo(name = "program_episode")
    public String programEpisode;

    @ColumnInfo(name = "program_subtitle")
    public String programSubtitle;

    @ColumnInfo(name = "start_time")
    public long startTime;

    @ColumnInfo(name = "end_time")
    public long endTime;

    @ColumnInfo(name = "channel_id")
    public String channelId;

    @ColumnInfo(name = "channel_no")
    public String channelNo;

    @ColumnInfo(name = "channel_name")
    public String channelName;

    @ColumnInfo(name = "channel_type")
    public String channelType;

    /**
     * Holds TVReminderType.getValue() values.
     */
    @ColumnInfo(name = "type")
    public int type; //0 채널변경, 1 알림

    // 체크 1, 언체크 0
    @ColumnInfo(name = "delete_check")
    public int deleteCheck;

    // notification key
    @ColumnInfo(name = "request_code")
    public int requestCode;

    /**
     * Takes every column except id, which stays 0 so Room generates one on insert; no argument is
     * checked, so null strings pass straight into the columns.
     */
    public TVReminder(String deviceId,
                      String programId, String programName,String programEpisode, String programSubtitle,
                      long startTime, long endTime,
                      String channelId, String channelNo, String channelName, String channelType,
                      int type, int deleteCheck, int requestCode) {
        super();

        this.deviceId = deviceId;

        this.programId = programId;
        this.programName = programName;
        this.programEpisode = programEpisode;
        this.programSubtitle = programSubtitle;

        this.startTime = startTime;
        this.endTime = endTime;

        this.channelId = channelId;
        this.channelNo = channelNo;
        this.channelName = channelName;
        this.channelType = channelType;

        this.type = type;
        this.deleteCheck = deleteCheck;
        this.requestCode = requestCode;
    }
}
