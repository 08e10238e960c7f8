/*
 * Stand-in for the commerce SDK (com.calvitro.mobile.lib.*), outside code that cannot be had here:
 * only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.commerce.data.error;

/** What went wrong with a request. */
public class ErrorList {
    private final String message;

    public ErrorList(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
