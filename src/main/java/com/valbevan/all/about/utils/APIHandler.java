/*
 * Runs HTTP POST and GET requests on AsyncTask worker threads and hands each result to a
 * RequestComplete callback, and also turns timestamps into short "time ago" strings. Instance
 * returns one shared handler and replaces the static context on every call. PostTask reads that
 * context to add device, key and login headers from PersistentUser, so Instance must run before
 * POST. Both task types write to the same urlConnection field. The callback is invoked from
 * doInBackground, so it runs on the worker thread, not the UI thread.
 */
package com.valbevan.all.about.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class APIHandler {

    /**
     * Created lazily by Instance and reused for every later call.
     */
    private static APIHandler mInstance = null;
    /**
     * Shared by every PostTask and GetTask of this handler; each task assigns it before use and
     * disconnects it in its finally block.
     */
    HttpURLConnection urlConnection=null;
    /**
     * Replaced by each call to Instance; PostTask reads it to look up the push key, login flag,
     * user id and token.
     */
    public static Context mContext;

    /**
     * Only the first call creates the handler, but every call overwrites mContext with the given
     * context.
     */
    public static APIHandler Instance(Context context) {
        if (mInstance == null) {
            mInstance = new APIHandler();
        }
        mContext = context;
        return mInstance;
    }


    //region POST API
    public interface RequestComplete {
        /**
         * Receives the HTTP status and the body, which is read only on success; an IOException
         * arrives as 403 with the exception message, which may be null.
         */
        public void onRequestComplete(int responseCode, String responseBody);
    }


    /**
     * The parameters are form-encoded on the caller's thread; the task then gets the URL and that
     * body as its two arguments.
     */
    public void POST(String query, HashMap<String, String> params,
                     RequestComplete callback) {

        PostTask task = new PostTask(callback);

        task.execute(query, postDataString(params));
    }

    /**
     * Builds the form body, for example {a="x y", b="1"} gives "a=x+y&b=1" in HashMap iteration
     * order. An empty map gives "". An exception, such as a null map or value, stops the loop and
     * returns what was built so far.
     */
    private String postDataString(HashMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The flag puts "&" only between pairs, never before the first.
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {

        }

        return result.toString();
    }

    /**
     * Returns the UTF-8 bytes of postDataString's result, or an empty array if the conversion
     * throws.
     */
    private byte[] postDataByte(HashMap<String, String> params) {

        byte[] output = "".getBytes();

        try {
            output = postDataString(params).getBytes("UTF-8");
        } catch (Exception e) {

        }

        return output;
    }

    class PostTask extends AsyncTask<String, Void, Void> {

        final RequestComplete mCallback;

        PostTask(RequestComplete callback) {
            mCallback = callback;
        }


        /**
         * params[0] is the URL and the optional params[1] is the already encoded body.
         */
        protected Void doInBackground(String... params) {

            try {

                URL apiURL = new URL(params[0]);

                urlConnection = (HttpURLConnection) apiURL.openConnection();
                // Waits at most 10000 ms to open the connection.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("device-type","Android");
                urlConnection.setRequestProperty("device-token",
                        "" + PersistentUser.getPushkey(mContext));
                urlConnection.setRequestProperty("X-Api-Key",BaseUrl.authKey);

                // The Id and User-Token headers are added only while the login flag is set; unset
                // values are sent as "".
                if (PersistentUser.isLogged(mContext)) {
                    String user_id = PersistentUser.getUserID(mContext);
                    String token = PersistentUser.getUserToken(mContext);
                    urlConnection.setRequestProperty("Id", user_id);
                    urlConnection.setRequestProperty("User-Token", token);
                }

                // All headers must be set before connect, because they cannot be changed once the
                // connection is open.
                urlConnection.connect();

                // The body is written only when a second argument exists, which POST always
                // supplies.
                if (params.length > 1) {
                    OutputStream outStream = urlConnection.getOutputStream();
                    outStream.write(params[1].getBytes("UTF-8"));
                    outStream.flush();
                    outStream.close();
                }

                int responseCode = urlConnection.getResponseCode();
                String responseBody = "";

                // Only a 200 response has its body read; any other status reaches the callback
                // with "".
                if (responseCode == 200) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

                    String line;

                    while ((line = br.readLine()) != null) {
                        // readLine drops line breaks, so "a\nb" arrives as "ab".
                        responseBody += line;
                    }

                }

                mCallback.onRequestComplete(responseCode, responseBody);

            } catch (IOException e) {
                // MalformedURLException and timeouts are IOExceptions too, so they are also
                // reported as 403.
                mCallback.onRequestComplete(403, e.getMessage());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }
    }

    //endregion


    //region GET API
    public void GET(String query, RequestComplete callback) {
        // Unlike POST, GET sends no device, key or login headers.
        GetTask task = new GetTask(callback);
        task.execute(query);
    }

    class GetTask extends AsyncTask<String, Void, Void> {

        final RequestComplete mCallback;

        GetTask(RequestComplete callback) {
            mCallback = callback;

        }


        protected Void doInBackground(String... params) {

            try {
                URL apiURL = new URL(params[0]);

                urlConnection = (HttpURLConnection) apiURL.openConnection();

                urlConnection.setConnectTimeout(10000);
                urlConnection.setRequestMethod("GET");

                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();

                String responseBody = "";

                // Bodies are read for 200 and 307; other statuses report "".
                if (responseCode == 200 || responseCode == 307) {

                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

                    String line;

                    while ((line = br.readLine()) != null) {
                        responseBody += line;
                    }

                }

                mCallback.onRequestComplete(responseCode, responseBody);

            } catch (IOException e) {
                mCallback.onRequestComplete(403, e.getMessage());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }


            }
            return null;
        }
    }

    //endregion

    //region Time Ago

    private static final int SECOND_MILLIS = 1000;
    /**
     * DAY_MILLIS is 86,400,000, which still fits in an int.
     */
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as UTC. A parse failure returns "", and a future time returns
     * null from the long overload.
     */
    public static String getTimeAgo(String time) {

        String insert_date = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat df = new SimpleDateFormat(insert_date);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        String s = "";
        try {
            Date date = df.parse(time);
            s = getTimeAgo(date.getTime());

        } catch (Exception ed) {

        }
        return s;

    }

    public static String getTimeAgo(long time) {

        // Values below 10^12 are taken as seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();

        String s = null;

		// A future time or a non-positive value leaves s as null.
		if (time <= now && time > 0) {

            long diff = now - time;

            // Integer division truncates: 119 s gives "a minute ago", 45 min gives "45m", 75 min
            // gives "an hour ago", 5 h gives "5h", 30 h gives "yesterday" and 72 h gives "3d".
            s = diff < MINUTE_MILLIS ? "just now" : diff < 2 * MINUTE_MILLIS ? "a minute ago" :
                            diff < 50 * MINUTE_MILLIS ? diff / MINUTE_MILLIS + "m":
                            diff < 90 * MINUTE_MILLIS ? "an hour ago" :
                                    diff < 24 * HOUR_MILLIS ? diff / HOUR_MILLIS + "h"		      :
                                            diff < 48 * HOUR_MILLIS ? "yesterday" :
                                                    diff/DAY_MILLIS + "d" ;
			}

		return s;

	}

    //endregion
}
