/*
 * Robolectric tests that drive the launched main screen against the local HTTPS store from
 * TestSupport. They cover the start-up state with its database and image directory, the drawer's
 * entries, online text search into the catalogue and product screens, a catalogue restored from
 * saved state, and the dialog shown when the store is unreachable. Each test launches a fresh
 * activity with launchApp. It waits with waitUntil for work that completes off the main thread.
 */
package com.velvetra.TFVictor

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * isShown is true only when the view and all its ancestors are visible and attached, so this
     * tells whether the vehicle search is the screen in front.
     */
    private fun MainActivity.showsVehicleSearch() = findViewById<View>(R.id.spinnerYear)?.isShown == true

    @Test
    fun startsOnTheVehicleSearchWithItsDatabase() {
        val main = launchApp()

        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SearchCarFragment)
        assertNotNull(main.findViewById<Spinner>(R.id.spinnerYear))
        // Opening read-only neither creates nor changes the file; openDatabase throws if
        // products.db does not exist.
        val db = SQLiteDatabase.openDatabase(main.getDatabasePath("products.db").path, null, SQLiteDatabase.OPEN_READONLY)
        // Reads the first column of each row until moveToNext returns false; generateSequence
        // stops at the first null, and use closes the cursor.
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        assertTrue(tables.containsAll(listOf("Product", "ImagesProduct", "Historial")))
        // getDir creates the directory if it is missing, so list() is not null here, and exactly
        // one file is expected in it at start-up.
        assertEquals(1, main.getDir("images", Context.MODE_PRIVATE).list()!!.size)

        // Back on the first screen finishes the activity, which shows that no fragment sits on the
        // back stack at start.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun drawerEntriesOpenTheirScreensAndCloseTheDrawer() {
        val main = launchApp()
        val drawer = main.findViewById<DrawerLayout>(R.id.activity_main)
        // linkedMapOf keeps insertion order, so the entries are tried in this sequence and the
        // last one returns to the vehicle search; null means no web page is expected.
        val pages = linkedMapOf(
            R.id.buttonSearchFmsExt to "http://docs.example/torque/",
            R.id.buttonNewApplications to "https://apps.example/home",
            R.id.buttonCanjeManual to "https://docs.example/canje-manual-tecnico/",
            R.id.buttonVelvetraExt to "https://velvetra.example/",
            R.id.buttonSearchCarExt to null)
        for ((button, url) in pages) {
            // Choosing an entry closes the drawer, so it is reopened each round; frames lets the
            // open and close animations finish before the drawer state is checked.
            main.findViewById<View>(R.id.btn_extras).performClick()
            main.frames()
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))
            main.findViewById<View>(button).performClick()
            main.frames()
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            // The url is read from the WebView shadow's last loaded url, which is recorded without
            // any network access.
            val shown = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
            if (url == null) assertTrue(shown is SearchCarFragment)
            else assertEquals(url, shadowOf(shown.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        }

        // The scan entry starts its own activity instead of swapping a fragment, so it is checked
        // through the next started intent.
        main.findViewById<View>(R.id.buttonSearchScanExt).performClick()
        assertEquals(SearchScannActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun onlineTextSearchListsTheStoreMatchesWithTheirImages() {
        val main = launchApp()
        // Opening search shows the regular-search button, and cancel hides it again and leaves the
        // vehicle search in front.
        main.findViewById<View>(R.id.btn_search).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.buttonSearchRegular).visibility)
        main.findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.buttonSearchRegular).visibility)
        assertTrue(main.showsVehicleSearch())

        main.search("balata")
        val catalog = main.catalog()
        assertEquals("6 Articulos", catalog.text(R.id.catalog_search_count))
        val list = catalog.findViewById<ListView>(R.id.catalog_content_product_list)
        // Children exist only because catalog() populated the list's rows.
        val row = list.getChildAt(0)
        assertEquals("TV1001", row.text(R.id.lbl_code))
        // Thumbnails load asynchronously, so the row is polled until it shows a bitmap 20 pixels
        // wide.
        waitUntil("the row's thumbnail") { row.findViewById<ImageView>(R.id.img_pro).bitmapWidth() == 20 }

        shadowOf(list).performItemClick(0)
        // startActivity does not launch anything under Robolectric, so the recorded intent is
        // built into a ProductActivity here; its full image is expected to be 40 pixels wide.
        val product = Robolectric.buildActivity(ProductActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("TV1001", product.text(R.id.productdet_codigo))
        waitUntil("the product image") { product.findViewById<ZoomableImageView>(R.id.productdet_image).bitmapWidth() == 40 }

        // A catalogue that the system recreates from its saved state shows the same rows.
        val fm = main.supportFragmentManager
        // A new CatalogFragment seeded with the saved state of the shown one imitates a recreation
        // by the system, and it must list the same six rows without a new search.
        main.handleSearchRequest(CatalogFragment().apply { setInitialSavedState(fm.saveFragmentInstanceState(fm.fragments.last())) })
        idle()
        val recreated = main.catalog()
        assertEquals("6 Articulos", recreated.text(R.id.catalog_search_count))
        assertEquals(6, recreated.findViewById<ListView>(R.id.catalog_content_product_list).adapter.count)
        // Two Back presses, one for each catalogue added, return to the vehicle search.
        repeat(2) { main.onBackPressed(); idle() }
        assertTrue(main.showsVehicleSearch())
    }

    @Test
    fun aFailedSearchShowsTheUnknownCodeDialog() {
        val main = launchApp()
        // The store is stopped so the search request fails; finally restarts it even if the wait
        // times out, because later tests need the server running.
        Store.down()
        try {
            main.search("balata")
            waitUntil("the dialog") { "Codigo Desconocido balata" in latestDialogTexts() }
        } finally {
            Store.up()
        }
    }
}
