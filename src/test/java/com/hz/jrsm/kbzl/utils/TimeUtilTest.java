/*
 * Checks TimeUtil.getShowTime against a clock fixed at noon of one day. Each case pairs a stored
 * timestamp with the exact label expected. The cases run through seconds ago, minutes ago, earlier
 * that day, the day before, days ago, the same year and an earlier year. They also cover a time
 * later that same day and input that is empty, null, date-only or free text, which must give empty
 * text.
 */
package com.hz.jrsm.kbzl.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.hz.jrsm.kbzl.utils") // TimeUtil then reads Robolectric's clock
public class TimeUtilTest {
    @Test
    public void eachBranchGivesItsText() throws Exception {
        // Now is 12:00:00 in the default time zone. So 11:45:00 lies exactly 15 minutes back and
        // still shows in minutes, while 11:44:59 already shows a clock time.
        SystemClock.setCurrentTimeMillis(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-06-15 12:00:00").getTime());
        Context c = RuntimeEnvironment.getApplication();
        String[][] cases = {
                {"2024-06-15 11:59:55", "Located 5 s ago"},
                {"2024-06-15 11:57:55", "Located 2 min ago"},
                {"2024-06-15 11:45:00", "Located 15 min ago"},
                {"2024-06-15 11:44:59", "Located 11:44"},
                {"2024-06-14 23:00:00", "Located yesterday 23:00"},
                {"2024-06-13 08:30:00", "Located 2 days ago 08:30"},
                {"2024-06-01 08:30:00", "Located 06-01 08:30"},
                {"2023-12-31 23:00:00", "Located 2023-12-31 23:00"},
                {"2024-06-15 13:22:24", "Located 13:22:24"},
                {"", ""}, {null, ""}, {"2024-06-15", ""}, {"yesterday at 10:00", ""}};
        for (String[] t : cases) {
            // The input t[0] doubles as the failure message, so a failing case names its
            // timestamp.
            assertEquals(t[0], t[1], TimeUtil.getShowTime(c, t[0]));
        }
    }
}
