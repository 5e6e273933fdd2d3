package com.elneren.vpn.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * the provider's API: on this machine, the stand-in of stubs/api
     */
    public static final String BASE_URL = "http://localhost:8765/";
    public static final String BASE_URL_CONNECT = BASE_URL + "connect";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MainFragment()).commitNow();
        }
    }

    /**
     * no ad network is in the build, so there is never an ad to show: go on to the connection
     */
    public void checkAndShowAd() {
        ((MainFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).prepareVpn();
    }
}
