/*
 * Stand-in for the scanner SDK (com.calvitro.mobile.lib.scanner.*), outside code that cannot be had
 * here: only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.scanner.scanner;

import java.io.Serializable;

/** The engine that reads codes from the camera; rides in the scanner's intent. */
public interface BarcodeScanner extends Serializable {
}
