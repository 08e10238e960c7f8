/*
 * Stand-in for the scanner SDK (com.calvitro.mobile.lib.scanner.*), outside code that cannot be had
 * here: only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.scanner.checker;

import java.io.Serializable;

/** Makes the checks that a scanned code must pass; rides in the scanner's intent. */
public interface BarcodeCheckerFactory extends Serializable {
}
