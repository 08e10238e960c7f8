/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.http.manager;

/** Caches responses; only its type is used, in a CommerceServiceHelper constructor. */
public interface PersistenceManager {
}
