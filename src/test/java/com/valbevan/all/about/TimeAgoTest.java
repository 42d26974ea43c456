/*
 * Feeds getTimeAgo instants a known span before the current clock, given as epoch milliseconds,
 * epoch seconds and UTC text, and checks the label it picks.
 */
package com.valbevan.all.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valbevan.all.about.utils.APIHandler;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The rules behind every comment's time: APIHandler.getTimeAgo's buckets and its bad input. */
public class TimeAgoTest {

    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE;

    /**
     * Turns a span into the epoch-millisecond instant that far before now.
     */
    private static String ago(long millis) {
        return APIHandler.getTimeAgo(System.currentTimeMillis() - millis);
    }

    @Test
    public void bucketsFromJustNowToDays() {
        assertEquals("just now", ago(30 * 1000L));
        assertEquals("a minute ago", ago(90 * 1000L));
        assertEquals("10m", ago(10 * MINUTE + 30 * 1000L));
        assertEquals("an hour ago", ago(60 * MINUTE));
        // 100 minutes is about 1.67 hours and shows as 1h, so the fraction of an hour is dropped.
        assertEquals("1h", ago(100 * MINUTE));
        assertEquals("5h", ago(5 * HOUR + 30 * MINUTE));
        assertEquals("yesterday", ago(30 * HOUR));
        assertEquals("2d", ago(50 * HOUR));
        // Seconds are taken as such; a "yyyy-MM-dd HH:mm:ss" text is read as UTC.
        assertEquals("3m", APIHandler.getTimeAgo((System.currentTimeMillis() - 3 * MINUTE - 30 * 1000L) / 1000));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 80 hours is about 3.3 days, shown as 3d.
        assertEquals("3d", APIHandler.getTimeAgo(utc.format(new Date(System.currentTimeMillis() - 80 * HOUR))));
    }

    @Test
    public void futureNonPositiveAndUnreadableTimes() {
        assertNull(APIHandler.getTimeAgo(System.currentTimeMillis() + HOUR));
        assertNull(APIHandler.getTimeAgo(0L));
        assertNull(APIHandler.getTimeAgo(-5L));
        // Unreadable text gives an empty string, while the unusable numbers above give null.
        assertEquals("", APIHandler.getTimeAgo("yesterday at noon"));
    }
}
