/*
 * Shared helpers for the Robolectric tests: a local HTTPS store started on demand, a network-state
 * switch, looper pumping and polling, app launch, search and catalogue navigation, and readers for
 * text, bitmap widths and dialog contents. Tests call Store.up before anything reaches the store.
 * A test that calls Store.down restores the store with Store.up in finally, since the server is
 * one process-wide field.
 */
package com.velvetra.TFVictor

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.sun.net.httpserver.HttpsServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import store.StoreServer
import java.nio.file.Path
import java.time.Duration

/** The store stand-in, started once in the test JVM (on port 443, as the app's URLs imply). */
object Store {
    private var server: HttpsServer? = null

    fun up() {
        // While a server exists, starting is skipped, so every test reuses one server until down
        // clears it.
        if (server == null) {
            // The store.keystore system property must be set, or Path.of throws on the null value.
            server = StoreServer.start(Path.of("stubs/server/store"), 443, Path.of(System.getProperty("store.keystore")))
        }
    }

    fun down() {
        // stop(0) closes at once without waiting for open exchanges, and clearing the field lets
        // the next up start a new server.
        server?.stop(0)
        server = null
    }
}

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Sets whether the shadow ConnectivityManager reports the default network as active.
 */
fun online(on: Boolean) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(on)

/**
 * Advances the paused main looper by one second of simulated time, running every task due within
 * it.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** Lets half a second of screen frames pass, drawing each, so that animations such as the drawer's run. */
fun Activity.frames() = repeat(10) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    // Drawing into a 320 by 480 bitmap after each step makes the view tree lay out and draw as it
    // would on screen.
    window.decorView.draw(Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)))
}

/** Runs the main looper until done holds, for at most 20 s. */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        // Each round runs one simulated second and then sleeps 20 ms of real time, so background
        // threads can progress. The 20 s limit is wall-clock time, and check throws an
        // IllegalStateException naming what was awaited.
        idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** Starts the app as a launcher does, with the store up. */
@Suppress("UNCHECKED_CAST")
fun launchApp(): MainActivity {
    Store.up()
    // The activity class comes from the manifest's launcher entry, so the app's real starting
    // screen is the one tested.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<MainActivity>, intent).setup().get()
}

fun MainActivity.search(text: String) {
    findViewById<View>(R.id.btn_search).performClick()
    // The search bar is opened first, then the search action fires on the field as a keyboard's
    // search key would fire it.
    findViewById<EditText>(R.id.fld_search).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
}

/** The catalogue screen once it is shown, with its rows laid out. */
fun MainActivity.catalog(): View {
    // Results arrive asynchronously, so the wait lasts until a CatalogFragment is the last
    // fragment added.
    waitUntil("the catalogue") { supportFragmentManager.fragments.lastOrNull() is CatalogFragment }
    val view = supportFragmentManager.fragments.last().requireView()
    // populateItems lays out the ListView's rows, without which getChildAt finds no children.
    shadowOf(view.findViewById<ListView>(R.id.catalog_content_product_list)).populateItems()
    return view
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The width of the bitmap that an image view shows, or -1. */
fun ImageView.bitmapWidth() = (drawable as? BitmapDrawable)?.bitmap?.width ?: -1

/**
 * Collects text depth-first; buttons count too, being TextViews, and any other leaf view adds
 * nothing.
 */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Empty when no dialog has been shown or the latest one has no window.
 */
fun latestDialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) } ?: emptyList()
