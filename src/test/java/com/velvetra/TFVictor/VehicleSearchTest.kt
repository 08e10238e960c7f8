/*
 * Robolectric tests of the vehicle search, built on five cascading spinners for year, make, model,
 * sub-model and engine. Each pick fills the next spinner and resets the ones after it. The
 * searches run online against the store, offline against synced batches, and with no match or an
 * unreachable store. pick and searchAndList drive the screen as a user would and read back the
 * listed codes.
 */
package com.velvetra.TFVictor

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VehicleSearchTest {
    private fun MainActivity.spinner(id: Int) = findViewById<Spinner>(id)

    /**
     * Reads each entry's string form, placeholder included.
     */
    private fun Spinner.items() = (0 until adapter.count).map { adapter.getItem(it).toString() }

    private fun MainActivity.pick(vararg picks: String) {
        // The list follows the cascade order, so the nth pick goes to the nth spinner.
        val spinners = listOf(R.id.spinnerYear, R.id.spinnerMake, R.id.spinnerModel, R.id.spinnerSubmod, R.id.spinnerMotor)
        picks.forEachIndexed { i, value ->
            val spinner = spinner(spinners[i])
            spinner.setSelection(spinner.items().indexOf(value))
            // Idling after each pick lets the next spinner refill before it is read.
            idle()
        }
    }

    private fun MainActivity.searchAndList(): List<String> {
        findViewById<View>(R.id.buttonSearchCar).performClick()
        val catalog = catalog()
        assertEquals("Búsqueda por Vehiculo", catalog.text(R.id.catalog_search_kind))
        val list = catalog.findViewById<ListView>(R.id.catalog_content_product_list)
        // The label must match the adapter's full count, while the returned codes cover only the
        // rows laid out as children.
        assertEquals("${list.adapter.count} Articulos", catalog.text(R.id.catalog_search_count))
        return (0 until list.childCount).map { list.getChildAt(it).text(R.id.lbl_code) }
    }

    @Test
    fun eachPickFillsTheNextSpinnerFromDataJsonAndResetsIt() {
        val main = launchApp()
        // The Seleccionar placeholder sits at position 0 in every list, ahead of the values.
        assertEquals(listOf("Seleccionar", "2015", "2016", "2018", "2019"), main.spinner(R.id.spinnerYear).items())

        main.pick("2016", "Ford", "Focus", "SE")
        assertEquals(listOf("Seleccionar", "Nissan", "Ford"), main.spinner(R.id.spinnerMake).items())
        assertEquals(listOf("Seleccionar", "Fiesta", "Focus"), main.spinner(R.id.spinnerModel).items())
        assertEquals(listOf("Seleccionar", "SE"), main.spinner(R.id.spinnerSubmod).items())
        assertEquals(listOf("Seleccionar", "2.0L"), main.spinner(R.id.spinnerMotor).items())

        // Picking 2016 again and then Nissan rebuilds the model list for that make and resets the
        // model spinner to the placeholder.
        main.pick("2016", "Nissan")
        assertEquals(listOf("Seleccionar", "Sentra"), main.spinner(R.id.spinnerModel).items())
        assertEquals(0, main.spinner(R.id.spinnerModel).selectedItemPosition)

        // A selection can arrive before the spinner has a row view to pass.
        val year = main.spinner(R.id.spinnerYear)
        // A direct call with a null view must not crash, and re-selecting the same year still
        // resets the make spinner to the placeholder.
        year.onItemSelectedListener!!.onItemSelected(year, null, year.selectedItemPosition, 0L)
        assertEquals(0, main.spinner(R.id.spinnerMake).selectedItemPosition)
    }

    @Test
    fun onlineSearchListsTheStoreMatchesAndSoporteOpensSupport() {
        val main = launchApp()
        main.findViewById<View>(R.id.buttonSupport).performClick()
        // Support opens its own activity, so it is checked through the next started intent.
        assertEquals(SoporteActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        main.pick("2015", "Nissan", "Versa")
        // With sub-model and engine left unset, 2015 Nissan Versa matches four products from the
        // store.
        assertEquals(listOf("TV1001", "TV1002", "TV1003", "TV1004"), main.searchAndList())
        // The latest dialog, the spinner dialog, must have closed once the results are listed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun offlineSearchListsTheLocalMatches() {
        val main = launchApp()
        // Both batches are stored locally while online, and then the connection is reported down,
        // so the results come from the local database.
        Offliner.remoteProductBatch(0)
        Offliner.remoteProductBatch(1)
        online(false)

        main.pick("2016", "Ford", "Fiesta", "SE", "1.6L")
        assertEquals(listOf("TV1013", "TV1014", "TV1015", "TV1016"), main.searchAndList())
    }

    @Test
    fun anOnlineSearchWithNoMatchOrAnErrorLeavesTheAppUsable() {
        val main = launchApp()
        main.pick("2019", "Chevrolet", "Spark")
        main.findViewById<View>(R.id.buttonSearchCar).performClick()
        // The spinner dialog is showing right after the click, before the store has answered.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        waitUntil("the spinner dialog to close") { !ShadowDialog.getLatestDialog().isShowing }
        // After it closes, the search field is enabled again and no catalogue has been pushed for
        // a search with no match.
        assertTrue(main.findViewById<EditText>(R.id.fld_search).isEnabled)
        assertFalse(main.supportFragmentManager.fragments.last() is CatalogFragment)

        // With the store stopped the request fails, yet the dialog must still close; finally
        // restarts the store for later tests.
        Store.down()
        try {
            main.findViewById<View>(R.id.buttonSearchCar).performClick()
            waitUntil("the spinner dialog to close after the error") { !ShadowDialog.getLatestDialog().isShowing }
        } finally {
            Store.up()
        }
    }
}
