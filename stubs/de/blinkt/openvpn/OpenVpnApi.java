package de.blinkt.openvpn;

import android.content.Context;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Stand-in for the OpenVPN engine, which drives a tun device and is not rebuilt here: a profile that
 * names a server on a "remote" line is reported WAIT, AUTH, then CONNECTED, once started.
 */
public class OpenVpnApi {

    private static final Pattern REMOTE = Pattern.compile("^remote\\s+\\S+", Pattern.MULTILINE);

    public static void startVpn(Context context, String profile) throws IOException {
        if (!REMOTE.matcher(profile).find())
            throw new IOException("the profile names no remote server");
        VpnStatus.updateStatesInTurn(context, "WAIT", "AUTH", "CONNECTED");
    }
}
