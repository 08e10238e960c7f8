/*
 * Binds a list of products to rows that show the name, the code and a thumbnail. getView reuses
 * convertView when it is given and inflates a new row otherwise. Online, the thumbnail URL and the
 * product code go to the backend service for loading. Offline, a single local image looked up by
 * code is shown, and a placeholder is used whenever no image is available.
 */
package com.velvetra.TFVictor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.calvitro.mobile.lib.commerce.data.product.Product
import com.calvitro.mobile.lib.http.listener.OnRequestListener

import kotlinx.android.synthetic.main.row_product.view.*

import java.util.ArrayList

class ProductAdapter(private val context: Context,private val dataSource: ArrayList<Product>): BaseAdapter(){

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are simply positions, so they change whenever the list is reordered.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val imageView: ImageView?
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with the parent for layout params but not attached, since the list view
            // attaches rows itself.
            view = inflater.inflate(R.layout.row_product, parent, false)
            imageView = view.findViewById(R.id.img_pro)
        } else {
            view = convertView
            imageView = view.img_pro
        }

        view.lbl_name?.let {
            it.text = dataSource[position].name
        }
        view.lbl_code?.let {
            it.text = dataSource[position].code
        }
        if (Offliner.isOnline()) {
            val imageUrl: String? = dataSource[position].imageThumbnailUrl
            // With no thumbnail URL or no image view, the placeholder is set and the row is
            // returned without starting a load.
            if (imageUrl == null || imageView == null) {
                view.img_pro.setImageResource(R.drawable.placeholder)
                return view
            }
            // The product code is the key for the request, and all the callbacks are left empty.
            Offliner.backEndService?.loadImage(imageUrl, dataSource[position].code, imageView, 0, 0, true, object : OnRequestListener {
                override fun afterRequest(isDataSynced: Boolean) {
                }

                override fun beforeRequest() {
                }

                override fun afterRequestBeforeResponse() {
                }
            }, true)
        }else{
            val code  = dataSource[position].code
            // Offline, exactly one local image is looked up by product code; null means the
            // placeholder is shown.
            var img = Offliner.localProductImage(code)
            if(img != null) {
                view.img_pro.setImageBitmap(img)
            }else {
                view.img_pro.setImageResource(R.drawable.placeholder)
            }
        }
        return view
    }
}
