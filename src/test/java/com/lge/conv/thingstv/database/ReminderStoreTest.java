/*
 * Stores one reminder through the Room DAO and checks that a lookup by device id finds it for its
 * own device and returns nothing for another.
 */
package com.lge.conv.thingstv.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.entities.TVReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ReminderStoreTest {

    @Test
    public void reminderIsFoundByItsDeviceOnly() throws Exception {
        ReminderDao dao = TVDatabase.getInstance(com.lge.conv.thingstv.TestHost.start()).reminderDao();
        // Room refuses queries on the main thread, as the app never makes them there.
        List<List<TVReminder>> found = Executors.newSingleThreadExecutor().submit(() -> {
            // Insert and both reads run in one task on a background thread; get waits for it and
            // rethrows a failure as ExecutionException.
            dao.insert(new TVReminder("tv-1", "p-1", "News", "0", "", 1000L, 2000L,
                    "c-1", "7", "Seven", "DTV", 1, 0, 0));
            return java.util.Arrays.asList(dao.getReminderListByDeviceId("tv-1"),
                    dao.getReminderListByDeviceId("tv-2"));
        }).get();

        assertEquals(1, found.get(0).size());
        assertEquals("News", found.get(0).get(0).programName);
        // An unknown device gives an empty list, not null.
        assertTrue(found.get(1).isEmpty());
    }
}
