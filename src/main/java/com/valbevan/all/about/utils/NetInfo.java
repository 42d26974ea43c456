/*
 * Reports whether the system ConnectivityManager has an active network that is connected or
 * connecting.
 */
package com.valbevan.all.about.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetInfo {
    /**
     * Check if there is any connectivity
     * @param ctx
     * @return is Connected
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network at all, so the method returns false.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnectedOrConnecting();
        }
        return false;
    }

}
