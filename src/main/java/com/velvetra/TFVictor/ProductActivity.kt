/*
 * Shows the details of one product passed in the launching intent under the key "product": its
 * code, its name, an HTML description and an image. When Offliner reports the device online, every
 * image whose format is "product" is requested through the backend service into the zoomable image
 * view. Offline, the first locally stored bitmap for the product code is shown, or a placeholder
 * if there is none. Touching the image stretches its layout to full height. The back control first
 * collapses an expanded image to 190 dp and only closes the screen when the image is not expanded.
 */
package com.velvetra.TFVictor

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.calvitro.mobile.lib.commerce.data.product.Product
import com.calvitro.mobile.lib.http.listener.OnRequestListener

import kotlinx.android.synthetic.main.activity_product.*

import java.util.ArrayList

class ProductActivity : AppCompatActivity() {
    /**
     * Set once in onCreate before any listener can run, so the click and touch handlers read the
     * same product.
     */
    private var product: Product? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)

        // Allows network calls on the main thread
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        val b = intent.extras
        // The extra is cast straight to Product; every later read goes through this field.
        this.product = b?.get("product") as Product
        productdet_codigo.text = product?.code
        productdet_name.text = product?.name
        // The description is rendered as HTML markup with UTF-8 encoding.
        productdet_descripcion.loadData(product?.description, "text/html; charset=utf-8", "UTF-8")

        // Fires an ACTION_VIEW intent for a fixed map search URL, so the system picks the app that
        // opens it.
        mapsLink.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse("https://www.google.com.mx/maps/search/Refaccionaria/"))
                startActivity(intent)
            }
        })

        back_catalog.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d("DET","PRODUCT ::: "+ this@ProductActivity.product?.code)
                // An expanded image is collapsed first; otherwise the screen is closed
                if (productdet_image.expanded) {
                    productdet_image.expanded = false
                    productdet_image.resetToOrigin()
                    // The image's parent LinearLayout is the container whose height is put back.
                    val collapse = productdet_image?.parent as LinearLayout
                    val ll = collapse?.layoutParams
                    // Converts 190 dp to pixels for the current screen, e.g. 190 × 2.0 = 380 px at
                    // a density of 2.0.
                    ll?.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190f, resources.displayMetrics).toInt()
                    collapse?.layoutParams = ll
                    Log.d("VIEW","ID::: "+ collapse.id)
                } else {
                    finish()
                }
            }
        })


        // The result of onTouch is discarded and false is returned, so the image view still
        // handles the event itself, such as zooming.
        productdet_image.setOnTouchListener { v, event -> onTouch(v, event); false }

        if (Offliner.isOnline()) {
            // Each image with the "product" format starts its own load into the same view.
            product?.images?.let { images ->
                for (image in images) {
                    product?.code?.let { code ->
                        if(image.format == "product") {
                            loadProductImage(image.url, productdet_image, code)
                            productdet_image.maxZoom = 5f
                        }
                    }
                }
            }
        } else {
            product?.code?.let {
                // Offline, only the first stored bitmap is used, and a null or empty list falls
                // back to the placeholder.
                val bitmap: ArrayList<Bitmap>? = Offliner.localProductImages(it)
                if(bitmap != null && bitmap.size > 0){
                    productdet_image.setImageBitmap(bitmap.get(0))
                }else {
                    productdet_image.setImageResource(R.drawable.placeholder)
                }
            }
        }

    }

    /**
     * Online, passes the URL and a key made from "product_list_image_" plus the code to the
     * backend service. Offline, it repeats the local-bitmap-or-placeholder choice.
     */
    private fun loadProductImage(imageUrl: String, imageView: ImageView, prod_code: String) {
        if (Offliner.isOnline()) {
            Offliner.backEndService?.loadImage(imageUrl, "product_list_image_" + prod_code, imageView, 0, 0, true, object : OnRequestListener {
                override fun beforeRequest() {
                    // The previous picture is cleared and the view is hidden until afterRequest
                    // makes it visible again.
                    imageView.setImageResource(android.R.color.transparent)
                    imageView.setVisibility(View.GONE)
                }

                override fun afterRequest(isDataSynced: Boolean) {
                    imageView.setVisibility(View.VISIBLE)
                }

                override fun afterRequestBeforeResponse() {}
            }, true)
        }else{
            val bitmap: ArrayList<Bitmap>? =  Offliner.localProductImages(prod_code)
            if(bitmap != null && bitmap.size > 0){
                imageView.setImageBitmap(bitmap.get(0))
            }else {
                imageView.setImageResource(R.drawable.placeholder)
            }
        }
    }

    /**
     * On every touch event, the image layout's height is set to MATCH_PARENT; the returned true is
     * ignored by the listener above.
     */
    fun onTouch(v: View, event: MotionEvent): Boolean {
        var ll: ViewGroup.LayoutParams = product_detail_image_layout.layoutParams
        ll.height = ViewGroup.LayoutParams.MATCH_PARENT;
        product_detail_image_layout.layoutParams = ll;
        return true
    }

}
