package de.blinkt.openvpn.core;

/**
 * Stand-in for the OpenVPN engine's thread: stopping it ends the tunnel, reported DISCONNECTED.
 */
public class OpenVPNThread {

    public static void stop() {
        if (VpnStatus.engine != null)
            VpnStatus.engine.removeCallbacksAndMessages(null);
        VpnStatus.updateState(null, "DISCONNECTED");
    }
}
