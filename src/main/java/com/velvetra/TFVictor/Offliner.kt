package com.velvetra.TFVictor

/**
 * Upper-case and mixed-case forms of the brand mark.
 */
const val MARCAU = "TFVICTOR"
const val marcaL = "TFVictor"
