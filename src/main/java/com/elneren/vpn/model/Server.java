package com.elneren.vpn.model;

/**
 * a server chosen to switch to; the connection itself comes from the API
 */
public class Server {
}
