/*
 * Keeps a connected flag for the device, and each updateState() call overwrites it. A missing
 * connectivity service and the lack of an active network both count as not connected. The flag
 * changes only when updateState runs.
 */
package com.taltevo.android.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the device's network: updateState() reads the connectivity service's active network.
 */
@SuppressWarnings("deprecation")
public class NetHelper {
    private final Context mContext;
    private boolean mConnected;

    public NetHelper(Context context) {
        mContext = context;
    }

    public void updateState() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        mConnected = info != null && info.isConnected();
    }
}
