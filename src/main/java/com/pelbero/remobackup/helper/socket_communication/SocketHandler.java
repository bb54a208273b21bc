/*
 * Sends one request over a TLS websocket off the main thread. The constructor fills a
 * SocketConnector and starts it, so it returns before any network work is done. doInBackground
 * builds the wss URI from stored preferences, attaches a TLS factory, blocks until the handshake
 * ends and then sends the request as UTF-8 bytes. Replies and later drops reach the callback
 * through ClientWebSocket, and any exception here reaches it as -1.
 */
package com.pelbero.remobackup.helper.socket_communication;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelbero.remobackup.helper.RemoBACKUP;
import com.pelbero.remobackup.util.AppPreference;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.drafts.Draft_17;

public class SocketHandler {

    private static final int TIMEOUT = 10000;
    static final String CONNECTION_ERROR = "Connection Error, Please try again";
    /**
     * Read once, when the class loads, from the remobackup.host system property. wssBaseUrl is
     * fixed from it, so setting the property later has no effect.
     */
    private static String hostAndPath = System.getProperty("remobackup.host", "service-host.example/rbws.ashx?");
    private static final String wssBaseUrl = "wss://" + hostAndPath;

    /**
     * The Object arguments are cast here, so a wrong type throws ClassCastException in the caller
     * before any task starts.
     */
    public SocketHandler(String appRequest, Object context, Object iwssCommunicationCallBack) {
        SocketConnector socketConnector = new SocketConnector();
        socketConnector.appRequest = appRequest;
        socketConnector.context = (Context) context;
        socketConnector.iwssCommunicationCallBack = (IWSSCommunicationCallBack) iwssCommunicationCallBack;
        socketConnector.execute();
    }

    @SuppressWarnings("all")
    private class SocketConnector extends AsyncTask<Void, Void, Void> {
        private String appRequest;
        private Context context;
        private IWSSCommunicationCallBack iwssCommunicationCallBack;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Map<String, String> httpHeader = new HashMap<>();
                httpHeader.put("cookie", "");
                AppPreference appPreference = new AppPreference(RemoBACKUP.getInstance());

                URI uri = new URI(wssBaseUrl + "cuid=" + appPreference.getStringPreferenceValue("Customer_UID") +
                        "&duid=" + Build.SERIAL + appPreference.getStringPreferenceValue("Login_email_address"));
                ClientWebSocket clientWebSocket = new ClientWebSocket(uri, new Draft_17(), httpHeader, TIMEOUT,
                        iwssCommunicationCallBack);

                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // default trust managers validate the server certificate
                    sslContext.init(null, null, new SecureRandom());
                    clientWebSocket.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sslContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                clientWebSocket.connectBlocking();
                // After a failed handshake the socket is not open, so send throws and the catch
                // below reports the failure.
                clientWebSocket.send(appRequest.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                // This callback runs on the AsyncTask worker thread, not on the main thread.
                if (iwssCommunicationCallBack != null) {
                    iwssCommunicationCallBack.wssCallBack(-1, null, CONNECTION_ERROR, null);
                }
            }
            return null;
        }
    }
}
