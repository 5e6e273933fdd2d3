/*
 * Callback that hands over a newly chosen server, on which the session restarts.
 */
package com.elneren.vpn.interfaces;

import com.elneren.vpn.model.Server;

public interface ChangeServer {
    void newServer(Server server);
}
