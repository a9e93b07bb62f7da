package com.fenvevel.sktechums.timetable;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeTableDatabaseTest {

    @Test
    public void pinnedCourseIsStoredOnceByCode() {
        TimeTableDatabase db = new TimeTableDatabase(RuntimeEnvironment.getApplication()).open();
        db.createPinnedSub(1);
        assertEquals(1, db.insertPinnedsub("CSE101", "Programming", "note", "path"));
        assertEquals(0, db.insertPinnedsub("CSE101", "Programming", "note", "path"));
        db.close();
    }
}
