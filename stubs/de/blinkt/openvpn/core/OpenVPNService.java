package de.blinkt.openvpn.core;

/**
 * Stand-in for the OpenVPN engine's service: the last state the engine reported.
 */
public class OpenVPNService {

    static String status = "DISCONNECTED";

    public static String getStatus() {
        return status;
    }

    public static void setDefaultStatus() {
        status = "DISCONNECTED";
    }
}
