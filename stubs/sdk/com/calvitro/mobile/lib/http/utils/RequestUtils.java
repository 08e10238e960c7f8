/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.http.utils;

import java.util.UUID;

public final class RequestUtils {
    private RequestUtils() {
    }

    /** A new id on each call. */
    public static String generateUniqueRequestId() {
        return UUID.randomUUID().toString();
    }
}
