/*
 * Receives the outcome of CheckConnectivity.isInternetConnected, with the caller's value handed
 * back unchanged.
 */
package com.pelbero.remobackup.helper.internet_connectivity;

public interface IConnectivityCallBack {
    void connectionCallBack(Boolean status, Object value);
}
