/*
 * Lets the user pick a vehicle through five chained spinners (year, make, model, submodel, motor)
 * and searches products for that vehicle. Each selection stores its text and refills the next
 * spinner from Offliner. The search button joins the stored texts into a quoted, comma-separated
 * query. When Offliner.isOnline() is true, the query goes to backEndService and the answer arrives
 * in onResponse or onError. Otherwise results come from local data at once. Found products are put
 * into a CatalogFragment that is handed to searchDelegate, which also gets startSpinner and
 * stopSpinner calls around remote requests.
 */
package com.velvetra.TFVictor

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner

import androidx.fragment.app.Fragment

import com.calvitro.mobile.lib.b2c.service.B2CContentServiceHelper
import com.calvitro.mobile.lib.commerce.data.error.ErrorList
import com.calvitro.mobile.lib.commerce.data.search.facetdata.ProductSearchPage
import com.calvitro.mobile.lib.commerce.query.QueryProducts
import com.calvitro.mobile.lib.commerce.response.ResponseReceiver
import com.calvitro.mobile.lib.http.listener.OnRequestListener
import com.calvitro.mobile.lib.http.response.Response
import com.calvitro.mobile.lib.http.utils.RequestUtils

class SearchCarFragment : Fragment(), SearchFragmentInterface, ResponseReceiver<ProductSearchPage>, AdapterView.OnItemSelectedListener{

    /**
     * Created once per fragment instance and sent with every product request this fragment makes.
     */
    private val reqId = RequestUtils.generateUniqueRequestId()

    /**
     * These stay null until onCreateView finds them with a non-null context, so every use goes
     * through a safe call.
     */
    private var yearFld: Spinner? = null
    private var brandFld: Spinner? = null
    private var modelFld: Spinner? = null
    private var submFld: Spinner? = null
    private var motorFld: Spinner? = null

    /**
     * Each holds the text of the last selection past position 0 for its spinner. doSearch reads
     * these, and each keeps its value until that same spinner picks another item.
     */
    private var yearStr = ""
    private var brandStr = ""
    private var modelStr = ""
    private var subModStr = ""
    private var motorStr = ""

    /**
     * Kept after doSearch so onResponse can pass the same query text to the catalog.
     */
    private var queryStr = ""

    /**
     * Set in onCreateView and used to fill the year list; the later spinners are filled by new
     * Offliner instances.
     */
    private var offliner: Offliner? = null

    companion object {
        fun newInstance(): SearchCarFragment {
            return SearchCarFragment()
        }
    }

    /**
     * The host must assign both before a search; while they are null, the safe calls skip the
     * request and the delegate callbacks.
     */
    override var backEndService: B2CContentServiceHelper? = null
    override var searchDelegate: MainActivity? = null


    /**
     * Inflates without a parent. Spinners are wired only when context is non-null; otherwise the
     * returned view has only its two buttons active.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(context, R.layout.fragment_searchcar, null)


        view.findViewById<Button>(R.id.buttonSearchCar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d("TAG", "CAR SEARCH!!!")
                doSearch()
            }
        })

        view.findViewById<Button>(R.id.buttonSupport).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, SoporteActivity::class.java)
                startActivityForResult(intent,1)

            }
        })


        val ctx = context
        if (ctx != null) {
            offliner = Offliner(ctx)
            yearFld = view!!.findViewById(R.id.spinnerYear)


            // The listener is attached before the adapter, so the initial selection at position 0
            // also reaches onItemSelected, which returns early for it.
            yearFld?.setOnItemSelectedListener(this);
            val adapter = ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


            yearFld?.setAdapter(offliner?.fillYearArray(adapter))
            adapter.setNotifyOnChange(true);
            yearFld?.setSelection(0)

            brandFld = view!!.findViewById(R.id.spinnerMake)
            modelFld =view.findViewById(R.id.spinnerModel)
            submFld = view.findViewById(R.id.spinnerSubmod)
            motorFld = view.findViewById(R.id.spinnerMotor)

            brandFld?.setOnItemSelectedListener(this)
            modelFld?.setOnItemSelectedListener(this)
            submFld?.setOnItemSelectedListener(this)
            motorFld?.setOnItemSelectedListener(this)
        }

        return view
    }


    /**
     * Builds the query from the stored selections, not from what the spinners currently show.
     */
    private fun doSearch() {
        // The motor is only part of the query once a submodel has been chosen
        if (subModStr=="")
            // Example: year 2015, make X, model Y and no submodel give "2015,X,Y," with the quotes
            // and a trailing comma. Adding submodel S and motor M gives "2015,X,Y,S,M".
            queryStr = "\""+yearStr+","+brandStr+","+modelStr+","+subModStr+"\""
        else
            queryStr = "\""+yearStr+","+brandStr+","+modelStr+","+subModStr+","+motorStr+"\""
        // The online branch answers asynchronously through the receiver callbacks; the offline
        // branch builds and shows the catalog immediately.
        if (Offliner.isOnline()) {
            Log.d("INTERNET :::", "OK")
            val query = QueryProducts()
            query.query = queryStr

            println("query:" + query)
            // These callbacks only log. The visible spinner is driven by startSpinner here and by
            // stopSpinner in onResponse or onError.
            val onRequestListener = object : OnRequestListener {
                override fun beforeRequest() {
                    Log.d("GAT", "START SPINNER:::")
                }

                override fun afterRequest(success: Boolean) {
                    Log.d("GAT", "STOPSPINNER:::")
                }

                override fun afterRequestBeforeResponse() {}
            }
            searchDelegate?.startSpinner()
            // Passing this as the receiver routes the result to onResponse or onError.
            backEndService?.getProducts(this, reqId, query, false, null, onRequestListener)
            Log.d("TAG", "Car SEARCH!!!" + query.query)
        }
        else {
            Log.d("INTERNET :::", "ER")

            // Offline results are shown even when the list is empty, unlike the online path.
            val data = Offliner.localProductBy(yearStr, brandStr, modelStr,subModStr,motorStr)

            val fragment = CatalogFragment()
            fragment.kindStr = "Búsqueda por Vehiculo"
            fragment.queryStr = queryStr

            // For example, 3 products give the text "3 Articulos".
            fragment.countStr = data.size.toString() + " Articulos"
            fragment.productList.addAll(data)

            searchDelegate?.handleSearchRequest(fragment)

        }

    }

