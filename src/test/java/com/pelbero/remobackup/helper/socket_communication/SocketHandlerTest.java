/*
 * Talks to the backend through the app's SocketHandler and CheckConnectivity. Both answer through
 * callbacks on other threads, so each test stores the answer in a one-element array and waits,
 * idling the main looper, until it is set.
 */
package com.pelbero.remobackup.helper.socket_communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelbero.remobackup.AppRun;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own socket and connectivity probe against the backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestReachesTheBackendAndItsReplyComesBack() throws Exception {
        String[] reply = new String[1];
        // A fresh address each run means the VSUP request never repeats one sent before.
        String email = AppRun.newEmail();
        IWSSCommunicationCallBack callBack = (code, response, error, header) -> reply[0] = response;
        new SocketHandler("{\"VSUP\":{\"SFNM\":\"Ann\",\"SLNM\":\"Lee\",\"SEML\":\"" + email + "\"}}", context, callBack);
        AppRun.waitUntil(() -> reply[0] != null);
        JSONObject vsup = new JSONObject(reply[0]).getJSONObject("VSUP");
        assertEquals("0", vsup.getString("EMLE"));
        assertEquals("1", vsup.getString("SGPS"));
    }

    @Test
    public void connectivityProbeSucceeds() {
        Boolean[] connected = new Boolean[1];
        IConnectivityCallBack callBack = (isConnected, tag) -> connected[0] = isConnected;
        CheckConnectivity.isInternetConnected(context, callBack, "Normal");
        AppRun.waitUntil(() -> connected[0] != null);
        // The probe's answer must be true, so the backend's address must be reachable while the
        // test runs.
        assertTrue(connected[0]);
    }
}
