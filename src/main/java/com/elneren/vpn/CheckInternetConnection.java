/*
 * Reports whether the device has a connected network right now, from the ConnectivityManager's
 * active network info.
 */
package com.elneren.vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

    /**
     * @return true when the device has a connected network
     */
    public static boolean netCheck(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the info is null, and that counts as offline rather than
        // failing.
        return info != null && info.isConnected();
    }
}
