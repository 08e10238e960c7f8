/*
 * Scans a barcode and shows the matching product, returning to the scanner after each result.
 * onCreate picks the ZXing scanner, and startScan prepares one scanner Intent that carries a
 * ResultReceiver; onResume launches that Intent only while disScan is 1. The receiver sends a
 * barcode to onScan and anything else to onCancelScan, which closes this activity. onScan either
 * asks the back end for the product, whose answer is handled by onResponse or onError, or looks
 * the code up locally. Each of these paths resets disScan to 1 before it shows ProductActivity or
 * the not-found dialog, so the scanner opens again afterwards.
 */
package com.velvetra.TFVictor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.calvitro.mobile.lib.b2c.service.B2CContentServiceHelper
import com.calvitro.mobile.lib.commerce.data.error.ErrorList
import com.calvitro.mobile.lib.commerce.data.product.Product
import com.calvitro.mobile.lib.commerce.query.QueryProduct
import com.calvitro.mobile.lib.commerce.response.ResponseReceiver
import com.calvitro.mobile.lib.http.listener.OnRequestListener
import com.calvitro.mobile.lib.http.response.Response
import com.calvitro.mobile.lib.scanner.activity.BarCodeScannerActivity
import com.calvitro.mobile.lib.scanner.callback.ScannerCallback
import com.calvitro.mobile.lib.scanner.checker.BarcodeCheckerFactory
import com.calvitro.mobile.lib.scanner.data.BarcodeData
import com.calvitro.mobile.lib.scanner.scanner.BarcodeScanner
import com.calvitro.mobile.lib.scanner.scanner.ZXingScanner

