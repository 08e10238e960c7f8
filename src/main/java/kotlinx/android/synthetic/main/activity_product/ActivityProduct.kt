/*
 * Extension properties that look up each view of the product screen by id on every read, with
 * nothing cached. The declared type is what findViewById is asked to return, so a view of another
 * class under that id fails with a ClassCastException where the property is read.
 */
package kotlinx.android.synthetic.main.activity_product

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvetra.TFVictor.R
import com.velvetra.TFVictor.ZoomableImageView

/** The views of activity_product, looked up in the activity. */
val Activity.productdet_codigo: TextView get() = findViewById(R.id.productdet_codigo)
val Activity.productdet_name: TextView get() = findViewById(R.id.productdet_name)
val Activity.productdet_descripcion: WebView get() = findViewById(R.id.productdet_descripcion)
val Activity.mapsLink: View get() = findViewById(R.id.mapsLink)
val Activity.back_catalog: View get() = findViewById(R.id.back_catalog)
/**
 * The layout's view with this id must be a ZoomableImageView.
 */
val Activity.productdet_image: ZoomableImageView get() = findViewById(R.id.productdet_image)
val Activity.product_detail_image_layout: LinearLayout get() = findViewById(R.id.product_detail_image_layout)
