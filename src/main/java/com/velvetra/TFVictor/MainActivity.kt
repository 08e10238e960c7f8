/*
 * Hosts the app's single fragment container and drives searching. Drawer buttons swap search
 * screens through searchDispatcher, which clears the back stack each time. When online, a typed
 * search goes to the backend, which calls back onResponse or onError because the activity is the
 * ResponseReceiver. When offline, the search runs against the local product table in Offliner.
 * Both paths build a CatalogFragment and push it over the current screen with handleSearchRequest.
 * A search disables the text field and shows a modal spinner, and stopSpinner undoes both, so
 * every search path has to reach it.
 */
package com.velvetra.TFVictor

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.calvitro.mobile.lib.commerce.data.error.ErrorList
import com.calvitro.mobile.lib.commerce.data.search.facetdata.ProductSearchPage
import com.calvitro.mobile.lib.commerce.query.QueryProducts
import com.calvitro.mobile.lib.commerce.response.ResponseReceiver
import com.calvitro.mobile.lib.http.listener.OnRequestListener
import com.calvitro.mobile.lib.http.response.Response
import com.calvitro.mobile.lib.http.utils.RequestUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class MainActivity : AppCompatActivity ()    , ResponseReceiver<ProductSearchPage> {




    /**
     * Set on every searchDispatcher call to the newest search screen. Catalogs pushed by
     * handleSearchRequest don't change it.
     */
    private var currentFragment: Fragment? = null
    private var lastSearchFragment: Fragment? = null

    private var spinner: AlertDialog? = null

    /**
     * Made once per activity instance, so every backend search from this screen carries the same
     * id.
     */
    private val reqId = RequestUtils.generateUniqueRequestId()
    /**
     * Kept between the request and its callback so onResponse can label the catalog and onError
     * can name the missing code.
     */
    private var queryStr : String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        Thread.sleep(2000L)
        // The theme is set before super.onCreate so the views inflated next use it.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.let { setSupportActionBar(it) }


        // Must run before initExtras and searchDispatcher. It opens the local database and creates
        // Offliner.backEndService, which searchDispatcher hands to each search screen.
        Offliner.setContext(this)


        initExtras()
        // The car search screen is the start screen.
        searchDispatcher(SearchCarFragment.newInstance())


        // Crea un archivo vacío en el directorio de imágenes
        val cw = ContextWrapper(applicationContext)
        // This private "images" directory is separate from the "imgs" directory that Offliner
        // downloads product pictures into. Each launch adds another empty file with a random name.
        val directory: File = cw.getDir("images", Context.MODE_PRIVATE)
        val mypath = File(directory, "${UUID.randomUUID()}.jpg")
        try {
            val fos = FileOutputStream(mypath)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    private fun initExtras() {
        // The drawer is the activity's root view, the same id CatalogFragment uses as its parent,
        // so the drawer buttons are looked up through it.
        val drawerLayout = findViewById<DrawerLayout>(R.id.activity_main)
        drawerLayout.findViewById<Button>(R.id.buttonSearchCarExt).setOnClickListener {
            searchDispatcher(SearchCarFragment.newInstance())
             drawerLayout.closeDrawer(GravityCompat.START)
        }

        drawerLayout.findViewById<Button>(R.id.buttonSearchFmsExt).setOnClickListener {
            searchDispatcher(SearchFmsiFragment.newInstance())
            drawerLayout.closeDrawer(GravityCompat.START)
        }

        drawerLayout.findViewById<Button>(R.id.buttonNewApplications).setOnClickListener {
            searchDispatcher(NewApplitacationsFragment.newInstance())
            drawerLayout.closeDrawer(GravityCompat.START)
        }

        drawerLayout.findViewById<Button>(R.id.buttonCanjeManual).setOnClickListener {
            searchDispatcher(canjeManualTecnico.newInstance())
            drawerLayout.closeDrawer(GravityCompat.START)
        }

        drawerLayout.findViewById<Button>(R.id.buttonVelvetraExt).setOnClickListener {
            searchDispatcher(VelvetraFragment.newInstance())
             drawerLayout.closeDrawer(GravityCompat.START)
        }



        // SyncBtn stays hidden through the whole sync chain. SyncCatalogTask ends by calling
        // syncCatalogDone, which starts SyncImagesTask, and only that task's onPostExecute shows
        // the button again.
        drawerLayout.findViewById<ConstraintLayout>(R.id.buttonSyncExt).setOnClickListener {
            val syncBtn = findViewById<ImageView>(R.id.SyncBtn)
            syncBtn.visibility = View.GONE
            Offliner.SyncCatalogTask(this).execute(0)
        }




        findViewById<ImageButton>(R.id.btn_extras).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                Log.d("TAG","message");
                drawerLayout.openDrawer(GravityCompat.START)
            }
        })

        // Restores the normal toolbar state before opening the scanner screen with request code 1.
        drawerLayout.findViewById<Button>(R.id.buttonSearchScanExt).setOnClickListener {
            val searchBar = findViewById<LinearLayout>(R.id.buttonSearchRegular)
            searchBar.visibility = View.GONE
            val toolsBar = findViewById<LinearLayout>(R.id.buttonTools)
            toolsBar.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE
            val intent = Intent(this, SearchScannActivity::class.java)
            startActivityForResult(intent, 1)
        }


        val search = findViewById<EditText>(R.id.fld_search)
        findViewById<ImageButton>(R.id.btn_search).setOnClickListener {
            val toolsBar = findViewById<LinearLayout>(R.id.buttonTools)
            toolsBar.visibility = View.GONE
            // Hides the container while the search bar is open; the fragments and their views stay,
            // so Cancel, a new screen or Back from the catalog shows them again.
            findViewById<FrameLayout>(R.id.fragment_container).visibility = View.INVISIBLE
            val searchBar = findViewById<LinearLayout>(R.id.buttonSearchRegular)
            searchBar.visibility = View.VISIBLE
        }

        // Undoes the search button: the bar hides, and the toolbar and the fragment screen
        // underneath show again.
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            val searchBar = findViewById<LinearLayout>(R.id.buttonSearchRegular)
            searchBar.visibility = View.GONE
            val toolsBar = findViewById<LinearLayout>(R.id.buttonTools)
            toolsBar.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE
        }


        // Handles any editor action from the field, not only Search, and returns true to consume
        // it. The field stays disabled until stopSpinner re-enables it.
        search.setOnEditorActionListener{ v: TextView, actionId: Int, event: KeyEvent? ->
                v.isEnabled = false
                queryStr = v.text .toString()
                var query = QueryProducts()
                query.query = queryStr

                // All three callbacks are empty. Results arrive through onResponse and onError
                // instead.
                val reqListener = object: OnRequestListener {
                    override fun beforeRequest() {

                    }

                    override fun afterRequest(isDataSynced: Boolean) {

                    }

                    override fun afterRequestBeforeResponse() {

                    }
                }

                startSpinner()

                // Online, the answer arrives later in onResponse or onError, which stop the
                // spinner. Offline, the answer is built here at once.
                if (Offliner.isOnline()) {
                    Offliner.backEndService?.getProducts(this,reqId, query,false, null, reqListener)
                    Log.d("TAG", "SEARCH!!!" + query.query)
                } else {
                    Log.d("INTERNET :::", "ER")
                    // Matches the text anywhere in code or summary. An empty field gives the
                    // pattern %%, so every stored product with a code or summary is listed.
                    val searchLs = Offliner.localProductBy(queryStr ?: "")

                    val fragment = CatalogFragment()
                    fragment.kindStr = "Búsqueda Regular:"
                    fragment.queryStr = queryStr
                    fragment.countStr = searchLs.size.toString() + " Articulos"
                    fragment.productList.addAll(searchLs)

                    // Stopped before the fragment is pushed, in the same order as onResponse.
                    stopSpinner()

                    handleSearchRequest(fragment)
                }


                true
        }


    }


    /**
     * Called from SyncCatalogTask.onPostExecute, including after that task stops early without a
     * connection. The image task then checks the connection itself.
     */
    fun syncCatalogDone() {
        Offliner.SyncImagesTask(this).execute(0)
    }


    /**
     * Any SearchFragmentInterface passed here must also be a Fragment, since it is cast and
     * committed as one.
     */
    private fun searchDispatcher(searchFragment: SearchFragmentInterface ) {
        val searchBar = findViewById<LinearLayout>(R.id.buttonSearchRegular)
        searchBar.visibility = View.GONE
        val toolsBar = findViewById<LinearLayout>(R.id.buttonTools)
        toolsBar.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE

        // Each search screen gets this activity and the current backend helper. The helper is null
        // until Offliner.setContext has run.
        searchFragment.searchDelegate = this
        searchFragment.backEndService = Offliner.backEndService

        currentFragment = searchFragment as Fragment


        // Clears the whole back stack first, and replaces the search screen outside it, so switching
        // search screens never stacks them and Back on a search screen leaves the app. A catalog
        // added later sits on top, and Back returns to the search screen.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, searchFragment)
            .commit()
    }



    /**
     * Uses add rather than replace, so the search screen below keeps its view. The container is
     * made visible again because the search button left it INVISIBLE.
     */
    fun handleSearchRequest(catalog: CatalogFragment) {
        findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, catalog)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Builds the same catalog the offline branch builds, from the products of the returned page.
     * For example, 20 products give "20 Articulos".
     */
    override fun onResponse(response: Response<ProductSearchPage>?) {
        val data = response?.data as ProductSearchPage
        Log.d("FRITEC", "PRODUCT:::" + data.products.size)
        val fragment = CatalogFragment()
        fragment.kindStr = "Búsqueda Regular:"
        fragment.queryStr = queryStr
        fragment.countStr = data.products.size.toString() + " Articulos"
        fragment.productList.addAll(data.products)

        stopSpinner()

        handleSearchRequest(fragment)
    }

    /**
     * Any backend error is reported as the query not being found, with "- - -" when no query was
     * kept.
     */
    override fun onError(response: Response<ErrorList>?) {
        Log.d("FRITEC", "PRODUCT ER!!!")
        stopSpinner()

        notFound( queryStr ?:  "- - -" )
    }

    /**
     * The user can't cancel the dialog, so only stopSpinner closes it. Each call replaces spinner,
     * so only the latest dialog can be dismissed.
     */
    fun startSpinner(ctx: Context = this) {
        Log.d("FRITEC", "Start spinner:::")
        val layoutInflater = LayoutInflater.from(ctx)
        val promptView = layoutInflater.inflate(R.layout.spinner, null, false)

        val alertDialogBuilder = AlertDialog.Builder(this@MainActivity)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle("Un momento por favor")
        alertDialogBuilder.setView(promptView)

        spinner = alertDialogBuilder.create()

        spinner!!.show()
    }

    /**
     * Also re-enables the search field that was disabled at the start of a search, so it belongs
     * at the end of every search path.
     */
    fun stopSpinner() {
        Log.d("FRITEC", "STOPSPINNER:::")

        spinner?.dismiss()

         val search = findViewById<EditText>(R.id.fld_search)
        search.isEnabled = true
    }



    /**
     * setCustomTitle replaces the plain title with the grey, centred TextView, which carries the
     * same text.
     */
    fun notFound(codigo: String) {
        Log.d("FRITEC", "BARCODE NOT FOUND:::")
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Codigo Desconocido " + codigo)

        val tv = TextView(this)
        tv.text = "Codigo Desconocido " + codigo
        tv.setBackgroundColor(Color.LTGRAY)
        tv.setPadding(10, 10, 10, 10)
        tv.gravity = Gravity.CENTER
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
        alertDialogBuilder.setCustomTitle(tv)
        val msg = "Ese producto no fue encontrado \nen la base de datos actual."


        alertDialogBuilder.setMessage(msg)
        // The Ok button only closes the dialog.
        alertDialogBuilder.setPositiveButton("Ok") { dialog, id -> }
        alertDialogBuilder.show()
    }




}
