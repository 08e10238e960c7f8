/*
 * Keeps a local copy of the product catalog in SQLite and serves the app's offline searches,
 * images and vehicle pickers. setContext, called once from the activity, configures the backend
 * helper, opens the database and creates the three tables. Every companion query reads that shared
 * db and returns empty results while it is null. SyncCatalogTask downloads product pages into
 * Product, and their image references into ImagesProduct with dld = 0. Through
 * MainActivity.syncCatalogDone it then starts SyncImagesTask, which downloads each pending image
 * into the private "imgs" directory and marks it done. The instance methods fill spinner adapters
 * from a nested year, make, model, submodel and motor tree read from the data.json asset.
 */
package com.velvetra.TFVictor

import android.content.Context
import android.content.ContextWrapper
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.WorkManager

import com.calvitro.mobile.lib.b2c.service.B2CContentServiceHelper
import com.calvitro.mobile.lib.b2c.service.B2CServiceHelper
import com.calvitro.mobile.lib.commerce.Configuration
import com.calvitro.mobile.lib.commerce.data.product.Product

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URI
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.security.SecureRandom

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

const val MARCAU = "TFVICTOR"
const val marcaL = "TFVictor"

/**
 * Instances are needed only for the fill*Array methods, which read assets through ctx. The
 * companion opens its own database rather than going through this helper.
 */
class Offliner(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION){

    private val ctx = context

    /**
     * Same schema that setContext creates, so whichever opens the file first leaves the same
     * tables.
     */
    override fun onCreate(dbe: SQLiteDatabase) {
        // code is the primary key, so the INSERT OR IGNORE in saveProductData keeps the first copy
        // of each product.
        dbe.execSQL("CREATE TABLE IF NOT EXISTS Product (code TEXT PRIMARY KEY, name TEXT, summary TEXT, images TEXT)")
        // dld is 0 while an image is pending and 1 once downloadImage has saved it. UNIQUE(code,
        // url, name) lets repeat syncs skip rows already recorded.
        dbe.execSQL("CREATE TABLE IF NOT EXISTS ImagesProduct (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, formato TEXT, url TEXT, name TEXT, dld INTEGER DEFAULT 0, UNIQUE(code, url, name) )")
        dbe.execSQL("CREATE TABLE IF NOT EXISTS Historial (id INTEGER PRIMARY KEY AUTOINCREMENT, busqueda TEXT, tipo INTEGER, fecha TEXT, isOffline INTEGER)")
    }

    override fun onUpgrade(dbe: SQLiteDatabase, oldVal: Int, newVal: Int) {

    }

