package com.renvotra.gold.Managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the system's connectivity changes and hands the new connection type to the listeners
 * that screens add while they show.
 */
public class NetworkReceiver extends BroadcastReceiver {

    /** The connection type when there is no connection; otherwise a ConnectivityManager.TYPE_*. */
    public static final int TYPE_NONE = -1;

    public interface OnConnectivityChangeListener {
        void onConnectivityChange(int connectionType);
    }

    private static final List<OnConnectivityChangeListener> listeners = new CopyOnWriteArrayList<>();

    /** Adds the listener and tells it the current connection at once. */
    public static void addOnConnectivityChangeListener(Context context, OnConnectivityChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            listener.onConnectivityChange(getConnectionType(context));
        }
    }

    public static void removeConnectivityChangeListener(OnConnectivityChangeListener listener) {
        listeners.remove(listener);
    }

    public static boolean isConnected(int connectionType) {
        return connectionType != TYPE_NONE;
    }

    @SuppressWarnings("deprecation")
    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int connectionType = getConnectionType(context);
        for (OnConnectivityChangeListener listener : listeners) {
            listener.onConnectivityChange(connectionType);
        }
    }
}
