package com.pelbero.remobackup.helper.socket_communication;

import com.pelbero.remobackup.util.AppConstant;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Delivers every received payload to the callback with AppConstant.WSS_SUCCESS; a connection that
 * closes after the handshake before any reply, on an error or a drop, reaches it as the failure
 * (-1). Text messages are not forwarded.
 */
public class ClientWebSocket extends WebSocketClient {

    private IWSSCommunicationCallBack wssCommunicationCallBack = null;
    private StringBuilder stringBuilder;
    private boolean awaitingReply;
    public ClientWebSocket(URI uri, Draft draft, Map<String, String> header, int timeout, IWSSCommunicationCallBack wssCommunicationCallBack) {
        super(uri, draft, header, timeout);
        this.wssCommunicationCallBack = wssCommunicationCallBack;
        stringBuilder = new StringBuilder();
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        awaitingReply = true;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Every error or drop after the handshake ends here; a failed handshake is reported by
        // SocketHandler instead, since connectBlocking then returns without an open socket.
        if (awaitingReply && wssCommunicationCallBack != null) {
            wssCommunicationCallBack.wssCallBack(-1, null, SocketHandler.CONNECTION_ERROR, null);
        }
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onMessage(ByteBuffer message) {
        // Uses the whole backing array, not just position to limit, so the buffer is assumed to
        // hold exactly the message bytes.
        String fragmentedMessage = new String(message.array(), StandardCharsets.UTF_8);
        System.out.println("Received binary message: " + fragmentedMessage);
        deliverReply(AppConstant.WSS_SUCCESS, fragmentedMessage);
    }

    @Override
    public void onWebsocketMessageFragment(WebSocket conn, Framedata fragment) {
        // Fragments accumulate in one builder until the final frame, so this client expects one
        // fragmented message at a time on the connection.
        stringBuilder.append(new String(fragment.getPayloadData().array(), StandardCharsets.UTF_8));
        if (fragment.isFin()) {
            // When the fin is true, it means this is the last frame of the message, and we can now process the message
            String message = stringBuilder.toString();

            // clear for the next fragmented message coming in
            stringBuilder.setLength(0);

            System.out.println("Received complete fragmented message: " + message);
            deliverReply(AppConstant.WSS_SUCCESS, message);
        }
    }

    @Override
    public void onError(Exception e) {
        // The close that follows an error passes the failure on in onClose.
        e.printStackTrace();
    }

    /**
     * Only replies reach here; the callback gets null for errorMessage and obj.
     */
    private void deliverReply(int statusCode, String message) {
        awaitingReply = false;
        if (wssCommunicationCallBack != null) {
            wssCommunicationCallBack.wssCallBack(statusCode, message, null, null);
        }
    }
}
