package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

/**
 * Stand-in for the OpenVPN engine's status: keeps the last state and reports it to the app on the local
 * broadcast "connectionState" (extra "state"), as the engine reaches it.
 */
public class VpnStatus {

    private static Context context;
    static Handler engine;

    public static void initLogCache(File cacheDir) {
        // the stand-in keeps no log
    }

    /**
     * reports the states in turn, 100 ms apart, as a connecting engine reaches them
     */
    public static void updateStatesInTurn(final Context from, String... states) {
        engine = new Handler(Looper.getMainLooper());
        for (int i = 0; i < states.length; i++) {
            final String state = states[i];
            engine.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateState(from, state);
                }
            }, 100L * (i + 1));
        }
    }

    public static void updateState(Context from, String state) {
        if (from != null)
            context = from.getApplicationContext();
        OpenVPNService.status = state;
        if (context != null)
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("connectionState").putExtra("state", state));
    }
}
