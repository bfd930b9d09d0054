/*
 * Wraps one LocationClient: callers register BDLocationListener instances, apply an option, then
 * start, and every registered listener receives results until stop. Listener and option calls
 * reject null by returning false instead of throwing. The default option is built once and cached,
 * so changes made to the returned object affect every later caller.
 */
package com.pelvavik.app.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One LocationClient for the whole app: the web pages ask for a position through it and the
 * registered listeners receive the result.
 */
public class LocationService {

    private final LocationClient client;
    private LocationClientOption mOption;

    public LocationService(Context context) {
        // Building the client starts nothing; locating begins only with start.
        client = new LocationClient(context);
    }

    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        // A listener has to be registered before start to receive the first result.
        client.registerLocationListener(listener);
        return true;
    }

    public boolean unregisterListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.unRegisterLocationListener(listener);
        return true;
    }

    /**
     * Replaces the option; a running client is stopped first and must be started again.
     */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
        return true;
    }

    /**
     * High accuracy, GPS on, address wanted, bd09ll coordinates, no scan span (the web page
     * listener stops the service after the first fix).
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mOption.setCoorType("bd09ll");
            // A scan span of 0 asks for a single result instead of periodic updates.
            mOption.setScanSpan(0);
            mOption.setIsNeedAddress(true);
            mOption.setOpenGps(true);
        }
        return mOption;
    }

    /**
     * start and stop both check isStarted, so repeated calls do nothing extra.
     */
    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
