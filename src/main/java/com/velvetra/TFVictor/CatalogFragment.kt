/*
 * Shows one search result as a list of products under three header labels, and opens the product
 * screen for a tapped row. The caller fills kindStr, countStr, queryStr and productList before
 * committing the fragment. onCreateView copies them into the views once. onSaveInstanceState and
 * onCreate carry them across a recreation, so the rebuilt view shows the same result.
 */
package com.velvetra.TFVictor

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvitro.mobile.lib.b2c.service.B2CContentServiceHelper
import com.calvitro.mobile.lib.commerce.data.product.Product

class CatalogFragment: Fragment() {

    /**
     * Set by the caller after construction and before the commit; onCreateView reads these once
     * when it builds the view. The saved state keeps them for a fragment that the system recreates.
     */
    var kindStr : String? = null
    var countStr : String? = null
    var queryStr : String? = null
    /**
     * Starts empty, and callers addAll into it rather than replacing it. The adapter and the click
     * handler both read this same list, so a row's position indexes straight into it.
     */
    var productList: ArrayList<Product> = ArrayList()
    var backEndService: B2CContentServiceHelper? = null

    private var listView: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment has a bundle, so a fresh one keeps the values its caller set.
        savedInstanceState?.let {
            kindStr = it.getString("kindStr")
            countStr = it.getString("countStr")
            queryStr = it.getString("queryStr")
            @Suppress("UNCHECKED_CAST")
            productList = it.getSerializable("productList") as ArrayList<Product>
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("kindStr", kindStr)
        outState.putString("countStr", countStr)
        outState.putString("queryStr", queryStr)
        outState.putSerializable("productList", productList)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        val rootView = activity?.findViewById<ViewGroup>(R.id.activity_main) as ViewGroup
        // The activity root is passed only to give the layout its parameters. attachToRoot is
        // false, so the fragment manager places the view in its container.
        val fragment = inflater.inflate(R.layout.fragment_catalog, rootView, false)

            listView = fragment.findViewById(R.id.catalog_content_product_list)

            listView?.isClickable = true

            // Without a context no adapter is set and the list shows nothing.
            context?.let {
                         val adapter = ProductAdapter(it, productList)
                         listView?.adapter = adapter
            }
            listView?.setOnItemClickListener { _, _, position, _ ->
                 Log.d("CAT","CLICKED 001!!!")
                    val intent = Intent(activity, ProductActivity::class.java )
                    // position comes from the adapter built on productList, so in a list of 3
                    // products a tap on the third row sends productList[2].
                    intent.putExtra("product", productList.get(position))
                    startActivity(intent)
            }

            val searchKindLbl  = fragment.findViewById<TextView>(R.id.catalog_search_kind)
            // MainActivity fills these as, for example, "Búsqueda Regular:", the typed query and
            // "3 Articulos".
            searchKindLbl?.text = kindStr

            val searchCountLbl = fragment.findViewById<TextView>(R.id.catalog_search_count)
            searchCountLbl?.text = countStr

            val searchQueryLbl = fragment.findViewById<TextView>(R.id.catalog_search_query)
            searchQueryLbl?.text = queryStr

        return fragment
    }

}
