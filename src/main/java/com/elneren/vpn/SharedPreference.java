/*
 * Wraps the private "vpn_preference" store, so every instance reads and writes the same two
 * values: the connection id and the session's expiry time.
 */
package com.elneren.vpn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * the app's saved connection: the server id that the API gave and when the session expires
 */
public class SharedPreference {

    private static final String SERVER_ID = "server_id";
    private static final String SERVER_EXPIRY_TIME = "server_expiry_time";
    private final SharedPreferences preferences;

    public SharedPreference(Context context) {
        preferences = context.getSharedPreferences("vpn_preference", Context.MODE_PRIVATE);
    }

    public void saveServerID(String id) {
        // apply writes to disk later, but a new instance sees the value at once through the shared
        // in-memory store.
        preferences.edit().putString(SERVER_ID, id).apply();
    }

    public String getServerID() {
        // An empty string means no connection is saved, and AlarmReceiver skips the release call
        // on it.
        return preferences.getString(SERVER_ID, "");
    }

    public void setServerExpiryTime(long time) {
        preferences.edit().putLong(SERVER_EXPIRY_TIME, time).apply();
    }

    public long getServerExpiryTime() {
        return preferences.getLong(SERVER_EXPIRY_TIME, 0);
    }
}
