/*
 * Keeps the running Application in a static field and lazily builds one Volley request queue, with
 * a disk cache, that every request sent through this class shares for the life of the instance.
 */
package com.elneren.vpn;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class MyApplication extends Application {

    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set when the process starts, so getInstance returns null only before onCreate has run.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * queues a request on the app's one Volley queue, made on HurlStack as Volley's own default is
     */
    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is created and started on the first request only, and later calls reuse it.
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        requestQueue.add(request);
    }
}