    /**
     * The page comes from the response's data field, and the catalog text reuses queryStr from the
     * last doSearch.
     */
    override fun onResponse(response: Response<ProductSearchPage>?) {
        val productSearchPage = response?.data as ProductSearchPage
        Log.d("GAT", "PRODUCT:::" + productSearchPage.products.size)

        // An empty result stops the spinner and returns here without opening the catalog.
        if (productSearchPage.products.size == 0) {
            searchDelegate?.stopSpinner()
            return
        }

        val fragment = CatalogFragment()
        fragment.kindStr = "Búsqueda por Vehiculo"
        fragment.queryStr = queryStr
        fragment.countStr = productSearchPage.products.size.toString() + " Articulos"
        fragment.productList.addAll(productSearchPage.products)

        searchDelegate?.stopSpinner()
        searchDelegate?.handleSearchRequest(fragment)
    }

    /**
     * Errors only stop the spinner. No catalog is shown and the stored selections stay, so the
     * user can search again.
     */
    override fun onError(response: Response<ErrorList>?) {
        Log.d("GAT", "PRODUCT 00!!!")
        searchDelegate?.stopSpinner()
    }


    /**
     * Called for all five spinners, and parent.id tells which one changed. Position 0 returns
     * early, so choosing the first entry neither stores text nor refills the next spinner.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        val firstIndex = 0
        if (pos == firstIndex) {
            return
        }

        // Each selection refills the next spinner of the chain
        if (parent.id == yearFld?.id) {
            yearStr = yearFld?.selectedItem.toString()
            val ctx = context
            if (ctx != null) {
                brandFld?.let { brandFld ->
                    val vehicleData = Offliner(ctx)

                    val adapter = ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The make list depends on the year just stored. setSelection(0) lands on
                    // position 0, so the chain stops here until the user picks a make.
                    brandFld.setAdapter(vehicleData.fillMakeArray(adapter,yearStr))
                    adapter.setNotifyOnChange(true);
                    brandFld.setSelection(0)
                }
            }
        }


        if (parent.id == brandFld?.id) {
            brandStr = brandFld?.selectedItem.toString()
            val ctx = context
            if (ctx != null) {
                modelFld?.let { modelFld ->
                    val vehicleData = Offliner(ctx)

                    val adapter = ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // findViewById returns the view itself when its own id matches, so this sets
                    // the adapter on modelFld.
                    modelFld.findViewById<Spinner>(R.id.spinnerModel).setAdapter(vehicleData.fillModelArray(adapter, yearStr,brandStr))
                    adapter.setNotifyOnChange(true);
                    modelFld.setSelection(0)
                }
            }
        }


        if (parent.id == modelFld?.id) {
            modelStr = modelFld?.selectedItem.toString()
            val ctx = context
            if (ctx != null) {
                submFld?.let { submFld ->
                    val vehicleData = Offliner(ctx)

                    val adapter = ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The submodel list is filtered by the three stored values: year, make and
                    // model.
                    submFld.findViewById<Spinner>(R.id.spinnerSubmod).setAdapter(vehicleData.fillSubmodelArray(adapter, yearStr,brandStr,modelStr))
                    adapter.setNotifyOnChange(true);
                    submFld.setSelection(0)
                }
            }
        }


        if (parent.id == submFld?.id) {
            subModStr = submFld?.selectedItem.toString()
            val ctx = context
            if (ctx != null) {
                motorFld?.let { motorFld ->
                    val vehicleData = Offliner(ctx)

                    val adapter = ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The motor list uses all four earlier values.
                    motorFld.findViewById<Spinner>(R.id.spinnerMotor).setAdapter(vehicleData.fillMotorArray(adapter, yearStr,brandStr,modelStr,subModStr))
                    adapter.setNotifyOnChange(true);
                    motorFld.setSelection(0)
                }
            }
        }

        // The last spinner refills nothing. motorStr enters the query only when a submodel is set.
        if (parent.id == motorFld?.id) {
            motorStr = motorFld?.selectedItem.toString()
        }

    }

    /**
     * Required by the listener interface; it changes no state.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
