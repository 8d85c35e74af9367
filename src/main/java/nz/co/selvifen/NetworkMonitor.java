/*
 * Handles connectivity broadcasts by looking up the active network through the system
 * ConnectivityManager on each received intent.
 */
package nz.co.selvifen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        conMan.getActiveNetworkInfo();
    }
}
