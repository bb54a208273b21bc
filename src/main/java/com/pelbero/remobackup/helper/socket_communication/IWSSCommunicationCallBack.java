/*
 * Receives websocket replies with AppConstant.WSS_SUCCESS, or -1 with CONNECTION_ERROR on failure.
 */
package com.pelbero.remobackup.helper.socket_communication;

public interface IWSSCommunicationCallBack {
    void wssCallBack(int statusCode, String message, Object errorMessage, Object obj);
}
