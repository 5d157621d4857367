/*
 * Passes connectivity-change broadcasts on to java.util.Observer instances, and registers itself
 * with the given context only while at least one observer is attached. The first successful
 * observe call registers the receiver, and the remove call that empties the list unregisters it.
 * onReceive hands each observer the raw broadcast intent as the update argument. The static
 * helpers read the connected flag and network type from that same intent.
 */
package com.galtenor.yunui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectObservable extends BroadcastReceiver {
    private Context context;
    private IntentFilter filter;
    /**
     * Tracks registration so registerReceiver and unregisterReceiver are each called only once per
     * attach/detach cycle.
     */
    private boolean register;
    public ConnectObservable(Context context){
        this.context = context;
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Copy-on-write lets onReceive iterate safely while observers are added or removed during
     * delivery.
     */
    private List<Observer> observers = new CopyOnWriteArrayList<>();

    public void observe(Observer observer){
        // A duplicate observer is ignored, so one remove call fully detaches it.
        if(observers.contains(observer)){
            return;
        }
        observers.add(observer);
        if(observers.size()>0 && !register){
            register = true;
            context.registerReceiver(this, filter);
        }
    }

    public void remove(Observer observer) {
        observers.remove(observer);
        if(observers.size()==0 && register) {
            register = false;
            context.unregisterReceiver(this);
        }
    }
    public static boolean isConnected(Intent intent){
        // A missing extra reads as false, so the intent counts as connected.
        return !intent.getBooleanExtra("noConnectivity", false);
    }
    /**
     * A missing extra reads as ConnectivityManager.TYPE_WIFI, so isWifi then returns true.
     */
    public static int getNetworkType(Intent intent){
        return intent.getIntExtra("networkType", ConnectivityManager.TYPE_WIFI);
    }
    public static boolean isWifi(Intent intent){
        return getNetworkType(intent)==ConnectivityManager.TYPE_WIFI;
    }
    public static boolean isMobile(Intent intent){
        return getNetworkType(intent)==ConnectivityManager.TYPE_MOBILE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Observer observer : observers) {
            // No Observable exists here, so the first argument is null and the intent travels as
            // the data argument.
            observer.update(null, intent);
        }
    }
}
