/*
 * Exposes each search fragment's host activity and content service.
 */
package com.velvetra.TFVictor

import com.calvitro.mobile.lib.b2c.service.B2CContentServiceHelper

interface SearchFragmentInterface {
    var searchDelegate: MainActivity?
    var backEndService: B2CContentServiceHelper?
}