class SearchScannActivity : Activity(),
    SearchFragmentInterface,
    ResponseReceiver<Product>,  ScannerCallback {

    override var searchDelegate: MainActivity? = null
    override var backEndService: B2CContentServiceHelper? = null

    /**
     * Scanner implementation handed to the scanner activity as an Intent extra; it is set once in
     * onCreate.
     */
    private var mBarcodeScanner: BarcodeScanner? = null
    private var mBarcodeCheckerFactory: BarcodeCheckerFactory? = null

    // 1 = ready to scan, 2 = barcode received, 3 = scanner returned
    private var disScan: Int = 1
    /**
     * Built once by startScan and reused for every relaunch, both from onResume and from the
     * not-found dialog's Ok button.
     */
    private var intentBarcode : Intent? = null
    /**
     * Last scanned code, kept for the offline lookup and for the not-found dialog title.
     */
    private var queryStr: String? = null
    /**
     * Only the most recently created dialog is kept, so stopSpinner can dismiss only that one.
     */
    private var spinner: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBarcodeScanner = ZXingScanner()

        // onCreate runs before onResume, so the scanner Intent already exists when onResume tries
        // to start it.
        startScan()
    }

    fun startScan() {
        startSpinner()
        val receiver = object : ResultReceiver(Handler()) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                super.onReceiveResult(resultCode, resultData)

                // Moving disScan away from 1 keeps onResume from relaunching the scanner when this
                // activity comes back into view after the scanner closes.
                disScan = 3
                if (resultData.getParcelable<BarcodeData>("extra_result_receiver_barcode") != null) {
                    disScan = 2
                    onScan(resultData.getParcelable("extra_result_receiver_barcode"))
                } else {
                    onCancelScan()
                }
            }
        }

        intentBarcode = Intent(this, BarCodeScannerActivity::class.java)
        intentBarcode!!.putExtra("extra_result_receiver_barcode", receiver)
        intentBarcode!!.putExtra("extra_barcode_scanner", mBarcodeScanner)
        intentBarcode!!.putExtra("extra_barcode_factory", mBarcodeCheckerFactory)

        // The Intent is only prepared here; the scanner itself starts from onResume.
        stopSpinner()
    }

    override fun onResume() {
        super.onResume()
        Log.d("FRITEC", "SCAN PRODUCT COUNT:::"+disScan)
        // Example: after ProductActivity closes, disScan is 1 again, so the scanner reopens; after
        // the receiver sets it to 2 or 3, the scanner stays closed.
        if (disScan == 1) {
            startActivity(this.intentBarcode)
        }
    }

    // callback for scanner
    override fun onScan(barcodeData: BarcodeData?) {
        startSpinner()

        // Only a barcode delivered through the receiver, which sets disScan to 2, is processed.
        if (disScan != 2) {
            return
        }

        // set here query with barcode id
        Log.d("FRITEC", "SCAN:::"+barcodeData?.data)
        this.queryStr = barcodeData?.data

        // When online, this activity, as a ResponseReceiver<Product>, is handed to getProduct, and
        // the spinner stays up until onResponse or onError stops it.
        if (Offliner.isOnline()) {
            val barcode = barcodeData?.data

            if (barcode != null) {
                val productQuery = QueryProduct()
                productQuery.code = barcode
                // The request hooks do nothing; only the response callbacks act on the result.
                Offliner.backEndService?.getProduct(this, "SCANNER", productQuery,
                    false, null, object : OnRequestListener {
                        override fun beforeRequest() {
                        }

                        override fun afterRequest(isDataSynced: Boolean) {
                        }

                        override fun afterRequestBeforeResponse() {
                        }
                    })

                Log.d("FRITEC", "PRODUCT get:::"+productQuery.code)
            }
        } else {
            // An empty string is looked up when no code was read, and a lookup that returns no
            // items leads to the not-found dialog.
            val collection = Offliner.localProductById(this.queryStr ?: "")

            if (collection.size < 1) {
                stopSpinner()
                notFound(this.queryStr ?: "")
                return
            } else {
                // When there are several matches, only the first one is shown.
                val item = collection.first()
                Log.d("FRITEC", "SCAN PRODUCT DET:::"+item.name)
                stopSpinner()
                // Reset before leaving so that returning from ProductActivity reopens the scanner
                // in onResume.
                this.disScan = 1
                val intent = Intent(this@SearchScannActivity, ProductActivity::class.java).apply {
                    putExtra("product", item)
                }


                startActivity(intent)
            }
        }
    }

    override fun onCancelScan() {
        Log.d("FRITEC", "SCAN :::CANCEL!"+disScan)
        stopSpinner()
        // Finishing returns to the screen that started this one; the scanner is not reopened.
        finish()
    }

    override fun onResponse(response: Response<Product>?) {
        val item = response?.getData() as Product
        Log.d("FRITEC", "SCAN PRODUCT DET:::"+item.name)
        stopSpinner()
        this.disScan = 1
        val intent = Intent(this@SearchScannActivity, ProductActivity::class.java).apply {
            putExtra("product", item)
        }


        startActivity(intent)
    }

    override fun onError(response: Response<ErrorList>?) {
        Log.d("FRITEC", "SCAN PRODUCT ER!!!")
        stopSpinner()
        // The not-found dialog reopens the scanner through its Ok button; setting 1 here also lets
        // onResume reopen it.
        this.disScan = 1
        notFound(this.queryStr ?: "- - -")
    }

    private fun startSpinner() {
        Log.d("FRITEC", "START SPINNER:::")
        val builder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.spinner, null, false)
        builder.setTitle("Un momento por favor")
        builder.setView(dialogView)

        spinner = builder.create()
        spinner?.show()
    }

    private fun stopSpinner() {
        Log.d("FRITEC", "STOPSPINNER:::")
        if (spinner != null) {
            spinner?.dismiss()
        }
    }


    /**
     * Shows the unknown code in a dialog that cannot be closed with back or an outside tap, so Ok
     * is the only way out; Ok sets disScan to 1 and restarts the scanner.
     */
    fun notFound(codigo : String) {
        Log.d("FRITEC", "BARCODE NOT FOUND:::")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Codigo Desconocido " +codigo)

        val title = TextView(this)
        // You Can Customise your Title here
        title.text = "Codigo Desconocido "+codigo
        title.setBackgroundColor(Color.LTGRAY)
        title.setPadding(10, 10, 10, 10)
        title.gravity = Gravity.CENTER
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)

        // The custom TextView title replaces the plain title set above.
        builder.setCustomTitle(title)

        builder.setMessage("Ese producto no fue encontrado \nen la base de datos actual.")
        builder.setPositiveButton("Ok") { _, _ ->
            this.disScan = 1
            startActivity(this.intentBarcode)
        }
        builder.setCancelable(false)

        builder.show()
    }

}
