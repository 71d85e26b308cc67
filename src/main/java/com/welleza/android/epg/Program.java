/*
 * Represents one guide row: either a channel header or a program with start and end times parsed
 * from yyyyMMddHHmm strings. The constructor precomputes the date and hour display strings. end is
 * usually set afterwards through end(long), and duration formats the gap between the two times.
 */
package com.welleza.android.epg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Program
{
    public final static int TYPE_PROGRAM = 1;
    public final static int TYPE_CHANNEL = 0;

    private final static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
    private final static SimpleDateFormat DURATION = new SimpleDateFormat("H'h' mm'm'", Locale.US);
    private final static Date DATE = new Date();

    static
    {
        // Durations are formatted as offsets from the epoch
        DURATION.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public int type;
    public final String channel;
    public final String title;
    public final String description;
    public String state;

    private long start, end;
    private String date, hour;

    /**
     * Header rows carry only a channel name. This constructor overwrites type after the full
     * constructor has set it to program.
     */
    public Program(String channel)
    {
        this(channel, "", "", "", "");
        type = TYPE_CHANNEL;
    }

    public Program(String channel, String start, String end, String title, String description)
    {
        type = TYPE_PROGRAM;
        state = "next";
        this.channel = channel;
        this.title = title;
        this.description = description;
        this.start = start.isEmpty() ? 0 : getTime(start);
        // The display parts come straight from the raw string: characters 0–7 become yyyy-MM-dd
        // and characters 8–11 become HH:mm. For example, a start ending in 1930 gives the hour
        // "19:30".
        date = start.isEmpty() ? "" : start.substring(0, 4) + "-" + start.substring(4, 6) + "-" + start.substring(6, 8);
        hour = start.isEmpty() ? "" : start.substring(8, 10) + ":" + start.substring(10, 12);
        this.end = end.isEmpty() ? 0 : getTime(end);
    }

    public String duration()
    {
        // The difference is formatted as a UTC time after the epoch, e.g. 5,400,000 ms (90
        // minutes) prints "1h 30m".
        DATE.setTime(end - start);
        return DURATION.format(DATE);
    }

    /**
     * Parses in the device's default time zone and returns 0 when the text cannot be parsed.
     */
    private long getTime(String date)
    {
        long time = 0;

        try
        {
            final Date parsed = FORMAT.parse(date);

            if (parsed != null)
            {
                time = parsed.getTime();
            }
        }
        catch (ParseException ignore)
        {
        }

        return time;
    }

    public String date()
    {
        return date;
    }

    public long end()
    {
        return end;
    }

    public void end(long end)
    {
        this.end = end;
    }

    public String hour()
    {
        return hour;
    }

    public long start()
    {
        return start;
    }
}
