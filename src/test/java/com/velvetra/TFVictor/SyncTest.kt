/*
 * Robolectric tests of the offline catalogue. A sync started from the drawer should fill the local
 * product and image tables and the imgs directory, so an offline search finds products with
 * thumbnails. Local queries should match by code, by text and by vehicle fields. A sync without a
 * connection should report that internet is required.
 */
package com.velvetra.TFVictor

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import com.calvitro.mobile.lib.commerce.data.product.Product
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private fun codes(products: Collection<Product>) = products.map { it.code }

    @Test
    fun syncFromTheDrawerStoresTheCatalogueAndItsImagesForOfflineSearch() {
        val main = launchApp()
        val syncIcon = main.findViewById<View>(R.id.SyncBtn)
        main.findViewById<View>(R.id.buttonSyncExt).performClick()
        // The sync icon is hidden while the sync runs and shown again when it ends, so both the
        // label and the icon are awaited.
        assertEquals(View.GONE, syncIcon.visibility)

        waitUntil("the sync") { main.text(R.id.catalogSyncLbl) == "Descarga Completa." && syncIcon.visibility == View.VISIBLE }
        // Every synced product matches TV, so this counts the whole catalogue of 24.
        assertEquals(24, Offliner.localProductBy("TV").size)
        assertEquals(12, Offliner.localImagesCount())
        // The dld > 0 filter counts image rows marked as downloaded: all 12 after a full sync,
        // against 0 when only batches were loaded.
        assertEquals(12, Offliner.localImagesCount("where dld > 0"))
        assertEquals(12, main.getDir("imgs", Context.MODE_PRIVATE).list()!!.size)
        // The stored image keeps the 40-pixel width of the full product image.
        assertEquals(40, Offliner.localProductImages("TV1008")[0].width)

        online(false)
        main.search("Versa")
        val catalog = main.catalog()
        assertEquals("4 Articulos", catalog.text(R.id.catalog_search_count))
        val row = catalog.findViewById<ListView>(R.id.catalog_content_product_list).getChildAt(0)
        // Offline, the row's thumbnail comes from the synced files and is 20 pixels wide.
        assertEquals(20, row.findViewById<ImageView>(R.id.img_pro).bitmapWidth())
    }

    @Test
    fun localQueriesFollowTheirRules() {
        Store.up()
        Offliner.setContext(app)
        // Loading the two batches leaves every image row undownloaded, as the dld check below
        // shows.
        Offliner.remoteProductBatch(0)
        Offliner.remoteProductBatch(1)

        assertEquals(listOf("TV1001"), codes(Offliner.localProductById("TV1001")))
        // TV101 matches the ten codes TV1010 to TV1019 in this order, not only a code equal to it.
        assertEquals((1010..1019).map { "TV$it" }, codes(Offliner.localProductBy("TV101")))
        assertEquals(listOf("TV1009", "TV1010", "TV1011", "TV1012"), codes(Offliner.localProductBy("sentra")))
        // Seleccionar and empty strings count as unset fields, so only the year 2015 narrows the
        // result, to eight products.
        assertEquals(8, Offliner.localProductBy("2015", "Seleccionar", "", "", "").size)
        assertEquals(listOf("TV1021", "TV1022", "TV1023", "TV1024"), codes(Offliner.localProductBy("2018", "Nissan", "March", "Sense", "1.6L")))
        assertEquals(listOf("TV1001"), codes(Offliner.localProductsBy("D1100")))
        assertEquals(12, Offliner.localImagesCount())
        assertEquals(0, Offliner.localImagesCount("where dld > 0"))
        assertEquals(0, Offliner.localProductImages("TV1001").size)
    }

    @Test
    fun syncWhileOfflineAsksForInternet() {
        val main = launchApp()
        online(false)
        main.findViewById<View>(R.id.buttonSyncExt).performClick()
        // The label must read exactly this text.
        waitUntil("the message") { main.text(R.id.catalogSyncLbl) == "Er: Requere Internet ..." }
    }
}
