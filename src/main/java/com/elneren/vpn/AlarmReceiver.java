package com.elneren.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.blinkt.openvpn.core.OpenVPNThread;

/**
 * ends the session when its time is up: stops the VPN, releases the server and tells the screen
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        OpenVPNThread.stop();
        String id = new SharedPreference(context).getServerID();
        if (!id.isEmpty())
            Utils.disconnectServer(context, id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("mNotificationDisconnect").putExtra("isVPNDisconnected", true));
    }
}
