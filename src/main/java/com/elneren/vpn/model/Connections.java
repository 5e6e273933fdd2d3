package com.elneren.vpn.model;

/**
 * a server that the API gave: the connection id, the server's name, its flag and its profile file
 */
public class Connections {

    private String id;
    private String server;
    private String icon;
    private String file;

    public String getId() {
        return id;
    }

    public String getServer() {
        return server;
    }

    public String getIcon() {
        return icon;
    }

    public String getFile() {
        return file;
    }
}
