/*
 * Robolectric tests of two screens built straight from intents. The support form's send and call
 * buttons should produce a mail chooser and a dialer intent. On the product detail screen, a touch
 * expands the image, Back first collapses it and then closes the screen, and the maps link opens a
 * search.
 */
package com.velvetra.TFVictor

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.calvitro.mobile.lib.commerce.data.product.Product
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun supportSendsTheMailAndDialsTheSupportNumber() {
        val soporte = Robolectric.buildActivity(SoporteActivity::class.java).setup().get()
        soporte.findViewById<EditText>(R.id.Nombre).setText("Ana")
        soporte.findViewById<EditText>(R.id.Correo).setText("ana@correo.example")
        soporte.findViewById<EditText>(R.id.Refaccion).setText("Balata")

        soporte.findViewById<View>(R.id.email).performClick()
        val chooser = shadowOf(soporte).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT, so the mail fields are checked
        // on that inner intent.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("soporte@correo.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // The body joins the three fields with these labels and blank-line separators exactly, so
        // any change in spacing fails the comparison.
        assertEquals("Name: Ana \n\n Correo: ana@correo.example \n\n Estoy Buscando: Balata", mail.getStringExtra(Intent.EXTRA_TEXT))

        soporte.findViewById<View>(R.id.Call).performClick()
        val dial = shadowOf(soporte).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
        assertEquals(Uri.parse("tel:5550000000"), dial.data)
    }

    @Test
    fun touchingTheImageExpandsItBackCollapsesThenCloses() {
        // Offliner is ready and the connection is reported down before the screen is built, so the
        // product, which has no images, is shown offline.
        Offliner.setContext(app)
        online(false)
        val product = Product().apply { code = "TV1001"; name = "Balata"; description = "<p>Año: 2015</p>" }
        val detail = Robolectric.buildActivity(ProductActivity::class.java,
            Intent(app, ProductActivity::class.java).putExtra("product", product)).setup().get()
        val image = detail.findViewById<ZoomableImageView>(R.id.productdet_image)
        val area = detail.findViewById<View>(R.id.product_detail_image_layout)
        // A product with no images is expected to show a 24-pixel-wide bitmap.
        assertEquals(24, image.bitmapWidth())

        // A single ACTION_DOWN at (5, 5) is enough, because ZoomableImageView marks itself
        // expanded on any touch event.
        image.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertTrue(image.expanded)
        // When expanded, the image area takes its parent's full height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, area.layoutParams.height)

        val back = detail.findViewById<View>(R.id.back_catalog)
        back.performClick()
        assertFalse(image.expanded)
        // When collapsed, the area is 190 dp at the device density, truncated by toInt; for
        // example, density 1.5 gives 285 pixels.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190f, detail.resources.displayMetrics).toInt(), area.layoutParams.height)
        assertFalse(detail.isFinishing)
        // A second Back, with nothing expanded, finishes the activity.
        back.performClick()
        assertTrue(detail.isFinishing)

        detail.findViewById<View>(R.id.mapsLink).performClick()
        val maps = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // The link opens a maps search as a VIEW intent with a fixed url.
        assertEquals("https://www.google.com.mx/maps/search/Refaccionaria/", maps.dataString)
    }
}
