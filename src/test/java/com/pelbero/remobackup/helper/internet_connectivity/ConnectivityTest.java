/*
 * Checks the Connectivity helpers against a shadowed ConnectivityManager. Each test replaces the
 * active network through activeNetwork, which builds a connected NetworkInfo of a given type and
 * subtype.
 */
package com.pelbero.remobackup.helper.internet_connectivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The Wi-Fi-only backup waits on these answers. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager connectivityManager =
            Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

    private void activeNetwork(int type, int subType) {
        // The NetworkInfo is connected in both its detailed and plain state and marked available,
        // so isConnected sees a usable network.
        connectivityManager.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void withWifi() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(Connectivity.isConnected(context));
        assertTrue(Connectivity.isConnectedWifi(context));
        // Type 1 is ConnectivityManager.TYPE_WIFI, and the Wi-Fi network's subtype here is 0, so
        // this exercises the Wi-Fi branch.
        assertTrue(Connectivity.isConnectionFast(context, 1, Connectivity.getNetworkInfo(context).getSubtype()));
    }

    @Test
    public void withoutWifi() {
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(Connectivity.isConnected(context));
        assertFalse(Connectivity.isConnectedWifi(context));
        // Type 0 is TYPE_MOBILE, so the subtype decides: LTE counts as fast and EDGE does not.
        assertTrue(Connectivity.isConnectionFast(context, 0, TelephonyManager.NETWORK_TYPE_LTE));
        assertFalse(Connectivity.isConnectionFast(context, 0, TelephonyManager.NETWORK_TYPE_EDGE));

        // With no active network, both checks report false instead of failing.
        connectivityManager.setActiveNetworkInfo(null);
        assertFalse(Connectivity.isConnected(context));
        assertFalse(Connectivity.isConnectedWifi(context));
    }
}
