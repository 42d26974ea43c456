/*
 * Keeps the user's session data and reminder settings in one private SharedPreferences file
 * through static getters and setters, each keyed by a constant or literal. Getters return a
 * default when nothing is stored: "" for strings, false for flags, and "06:00 AM" or "10:00 PM"
 * for the two times. Every setter uses commit(), which writes synchronously before returning, so a
 * later read sees the value. APIHandler reads the login flag, user id, token and push key from
 * here to build its request headers. logOut and resetAllData each clear only part of what is
 * stored.
 */
package com.valbevan.all.about.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistentUser {
    /**
     * Changing this file name makes every getter return its default, since earlier values stay in
     * the old file.
     */
    private static final String PREFS_FILE_NAME = "com.valbevan.all.about.utils_new";
    /**
     * Changing any key string makes its earlier value unreadable, and the getter then returns its
     * default.
     */
    private static final String USERTOKEN = "user_token";
    private static final String MORNINGTIME = "morning";
    private static final String BEDTIME = "bed";
    private static final String PASSWORD = "password";
    private static final String PUSHKEY = "push_key";
    private static final String USERDetails = "user_details";
    private static final String USERID = "userid";
    private static final String USERNAME = "username";
    private static final String USEREMAIL= "useremail";

    public static String getMorningTime(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Returns "06:00 AM" until setMorningTime stores a value; the setter does not check the
        // format.
        String data = prefs.getString(MORNINGTIME, "06:00 AM");
        return data;
    }
    /**
     * Stores the argument as given under the morning key; the boolean from commit() is ignored.
     */
    public static void setMorningTime(Context ctx, String usertoken) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MORNINGTIME, usertoken);
        editor.commit();
    }

    public static String getBadtime(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Returns "10:00 PM" until setBadTime stores a value under the bed key.
        String data = prefs.getString(BEDTIME, "10:00 PM");
        return data;
    }
    public static void setBadTime(Context ctx, String usertoken) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(BEDTIME, usertoken);
        editor.commit();
    }


    /**
     * APIHandler sends this value as the User-Token header on POST while the login flag is set.
     */
    public static String getUserToken(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(USERTOKEN, "");
        return data;
    }
    public static void setUserToken(Context ctx, String usertoken) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERTOKEN, usertoken);
        editor.commit();
    }


    /**
     * Sent as the device-token header on every POST, whether or not the user is logged in.
     */
    public static String getPushkey(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(PUSHKEY, "");
        return data;
    }

    public static void setPushkey(Context ctx, String logindata) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PUSHKEY, logindata);
        editor.commit();
    }


    /**
     * resetAllData sets this to "", so afterwards it reads the same as never stored.
     */
    public static String getUserdetails(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(USERDetails, "");
        return data;
    }

    public static void setUserdetails(Context ctx, String id) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERDetails, id);
        editor.commit();
    }


    /**
     * logOut removes this entry, after which the getter returns "".
     */
    public static String getPassword(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(PASSWORD, "");
        return data;
    }

    public static void setPassword(Context ctx, String id) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PASSWORD, id);
        editor.commit();
    }


    /**
     * APIHandler sends this as the Id header while the login flag is set.
     */
    public static String getUserID(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(USERID, "");
        return data;
    }

    public static void setUserID(Context ctx, String id) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERID, id);
        editor.commit();
    }


    /**
     * Nothing in this class clears the email, so it outlives logOut and resetAllData.
     */
    public static String getUseremail(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(USEREMAIL, "");
        return data;
    }

    public static void setUseremail(Context ctx, String logindata) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USEREMAIL, logindata);
        editor.commit();
    }


    /**
     * resetAllData sets the name to "".
     */
    public static String getUserName(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(USERNAME, "");
        return data;
    }

    public static void setUserName(Context ctx, String logindata) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERNAME, logindata);
        editor.commit();
    }


    //region 2.login sharedpref
    public static void logOut(Context c) {
        // Writes false rather than removing the flag; isLogged reports false either way, because
        // its default is false.
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Clears the flag and the stored password; the token, email and push key stay stored.
        prefs.edit().putBoolean("LOGIN", false).remove(PASSWORD).commit();

    }

    /**
     * Only sets the flag; the user id and token must be stored separately for APIHandler to send
     * them.
     */
    public static void setLogin(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("LOGIN", true).commit();

    }

    public static boolean isLogged(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("LOGIN", false);
    }
    //endregion

    public static void setSlider(Context c) {
        // Only ever writes true, and no method in this class clears the flag, so it stays set
        // through logOut and resetAllData.
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("Slider", true).commit();

    }

    public static boolean isSlider(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("Slider", false);
    }

    public static void setSubscription(Context c,boolean isPush) {
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("Subscription", isPush).commit();

    }

    /**
     * Returns false until setSubscription has stored a value.
     */
    public static boolean isSubscription(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("Subscription", false);
    }

    public static void setMorning(Context c,boolean isPush) {
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // "Morning" is a different key from MORNINGTIME's "morning", because SharedPreferences
        // keys are case-sensitive, so this flag is independent of the stored time.
        prefs.edit().putBoolean("Morning", isPush).commit();

    }

    public static boolean isMorning(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("Morning", false);
    }

    public static void setBad(Context c,boolean isPush) {
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // The "bad" flag is separate from the "bed" key that holds the bedtime string.
        prefs.edit().putBoolean("bad", isPush).commit();

    }

    public static boolean isBad(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(
                PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("bad", false);
    }

    /**
     * Clears only the details, name and ID, the login flag and the password; the token, email,
     * push key and reminder settings remain.
     */
    public static void resetAllData(Context c) {
        setUserdetails(c,"");
        setUserName(c,"");
        setUserID(c,"");
        // Each step commits on its own, so an interruption partway leaves the earlier fields
        // already cleared.
        logOut(c);
    }
}
