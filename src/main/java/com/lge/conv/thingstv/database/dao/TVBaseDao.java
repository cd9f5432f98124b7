package com.lge.conv.thingstv.database.dao;

import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Defines the methods used for information access from database.
 *
 * @param <T> any entity.
 */
public interface TVBaseDao<T>{
    /**
     * Insert an object in the database.
     *
     * @param obj the object to be inserted.
     * @return the SQLite row id
     */
    @Insert
    long insert(T obj);

    /**
     * Insert multiple object in the database.
     *
     * @param objects the objects to be inserted.
     * @return the SQLite row ids
     */
    @Insert
    long[] insert(T... objects);

    /**
     * Insert multiple object in the database.
     *
     * @param objects List of the objects to be inserted.
     * @return the SQLite row ids
     */
    @Insert
    long[] insert(List<T> objects);

    /**
     * Insert an object in the database as IGNORE_CONFLICT.
     *
     * @param obj the object to be inserted.
     * @return the SQLite row id
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertOrIgnore(T obj);

    /**
     * Insert multiple object in the database as IGNORE_CONFLICT.
     *
     * @param objects the objects to be inserted.
     * @return the SQLite row ids
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insertOrIgnore(T... objects);

    /**
     * Insert multiple object in the database as IGNORE_CONFLICT.
     *
     * @param objects List of the objects to be inserted.
     * @return the SQLite row ids
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insertOrIgnore(List<T> objects);

    /**
     * Insert an object in the database as REPLACE_CONFLICT.
     *
     * @param obj the object to be inserted.
     * @return the SQLite row id
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(T obj);

    /**
     * Insert multiple object in the database as REPLACE_CONFLICT.
     *
     * @param objects the objects to be inserted.
     * @return the SQLite row ids
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertOrReplace(T... objects);

    /**
     * Insert multiple object in the database as REPLACE_CONFLICT.
     *
     * @param objects List of the objects to be inserted.
     * @return the SQLite row ids
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertOrReplace(List<T> objects);

    /**
     * Rows are matched by primary key. Returns how many were removed, which is zero when none
     * exist.
     */
    @Delete
    int delete(T obj);
    /**
     * Each object is matched separately, and the count covers all removed rows.
     */
    @Delete
    int delete(T... objects);
    /**
     * With an empty list nothing is deleted and the result is 0.
     */
    @Delete
    int delete(List<T> objects);


    /**
     * Rows are matched by primary key, so a TVReminder must carry the id it was stored with. A new
     * object with id 0 changes nothing.
     */
    @Update
    void update(T obj);
    @Update
    void update(T... objects);
    /**
     * An empty list updates nothing. No count is returned, so unmatched objects go unnoticed.
     */
    @Update
    void update(List<T> objects);
}
