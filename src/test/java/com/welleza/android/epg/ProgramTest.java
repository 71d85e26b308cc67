/*
 * Checks that Program splits its yyyyMMddHHmm start into date and hour and gives its length: 09:30
 * to 11:00 is "1h 30m".
 */
package com.welleza.android.epg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProgramTest
{
    @Test
    public void startGivesDateHourAndDuration()
    {
        final Program program = new Program("A", "202612180930", "202612181100", "Title", "");

        assertEquals("2026-12-18", program.date());
        assertEquals("09:30", program.hour());
        assertEquals("1h 30m", program.duration());
    }
}
