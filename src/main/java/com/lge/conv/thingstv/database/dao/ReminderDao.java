/*
 * Room data-access object for the tv_reminder table, inheriting insert, update and delete from
 * TVBaseDao and adding queries that count, read, update and delete reminders by device id, program
 * id or row id. Most filters pair deviceId with program_id, so a reminder is addressed by the
 * device it belongs to and the program it tracks. The LiveData variants return observable results
 * that Room refreshes when the table changes, while the plain methods run once on the calling
 * thread.
 */
package com.lge.conv.thingstv.database.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.lge.conv.thingstv.database.entities.TVReminder;

import java.util.List;

@Dao
public abstract class ReminderDao implements TVBaseDao<TVReminder>{
    @Query("Select COUNT(*) FROM tv_reminder where deviceId == :deviceId")
    public abstract Integer counts(String deviceId);
    @Query("SELECT COUNT(*) FROM tv_reminder")
    public abstract Integer count();

    @Query("SELECT * FROM tv_reminder")
    public abstract List<TVReminder> getAll();

    @Query("SELECT * FROM tv_reminder where deviceId == :deviceId")
    public abstract List<TVReminder> getReminderListByDeviceId(String deviceId);

    /**
     * Returns a single row, and Room gives null when no reminder matches.
     */
    @Query("SELECT * FROM tv_reminder where deviceId == :deviceId AND program_id == :programId")
    public abstract TVReminder getTVReminderByDeviceId(String deviceId, String programId);

    /**
     * Matches program_id across every device, so when several devices hold the same program only
     * one of their rows comes back.
     */
    @Query("SELECT * FROM tv_reminder where program_id == :programId")
    public abstract TVReminder getTVReminderByProgramId(String programId);

    @Query("SELECT * FROM tv_reminder where id == :id")
    public abstract TVReminder getTVReminderById(long id);
    @Query("UPDATE tv_reminder SET request_code = :value where deviceId == :deviceId AND program_id == :programId")
    public abstract void setRequestCode(String deviceId, String programId, int value);

    @Query("SELECT * FROM tv_reminder where deviceId == :deviceId")
    public abstract LiveData<List<TVReminder>> getReminderListLivdData(String deviceId);


    @Query("SELECT * FROM tv_reminder where id == :id")
    public abstract LiveData<TVReminder> getTVReminderLiveDataById(long id);

    @Query("DELETE FROM tv_reminder")
    public abstract void deleteAll();

    @Query("DELETE FROM tv_reminder where deviceId == :deviceId")
    public abstract void deleteAllByDeviceId(String deviceId);

    /**
     * Moves matching reminders to another device by rewriting deviceId from the deviceId argument
     * to value.
     */
    @Query("UPDATE tv_reminder SET deviceId = :value where deviceId == :deviceId AND program_id == :programId")
    public abstract void setDeviceId(String deviceId, String programId, String value);

    @Query("UPDATE tv_reminder SET delete_check = :value where deviceId == :deviceId AND program_id == :programId")
    public abstract void setChecked(String deviceId, String programId, int value);

    @Query("UPDATE tv_reminder SET delete_check = :value where deviceId == :deviceId")
    public abstract void setCheckedAll(String deviceId, int value);
}
