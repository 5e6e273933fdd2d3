package com.elneren.vpn.model;

import java.util.List;

/**
 * the API's answer to a connect request
 */
public class ConnectionObj {

    private List<Connections> connections;

    public List<Connections> getConnections() {
        return connections;
    }
}
