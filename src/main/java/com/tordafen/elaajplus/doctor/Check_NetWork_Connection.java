/*
 * Reports whether the device has a connected active network. It returns false when
 * ConnectivityManager has no active network; otherwise it returns that network's isConnected
 * result.
 */
package com.tordafen.elaajplus.doctor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatActivity;

public class Check_NetWork_Connection extends AppCompatActivity {
    public Boolean isAvailableAndConnected(Context context) {
        ConnectivityManager conmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetwork = (conmgr.getActiveNetworkInfo() != null);
        boolean isAvailable = false;
        if (isNetwork)
            isAvailable = conmgr.getActiveNetworkInfo().isConnected();
        return isAvailable;
    }
}
