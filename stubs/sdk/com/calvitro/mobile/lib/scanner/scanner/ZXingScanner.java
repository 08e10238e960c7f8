/*
 * Stand-in for the scanner SDK (com.calvitro.mobile.lib.scanner.*), outside code that cannot be had
 * here: only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.scanner.scanner;

/** The ZXing engine; the camera itself is a device that is not here. */
public class ZXingScanner implements BarcodeScanner {
}
