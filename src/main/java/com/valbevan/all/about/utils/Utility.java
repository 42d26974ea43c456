/*
 * Provides two helpers: the distance in miles between two coordinates, and an "N units ago" string
 * built from an epoch-millisecond time.
 */
package com.valbevan.all.about.utils;

import android.location.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utility {

    /**
     * distanceTo returns metres, and dividing by 1609.34 converts them to miles, so 1609.34 m
     * gives 1.0.
     */
    public static float GetDistanceFromLocation(double latitude,
                                                double longitude, double currentlatitude, double currentlongatude) {
        Location location1 = new Location("PointA");
        location1.setLatitude(latitude);
        location1.setLongitude(longitude);

        Location location2 = new Location("PointB");
        location2.setLatitude(currentlatitude);
        location2.setLongitude(currentlongatude);
        return location1.distanceTo(location2)/ 1609.34f;
    }
    /**
     * Uses fixed units of a 30-day month and a 360-day year. For example, a difference of
     * 90,000,000 ms is 90,000 s, which is at least dayTime (86,400) and gives "1 day ago".
     */
    public static String getNewsFeeTimeAgo(long milisecond){
        String inputString = "";

        int month = 0,hourTime = 60*60,dayTime = 24*60*60,
                weekTime = 7*24*60*60,
                monthTime = 30*24*60*60,
                yearTime = 12*30*24*60*60;

        Calendar c = Calendar.getInstance();
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        c.setTimeZone(utcZone);
        Date today = c.getTime();
        // The UTC zone on the Calendar does not change the epoch value returned here, so mainday
        // is simply now minus the input.
        long lDateTime = today.getTime();
        long mainday = lDateTime - milisecond;
        // Differences of 1000 ms or less, including future times, return the fixed "5 Seconds
        // ago"; 1001 ms gives "1 secound ago".
        if(mainday > 1000)
        {
            // The int cast holds differences up to about 68 years (2^31 seconds).
            int sec = (int)(mainday/1000);
            if(sec < 60)
            {
                if(sec > 1)
                    inputString = Integer.toString(sec) + " Seconds ago";
                else
                    inputString = Integer.toString(sec) + " secound ago";
            }
            else if(sec >=60  && sec < hourTime)
            {
                int min = (sec/60);
                if(min > 1)
                    inputString = Integer.toString(min) + " minutes ago";
                else
                    inputString = Integer.toString(min) + " minute ago";
            }
            else if(sec >= hourTime && sec <dayTime)
            {
                int hour=(sec/hourTime);
                if(hour > 1)
                    inputString = Integer.toString(hour) + " hours ago";
                else
                    inputString = Integer.toString(hour) + " hour ago";
            }
            else if(sec>=dayTime && sec < weekTime)
            {
                int day=(sec/dayTime);
                if(day > 1)
                    inputString = Integer.toString(day) + " days ago";
                else
                    inputString = Integer.toString(day) + " day ago";
            }
            else if(sec >= weekTime && sec < monthTime)
            {
                int week = (sec/weekTime);
                if(week > 1)
                    inputString = Integer.toString(week) + " weeks ago";
                else
                    inputString = Integer.toString(week) + " week ago";
            }
            else if(sec>=monthTime && sec < yearTime)
            {
                month=(sec/monthTime);
                if(month > 1)
                    inputString = Integer.toString(month) + " months ago";
                else
                    inputString = Integer.toString(month) + " month ago";
            }
            else if(sec >= yearTime)
            {
                // yearTime is 31,104,000 s, so 400 days gives "1 year ago".
                int year=(sec/yearTime);
                if(year > 1)
                    inputString = Integer.toString(year) + " years ago";
                else
                    inputString = Integer.toString(year) + " year ago";
            }
        }
        else{
            inputString = "5 Seconds ago";
        }

        return inputString;

    }
}
