/*
 * Extension properties that find each part of a product row by id on the row's own view, looking
 * it up again on every read.
 */
package kotlinx.android.synthetic.main.row_product.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvetra.TFVictor.R

/** The views of row_product, looked up in a row. */
val View.img_pro: ImageView get() = findViewById(R.id.img_pro)
val View.lbl_name: TextView get() = findViewById(R.id.lbl_name)
val View.lbl_code: TextView get() = findViewById(R.id.lbl_code)
