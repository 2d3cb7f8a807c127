/*
 * Checks whether the device has any connected network by asking the system ConnectivityManager for
 * every network it knows and returning true at the first one in the CONNECTED state.
 */
package com.mobile.pilofeedback.pilofeebback.Connections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectivityChecker
{
    Context _Context;
    boolean isInternetConnected = false;
    ConnectivityManager _ConnectivityManager;
    boolean isConnect = false;

    public InternetConnectivityChecker(Context _Context)
    {
        this._Context = _Context;
    }

    public boolean isInternetConnect()
    {
        // Reset on every call so that a true left by an earlier call on the same instance is not
        // returned when nothing is connected now.
        isInternetConnected = false;
        try
        {
            _ConnectivityManager = (ConnectivityManager) _Context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] _NetworkInfos = _ConnectivityManager.getAllNetworkInfo();
            for (int i = 0; i < _NetworkInfos.length; i++)
            {
                // Only CONNECTED counts; CONNECTING, DISCONNECTED and other states leave the
                // result false.
                if (_NetworkInfos[i].getState() == NetworkInfo.State.CONNECTED)
                {
                    isInternetConnected = true;
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, such as a missing connectivity service, returns false.
            System.err.print("" + ex.getLocalizedMessage());
        }
        return isInternetConnected;
    }
}
