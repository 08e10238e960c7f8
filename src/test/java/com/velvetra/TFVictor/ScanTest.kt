/*
 * Robolectric tests of the barcode scan screen. Each test builds SearchScannActivity with the
 * store up and follows the intent it starts to the scanner. It fills in or cancels the scanner's
 * form and checks what follows: a product screen, a dialog or a finish, both online and with the
 * connection reported down.
 */
package com.velvetra.TFVictor

import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.calvitro.mobile.lib.commerce.data.product.Product
import com.calvitro.mobile.lib.scanner.activity.BarCodeScannerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    /**
     * The store and Offliner are prepared before setup, because building the screen already starts
     * the scanner, and scan() expects that intent to be waiting.
     */
    private fun scanActivity(): SearchScannActivity {
        Store.up()
        Offliner.setContext(app)
        return Robolectric.buildActivity(SearchScannActivity::class.java).setup().get()
    }

    /** The scanner that the screen opened; types code into it and presses its button, or Back when code is null. */
    private fun SearchScannActivity.scan(code: String?) {
        val opened = shadowOf(this).nextStartedActivity
        assertEquals(BarCodeScannerActivity::class.java.name, opened.component!!.className)
        val scanner = Robolectric.buildActivity(BarCodeScannerActivity::class.java, opened).setup().get()
        // The form is the content view's first child, with the code field at index 0 and the
        // button at index 1; any other layout in the scanner breaks these casts.
        val form = scanner.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        if (code == null) {
            scanner.onBackPressed()
        } else {
            (form.getChildAt(0) as EditText).setText(code)
            (form.getChildAt(1) as Button).performClick()
        }
        // Lets the scanner's result reach the scan screen and the follow-up work run.
        idle()
    }

    private fun SearchScannActivity.openedProduct(): String? {
        var opened: Intent? = null
        // The product screen may start only after a lookup off the main thread, so the started
        // intent is polled and kept from the successful check.
        waitUntil("the product screen") { shadowOf(this).nextStartedActivity?.also { opened = it } != null }
        assertEquals(ProductActivity::class.java.name, opened!!.component!!.className)
        // The product travels as a Serializable extra, and its code identifies which product was
        // opened.
        return (opened!!.getSerializableExtra("product") as Product).code
    }

    @Test
    fun anOnlineScanOfAKnownCodeOpensTheProduct() {
        val screen = scanActivity()
        screen.scan("TV1007")
        assertEquals("TV1007", screen.openedProduct())
    }

    @Test
    fun anUnknownCodeShowsTheDialogWhoseOkScansAgain() {
        val screen = scanActivity()
        screen.scan("XX999")
        waitUntil("the dialog") { "Codigo Desconocido XX999" in latestDialogTexts() }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // OK on the dialog starts the scanner again, which shows up as a new
        // BarCodeScannerActivity intent.
        idle()
        assertEquals(BarCodeScannerActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun anOfflineScanFindsASyncedCode() {
        val screen = scanActivity()
        // Batch 1 is copied into the local database before the connection goes down, so TV1022 is
        // found from local data.
        Offliner.remoteProductBatch(1)
        online(false)
        screen.scan("TV1022")
        assertEquals("TV1022", screen.openedProduct())
    }

    @Test
    fun anOfflineScanOfAnUnknownCodeShowsTheDialogWithoutTheSpinner() {
        val screen = scanActivity()
        online(false)
        screen.scan("XX999")
        // Offline, the dialog is already up once scan has idled, so no polling is needed.
        assertTrue("Codigo Desconocido XX999" in latestDialogTexts())
        // No progress dialog reading Un momento por favor may still be showing alongside it.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && "Un momento por favor" in texts(it.window!!.decorView) })
    }

    @Test
    fun cancellingTheScannerClosesTheScreen() {
        val screen = scanActivity()
        // A null code presses Back in the scanner, and the scan screen then finishes itself.
        screen.scan(null)
        assertTrue(screen.isFinishing)
    }
}