    /**
     * Adds "Seleccionar" first, then each top-level key of data.json as a year. This adapter isn't
     * cleared, so a second call appends the years again. An unreadable or malformed asset leaves
     * only the placeholder.
     */
    fun fillYearArray(yearArray:ArrayAdapter<String>):ArrayAdapter<String>{
        yearArray.add("Seleccionar")
        try {
            val inputStream = ctx.assets.open("data.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val json = String(buffer, Charsets.UTF_8)
            val jsonObj = JSONObject(json)
            val allYears = jsonObj.keys()
            while (allYears.hasNext()) {
                val yearText = allYears.next()
                yearArray.add(yearText)
            }
        }catch(iex:IOException){iex.printStackTrace()}catch (jex:JSONException){jex.printStackTrace()}
        return yearArray
    }

    /**
     * Each fill method re-reads and parses the whole asset. The tree is keyed year, then make,
     * model, submodel and motor, so for year "2015" this lists the keys of the "2015" object. An
     * unknown year throws JSONException, which is caught and leaves just "Seleccionar".
     */
    fun fillMakeArray(makeArray:ArrayAdapter<String>,year: String):ArrayAdapter<String>{
        makeArray.clear()
        makeArray.add("Seleccionar")
        try {
            val inputStream = ctx.assets.open("data.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val json = String(buffer, Charsets.UTF_8)
            val jsonObj = JSONObject(json)
            val allMakes = jsonObj.getJSONObject(year).keys()
            while (allMakes.hasNext()) {
                val makeText = allMakes.next()
                makeArray.add(makeText)
            }
        }catch(iex:IOException){iex.printStackTrace(); return makeArray}catch (jex: JSONException){jex.printStackTrace()}

        // An IOException returns before this notify, but a JSONException still reaches it.
        makeArray.notifyDataSetChanged()
        return makeArray
    }

    /**
     * Walks two levels down: the keys of data[year][make], after the placeholder.
     */
    fun fillModelArray(modelArray:ArrayAdapter<String>,year: String, make: String):ArrayAdapter<String>{
        modelArray.clear()
        modelArray.add("Seleccionar")
        try {
            val inputStream = ctx.assets.open("data.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val json = String(buffer, Charsets.UTF_8)
            val jsonObj = JSONObject(json)
            val allModels = jsonObj.getJSONObject(year).getJSONObject(make).keys()
            while (allModels.hasNext()) {
                val modelText = allModels.next()
                modelArray.add(modelText)
            }
        }catch(iex:IOException){iex.printStackTrace(); return modelArray}catch (jex: JSONException){jex.printStackTrace()}

        modelArray.notifyDataSetChanged()
        return modelArray
    }

    /**
     * Walks three levels down: the keys of data[year][brand][model].
     */
    fun fillSubmodelArray(dataArray:ArrayAdapter<String>,year: String, brand: String, model:String):ArrayAdapter<String>{
        dataArray.clear()
        dataArray.add("Seleccionar")
        try {
            val inputStream = ctx.assets.open("data.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val json = String(buffer, Charsets.UTF_8)
            val jsonObj = JSONObject(json)
            val allSub = jsonObj.getJSONObject(year).getJSONObject(brand).getJSONObject(model).keys()
            while (allSub.hasNext()) {
                val subText = allSub.next()
                dataArray.add(subText)
            }
        }catch(iex:IOException){iex.printStackTrace(); return dataArray}catch (jex: JSONException){jex.printStackTrace()}

        dataArray.notifyDataSetChanged()
        return dataArray
    }

    /**
     * Walks four levels down: the keys of data[year][brand][model][subm]. The placeholder stays
     * first here as in every fill method, and localProductBy ignores it as a filter value.
     */
    fun fillMotorArray(dataArray:ArrayAdapter<String>,year: String, brand: String, model:String, subm:String):ArrayAdapter<String>{
        dataArray.clear()
        dataArray.add("Seleccionar")
        try {
            val inputStream = ctx.assets.open("data.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val json = String(buffer, Charsets.UTF_8)
            val jsonObj = JSONObject(json)
            val allMot = jsonObj.getJSONObject(year).getJSONObject(brand).getJSONObject(model).getJSONObject(subm).keys()
            while (allMot.hasNext()) {
                val motText = allMot.next()
                dataArray.add(motText)
            }
        }catch(iex:IOException){iex.printStackTrace(); return dataArray}catch (jex: JSONException){jex.printStackTrace()}

        dataArray.notifyDataSetChanged()
        return dataArray
    }

    /**
     * Downloads pending images one at a time on a background thread and reports progress in the
     * drawer's sync label. It holds the activity weakly, so a closed activity isn't kept alive and
     * UI updates are skipped once it is gone.
     */
    class SyncImagesTask internal constructor(context: MainActivity) : AsyncTask<Int, String, String>() {

        private val activityReference: WeakReference<MainActivity> = WeakReference(context)
        override fun doInBackground(vararg params: Int?): String {
            // Without a network it reports the error and stops. onPostExecute still shows the sync
            // button again.
            if(!isOnline()){
                publishProgress("Er: Requere Internet ...")
                return "Er: Requere Internet ..."
            }
            // Both counts are of distinct name and url pairs, so an image shared by several
            // products counts once. downloadImage marks all of that image's rows, which keeps the
            // done count in step.
            val imagesCount = localImagesCount()
            // progress is the companion counter also used by SyncCatalogTask. Here it starts at
            // the number of images already downloaded, so a later run resumes; with 50 images and
            // 10 done, 40 remain for the loop.
            progress = localImagesCount("where dld > 0")
            publishProgress("Descarga Imagenes: $progress%.")
            while(progress < imagesCount){
                val nextImg = nextDownloadImg()
                if(nextImg.first < 0) continue
                val downloaded = downloadImage(nextImg)
                // The percentage is taken before this image is added. With 50 images and progress
                // 10 it reports 20%, and progress becomes 11 if the download succeeded. A failed
                // download adds 0, and the same pending row, still the highest id, is picked
                // again.
                publishProgress("Descarga Imagenes: "+progress*100/imagesCount+"%.")
                progress += downloaded

            }
            publishProgress("Descarga Completa.")
            return "Descarga Imagenes: 100% Done."

        }

        /**
         * Shows the sync button that the drawer's sync click hid, which ends the
         * catalog-then-images chain.
         */
        override fun onPostExecute(result: String) {
            // get a reference to the activity if it is still there
            activityReference.get()?.findViewById<ImageView>(R.id.SyncBtn)?.visibility = View.VISIBLE
        }
        /**
         * Runs on the main thread. Only the first message is shown, and nothing is written once
         * the activity is finishing or has been collected.
         */
        override fun onProgressUpdate(vararg messages: String) {
            // get a reference to the activity if it is still there
            val activity =  activityReference.get()
            if(activity != null && !activity.isFinishing)
                activity.findViewById<ConstraintLayout>(R.id.buttonSyncExt).findViewById<TextView>(R.id.catalogSyncLbl).text = messages.firstOrNull()
        }
        override fun onPreExecute() {
        }
    }
    /**
     * Fetches the remote catalog page by page, stores each page through remoteProductBatch, then
     * hands over to the image task.
     */
    class SyncCatalogTask internal constructor(context: MainActivity) : AsyncTask<Int, String, String>() {

        private val activityReference: WeakReference<MainActivity> = WeakReference(context)
        override fun doInBackground(vararg params: Int?): String {
            val maxPages:Int
            if(!isOnline()){
                publishProgress("Er: Requere Internet ...")
                return "Er: Requere Internet ..."
            }else maxPages = remoteProdPagesCount()

            // maxPages comes from remoteProdPagesCount and is 0 for a malformed reply, so then no
            // page is fetched. Pages are indexed by the shared progress counter from its current
            // value; from 0 with maxPages 5, the messages read 0%, 20%, 40%, 60% and 80% before
            // the final 100% line.
            while(progress < maxPages){
                // The page's return value isn't checked, so a page that fails to load or parse
                // adds no products and the loop moves on.
                remoteProductBatch(progress)
                Log.d("TFVICTOR", "BACKGROUND count:::"+progress+" +PRODS:: " + progress*100/maxPages)
                publishProgress("Descarga Productos: "+(progress*100/maxPages).toString() +"%")
                progress += 1
            }

            publishProgress("Descarga Productos: 100% Done.")
            return "Descarga Productos: 100% Done."
        }

        /**
         * Runs after the no-network early return too, so syncCatalogDone starts the image task in
         * every case.
         */
        override fun onPostExecute(result: String) {
            // get a reference to the activity if it is still there
            activityReference.get()?.syncCatalogDone()
        }
        /**
         * Same label update as the image task: only the first message is shown, and only while the
         * activity is alive and not finishing.
         */
        override fun onProgressUpdate(vararg messages: String) {
            // get a reference to the activity if it is still there
            val activity =  activityReference.get()
            if(activity != null && !activity.isFinishing)
                activity.findViewById<ConstraintLayout>(R.id.buttonSyncExt).findViewById<TextView>(R.id.catalogSyncLbl).text = messages.firstOrNull()
        }
        override fun onPreExecute() {
        }
    }

    /**
     * State shared by every caller: the backend helper, the open database, a weakly held context
     * and the sync counter. setContext must run first, since context and workManager are lateinit
     * and db stays null until it opens.
     */
    companion object {
        private val DATABASE_VERSION = 1
        private val DATABASE_NAME = "products.db"

        private val configuration = Configuration()
        private  lateinit var workManager: WorkManager
        lateinit private var context: WeakReference<Context>
        var backEndService: B2CContentServiceHelper? = null;
        /**
         * SyncImagesTask sets this before its loop, and SyncCatalogTask starts from whatever value
         * it holds.
         */
        private var progress = 0;
        private var db: SQLiteDatabase? = null;
        /**
         * Configures the backend catalog ids and main category, builds the socket factory and
         * hostname check that the helper uses, then opens products.db.
         */
        public fun setContext(con: Context){
            context = WeakReference(con)
            configuration.setBackendUrl("https://store.example");
            configuration.setCatalogId("velvetraProductCatalog");
            configuration.setCatalog("TFVictor");
            configuration.setCatalogVersionId("Online");
            configuration.setCatalogAuthority("com.mx.mobile.TFVictor.provider");
            configuration.setCatalogIdMainCategory("MOL"); //Main category of the catalog

            val host = "store.example"
            // Only the backend host is accepted, and its certificate must match it
            val verifier = object : HostnameVerifier {
                override fun verify(hostname: String, session: SSLSession): Boolean {
                    return hostname == host && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                }
            }

            val sc = SSLContext.getInstance("SSL")
            sc.init(null, null, SecureRandom())

            val socketFactory = sc.socketFactory

            workManager = WorkManager.getInstance(con);

            // The helper gets the context through the weak reference, which still points at the
            // context passed in just above.
            backEndService = B2CServiceHelper(context.get(), configuration, socketFactory, verifier, true);
            try {
                // getDatabasePath gives the same file the SQLiteOpenHelper would use, so both see
                // one products.db.
                val files: String = context.get()?.getDatabasePath(DATABASE_NAME).toString()
                Log.d("SQL::: :", "PATH "+files)
                // A SQLException here is swallowed and leaves db null. Every local query then
                // returns an empty list, null or 0, and the inserts are skipped.
                db = SQLiteDatabase.openDatabase(files, null, SQLiteDatabase.CREATE_IF_NECESSARY)
                db?.execSQL("CREATE TABLE IF NOT EXISTS Product (code TEXT PRIMARY KEY, name TEXT, summary TEXT, images TEXT)")
                db?.execSQL("CREATE TABLE IF NOT EXISTS ImagesProduct (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, formato TEXT, url TEXT, name TEXT, dld INTEGER DEFAULT 0, UNIQUE(code, url, name) )")
                db?.execSQL("CREATE TABLE IF NOT EXISTS Historial (id INTEGER PRIMARY KEY AUTOINCREMENT, busqueda TEXT, tipo INTEGER, fecha TEXT, isOffline INTEGER)")
            }catch(e: SQLException){}
        }

        /**
         * Needs setContext first. Below API 23 it requires a connected Wi-Fi or mobile network.
         * From 23 on it only asks whether the active network has a Wi-Fi or cellular transport, so
         * an Ethernet-only connection counts as offline.
         */
        public fun isOnline():Boolean{
            val connManager = context.get()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            if (Build.VERSION.SDK_INT < 23) {
                val networkInfo = connManager.activeNetworkInfo

                if (networkInfo != null) {
                    return networkInfo.isConnected &&
                            (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)
                }
            } else {
                val network = connManager.activeNetwork

                if (network != null) {
                    val nc = connManager.getNetworkCapabilities(network)

                    return nc!!.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                }
            }

            return false
        }

        /**
         * Exact match on code. Columns 0 to 2 map to code, name and description, and the images
         * column isn't read. No match or no database gives an empty list.
         */
        fun localProductById(productId: String):Collection<Product>{
            val resultProductList: MutableCollection<Product> = ArrayList()
            val productsCur = db?.rawQuery("SELECT * FROM Product WHERE code = ?", arrayOf(productId))
            Log.d("SQL::: :", "SELECT * FROM Product WHERE code = '"+productId+"'")
            if((productsCur?.count?:0) < 1) return resultProductList
            with(productsCur){
                this?.moveToFirst()
                do{
                    val product = Product()
                    product.code = this?.getString(0).orEmpty()
                    product.name = this?.getString(1).orEmpty()
                    product.description = this?.getString(2).orEmpty()
                    resultProductList.add(product)
                }while(this?.moveToNext()?:false)
            }
            productsCur?.close()
            return resultProductList
        }
        /**
         * Substring match on code or summary: "ab" becomes "%ab%". SQLite LIKE ignores ASCII case,
         * so a code such as XAB1 also matches.
         */
        fun localProductBy(keyVal: String):Collection<Product>{
            val resultProductList: MutableCollection<Product> = ArrayList()
            val productsCur = db?.rawQuery("SELECT * FROM Product WHERE code LIKE ? OR summary LIKE ?", arrayOf("%$keyVal%", "%$keyVal%"))
            if((productsCur?.count?:0) < 1) return resultProductList
            with(productsCur){
                this?.moveToFirst()
                do{
                    val product = Product()
                    product.code = this?.getString(0).orEmpty()
                    product.name = this?.getString(1).orEmpty()
                    product.description = this?.getString(2).orEmpty()
                    resultProductList.add(product)
                }while(this?.moveToNext()?:false)
            }
            productsCur?.close()
            return resultProductList
        }
        /**
         * Matches the vehicle text embedded in each summary's HTML. The pattern begins at the tail
         * of a label ending in "o:", then adds the year and "</p>", then optional make and model
         * parts. Empty values and "Seleccionar" are left out. For 2015, Ford and Focus the pattern
         * is %o: 2015</p><p>Marca: Ford</p><p>Modelo: Focus%.
         */
        fun localProductBy(year:String, brand:String, model: String, subMod:String, motor:String):Collection<Product>{
            val resultProductList: MutableCollection<Product> = ArrayList()
            var qRaw = "o: $year</p>"
            if(  brand.length > 0 && brand != "Seleccionar") qRaw += "<p>Marca: $brand</p>"
            if(  model.length > 0 && model != "Seleccionar") qRaw += "<p>Modelo: $model"

            val productsCur = db?.rawQuery("SELECT * FROM Product WHERE summary LIKE ? ", arrayOf("%$qRaw%"))
            if((productsCur?.count?:0) < 1) return resultProductList
            with(productsCur){
                this?.moveToFirst()
                do{
                    val product = Product()
                    product.code = this?.getString(0).orEmpty()
                    product.name = this?.getString(1).orEmpty()
                    product.description = this?.getString(2).orEmpty()
                    resultProductList.add(product)
                }while(this?.moveToNext()?:false)
            }
            productsCur?.close()
            return resultProductList
        }

        /**
         * The computed column takes 19 characters of summary starting at the first "FMSI:", which
         * is the label plus 14 more characters. The search text is matched anywhere inside that
         * slice.
         */
        fun localProductsBy(fmsi:String):Collection<Product>{
            val resultProductList: MutableCollection<Product> = ArrayList()
            val productsCur = db?.rawQuery("SELECT *, substr( summary, instr(summary, 'FMSI:'), 19) as fmsi FROM Product WHERE fmsi LIKE ?", arrayOf("%$fmsi%"))
            if((productsCur?.count?:0) < 1) return resultProductList
            with(productsCur){
                this?.moveToFirst()
                do{
                    val product = Product()
                    product.code = this?.getString(0).orEmpty()
                    product.name = this?.getString(1).orEmpty()
                    product.description = this?.getString(2).orEmpty()
                    resultProductList.add(product)
                }while(this?.moveToNext()?:false)
            }
            productsCur?.close()
            return resultProductList
        }

        /**
         * Reads the product's first recorded image from the imgs directory that downloadImage
         * writes to. Returns null when there is no row, the file isn't there yet or it can't be
         * decoded.
         */
        fun  localProductImage(code:String):Bitmap? {
            var b: Bitmap? = null
            val imgCur = db?.rawQuery("SELECT name FROM ImagesProduct WHERE code = ?", arrayOf(code))
            if((imgCur?.count?:0) > 0){
                imgCur?.moveToFirst()
                if(imgCur?.getString(0) != null || imgCur?.getString(0)?.length?:0 > 3){
                    val fname = imgCur?.getString(0).orEmpty()
                    val imgsDir = ContextWrapper(context.get()).getDir("imgs", Context.MODE_PRIVATE)
                    val imgFile = File(imgsDir, fname)
                    try{
                        val inputStream = FileInputStream(imgFile)
                        b = BitmapFactory.decodeStream(inputStream)
                        inputStream.close()
                    }catch(e:Exception){
                        e.printStackTrace()
                    }
                }
            }
            imgCur?.close()
            return b
        }
        /**
         * Orders the product's rows by formato but decodes only the first, so the list holds at
         * most one bitmap.
         */
        fun  localProductImages(code:String):ArrayList<Bitmap> {
            val bArr = ArrayList<Bitmap>()
            val imgCur = db?.rawQuery("SELECT name FROM ImagesProduct WHERE code = ?  order by formato", arrayOf(code))
            if((imgCur?.count?:0) > 0){
                imgCur?.moveToFirst()
                if(imgCur?.getString(0) != null || imgCur?.getString(0)?.length?:0 > 3){
                    val fname = imgCur?.getString(0).orEmpty()
                    val imgsDir = ContextWrapper(context.get()).getDir("imgs", Context.MODE_PRIVATE)
                    val imgFile = File(imgsDir, fname)
                    try{
                        val inputStream = FileInputStream(imgFile)
                        val b = BitmapFactory.decodeStream(inputStream)
                        bArr.add(b)
                        inputStream.close()
                    }catch(e:Exception){
                        e.printStackTrace()
                    }
                }
            }
            imgCur?.close()
            return bArr
        }

        /**
         * Asks for the pagination block only. totalPages is the number of 20-product pages that
         * the catalog sync will walk, and malformed JSON gives 0.
         */
        fun remoteProdPagesCount():Int{
            val pages = java.net.URL("https://store.example/rest/v2/TFVictor/products/search?fields=pagination&currentPage=0&pagesSize=20").readText()
            Log.d("TFVICTOR", "WEB > > > > > "+pages)
            try {
                val allJSON: JSONObject = JSONObject(pages)
                val paginationData: JSONObject = allJSON.getJSONObject("pagination")
                return paginationData.getInt("totalPages")
            }catch (je:JSONException){
                je.printStackTrace()

            }
            return 0
        }
        /**
         * filter is spliced into the inner query as raw SQL, for example "where dld > 0" for the
         * downloaded count. The default counts every distinct image.
         */
        fun localImagesCount(filter:String = ""):Int{
            val cntQuery = "SELECT count() as total FROM (SELECT DISTINCT name, url FROM ImagesProduct $filter)"
            Log.d("TFVICTOR", "SQL > > > > > "+cntQuery)
            val cur: Cursor? = db?.rawQuery(cntQuery, null)
            if(cur == null || cur.count < 1) return 0
            cur.moveToFirst()
            val imgCount = cur.getInt(0)
            cur.close()
            return imgCount
        }
        /**
         * Among rows with dld 0, SQLite returns the name and url of the row holding max(id), so
         * the newest pending image is fetched first.
         */
        private fun nextDownloadImg():Triple<Int,String, String>{
            val cur:Cursor? = db?.rawQuery("SELECT max(id), name, url FROM ImagesProduct WHERE dld < 1",null)
            if(cur == null || cur.count < 1){
                return Triple(-1,"","")
            }
            var id=-1; var name=""; var url=""
            with(cur){
                cur.moveToFirst()
                id = cur.getInt(0)
                name = cur.getString(1)
                url = cur.getString(2)
            }
            cur.close()
            return  Triple(id, name, url)
        }
        /**
         * Fetches one page of 20 full products and saves each one. A network error or a body under
         * 10 characters counts as an empty page. A JSON error stops at the product that failed,
         * and the products saved before it stay.
         */
        fun remoteProductBatch(at: Int):Int{
            val pagesURI = "https://store.example/rest/v2/TFVictor/products/search?fields=FULL&currentPage=" + at + "&pagesSize=20"
            val products:String
            try {
                products = java.net.URL(pagesURI).readText()
            }catch(ex:Exception){
                Log.d("TFVICTOR", "NETWORK EXCEPTION ::: will try again")
                return 0
            }

            if(products.length < 10){ return 0 }
            try {
                val allJSON: JSONObject = JSONObject(products)
                val prodArr: JSONArray = allJSON.getJSONArray("products")
                val paginationData: JSONObject = allJSON.getJSONObject("pagination")
                Log.d("TFVICTOR", "PRODS PAGE ::: "+paginationData.getInt("currentPage"));
                var totalProds = 0
                for (i in 0 until prodArr.length()) {
                    totalProds += saveProductData(prodArr.getJSONObject(i))
                }
                return totalProds
            }catch (je:JSONException){
                je.printStackTrace()

            }
            return 0
        }

        /**
         * INSERT OR IGNORE keeps the first stored copy of a product, so a later sync doesn't
         * update its name or summary, though its images are still recorded. A missing description
         * throws JSONException, which remoteProductBatch catches.
         */
        private fun saveProductData(prodDic:JSONObject):Int{
            val code = prodDic.getString("code")
            val name = prodDic.getString("name")
            val summary = prodDic["description"]
            val query = "INSERT OR IGNORE INTO Product (code, name, summary) VALUES (?, ?, ?)"
            Log.d("CODE:::",code)
            db?.execSQL(query, arrayOf(code, name, summary.toString()))

            if(prodDic.has("images")){
                val imgsArr = prodDic.getJSONArray("images")
                for (j in 0 until imgsArr.length()){
                    val imgD: JSONObject = imgsArr.getJSONObject(j)
                    saveProductImageData(imgD, code)
                }
            }
            return 0
        }
        /**
         * The file name is the last segment of the URL path. For /medias/brake-01.jpg?context=x,
         * URI.path drops the query, so the name is brake-01.jpg. Rows start pending, and a row
         * already present for the same code, url and name is ignored.
         */
        private fun saveProductImageData(imgDic:JSONObject, pCode:String):Int{
            val format = imgDic.getString("format")
            val imgURL = imgDic["url"] as String
            val path = URI(imgURL).path
            val idx = path.lastIndexOf('/') + 1
            val imgName = path.substring(idx)

            val query = "INSERT OR IGNORE INTO ImagesProduct (code, formato, url, name, dld) VALUES (?, ?, ?, ?, 0)"

            db?.execSQL(query, arrayOf(pCode, format, imgURL, imgName))
            return 0
        }

        /**
         * On success, the file is written to imgs/<name>, every row of that image (name and url, as
         * localImagesCount counts them) is marked dld = 1, and 1 is returned. An IOException leaves the row pending and returns 0.
         */
        private fun downloadImage(nextImg:Triple<Int,String, String>):Int{
            // The stored url is treated as a path on the backend host.
            val urlStr = "https://store.example" + nextImg.third
            val url = java.net.URL(urlStr)
            val imgsDir = ContextWrapper(context.get()).getDir("imgs", Context.MODE_PRIVATE)
            // Files are named by the image name alone, so two urls that end in the same name write
            // the same file.
            var file = File(imgsDir, nextImg.second)
            try {
                val rbc:ReadableByteChannel = Channels.newChannel(url.openStream())
                if(rbc != null){
                    val fos: FileOutputStream = FileOutputStream(file)
                    fos.channel.transferFrom(rbc, 0, Long.MAX_VALUE)
                    fos.flush()
                    fos.close()
                    Log.d("FILE::: :", "PATH "+file)
                    db?.execSQL("UPDATE ImagesProduct SET dld = 1 WHERE id = " + nextImg.first)
                    db?.execSQL("UPDATE ImagesProduct SET dld = 1 WHERE name = ? AND url = ?", arrayOf(nextImg.second, nextImg.third))
                    return 1
                }

            }catch (e: IOException) {e.printStackTrace()}
            return 0
        }
    }
}
