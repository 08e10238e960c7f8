/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.http.listener;

/** Told before a request starts and after it ends, on the main thread. */
public interface OnRequestListener {
    void beforeRequest();

    void afterRequestBeforeResponse();

    void afterRequest(boolean isDataSynced);
}
