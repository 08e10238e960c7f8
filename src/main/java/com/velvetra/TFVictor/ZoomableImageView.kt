/*
 * Sends every touch to a pinch detector and consumes it. Each pinch step multiplies the running
 * zoom, clamps it and applies it as a new scale matrix about the pinch focus. resetToOrigin
 * returns to identity and fit-centre scaling. The host sets maxZoom and reads or clears expanded.
 */
package com.velvetra.TFVictor

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * The product image: a touch marks it expanded, and a pinch zooms it between 1 and maxZoom.
 */
class ZoomableImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    var expanded = false
    /**
     * With the default of 1 the clamp range is 1 to 1, so pinching changes nothing until maxZoom
     * is raised.
     */
    var maxZoom = 1f
    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Example: zoom 2 and a step factor of 1.5 give 3, held to maxZoom if that is lower;
            // pinching inward stops at 1.
            zoom = (zoom * detector.scaleFactor).coerceIn(1f, maxZoom)
            scaleType = ScaleType.MATRIX
            // The matrix is rebuilt from the identity about the current focus, so only the
            // accumulated zoom carries from one step to the next.
            imageMatrix = Matrix().apply { setScale(zoom, zoom, detector.focusX, detector.focusY) }
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        expanded = true
        scaleDetector.onTouchEvent(event)
        // Every event is consumed and the superclass handler is never called, so touches never
        // reach the view's own click handling.
        return true
    }

    /** Back to the whole image, unzoomed. */
    fun resetToOrigin() {
        zoom = 1f
        imageMatrix = Matrix()
        scaleType = ScaleType.FIT_CENTER
    }
}
