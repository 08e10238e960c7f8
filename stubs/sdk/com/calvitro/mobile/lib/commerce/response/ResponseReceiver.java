/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.commerce.response;

import com.calvitro.mobile.lib.commerce.data.error.ErrorList;
import com.calvitro.mobile.lib.http.response.Response;

/** Gets the outcome of a request on the main thread. */
public interface ResponseReceiver<T> {
    void onResponse(Response<T> response);

    void onError(Response<ErrorList> response);
}
