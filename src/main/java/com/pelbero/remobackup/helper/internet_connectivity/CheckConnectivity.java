package com.pelbero.remobackup.helper.internet_connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Check the internet connection
 */
public class CheckConnectivity {

    private Context context = null;

    public CheckConnectivity(Context context) {
        this.context = context;
    }

    /**
     * Get the proper message for connection state.
     * <br>
     * <p>
     * This method check for the internet connectivity
     * and don't do any network call.
     * </p>
     */
    public String internetConnectionMsg() {
        // Returns null when connected and fast, otherwise a message to show; no network call is
        // made, so this is safe to call often.
        String msg = null;
        if (Connectivity.isConnected(context)) {
            int type;
            if (Connectivity.isConnectedWifi(context)) {
                type = ConnectivityManager.TYPE_WIFI;
            } else {
                type = ConnectivityManager.TYPE_MOBILE;
            }
            // type is TYPE_WIFI for wifi and TYPE_MOBILE otherwise, and the subtype of the active
            // network is passed along; a null result here means the connection counts as fast.
            if (Connectivity.isConnectionFast(context, type, Connectivity.getNetworkInfo(context).getSubtype())) {
                msg = null;
            } else {
                msg = "You have slow internet connection, Please try after sometimes";
            }
        } else {
            msg = "Please switch on internet connection";
        }
        return msg;
    }

    /**
     * Check the internet connectivity by making network call.
     * <br>
     * <p>
     * This method check for the internet connectivity
     * by requesting the website
     * </p>
     * Need internet permission
     */
    public static void isInternetConnected(Context context, final Object connectionCallBack, final Object value) {
        if (Connectivity.isConnected(context)) {
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    HttpURLConnection urlConnection = null;
                    try {
                        // A connect timeout of 5000 ms bounds the wait for the socket, but reading
                        // the response code has no read timeout set here.
                        URL url = new URL(System.getProperty("remobackup.probe", "https://www.google.com"));
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.connect();
                        // Only HTTP 200 counts as connected; a redirect or any other code reports
                        // false.
                        return (urlConnection.getResponseCode() == 200);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean status) {
                    // onPostExecute runs on the thread that owns the task, so the callback is
                    // delivered there; the callback object must implement IConnectivityCallBack or
                    // the cast throws.
                    if (connectionCallBack != null)
                        ((IConnectivityCallBack) connectionCallBack).connectionCallBack(status, value);
                }
            }.execute("");
        } else {
            if (connectionCallBack != null)
                ((IConnectivityCallBack) connectionCallBack).connectionCallBack(false, value);
        }
    }
}
