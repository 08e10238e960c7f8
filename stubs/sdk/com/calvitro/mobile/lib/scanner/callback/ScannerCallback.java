/*
 * Stand-in for the scanner SDK (com.calvitro.mobile.lib.scanner.*), outside code that cannot be had
 * here: only the members that the app calls, written from its callers.
 */
package com.calvitro.mobile.lib.scanner.callback;

import com.calvitro.mobile.lib.scanner.data.BarcodeData;

/** Told of a scanned code, or of a scan that was cancelled. */
public interface ScannerCallback {
    void onScan(BarcodeData barcodeData);

    void onCancelScan();
}
