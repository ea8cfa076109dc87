/*
 * Process-wide map from image URL to bitmap, with concurrent access handled by ConcurrentHashMap;
 * saving a URL again replaces its bitmap.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

object InMemoryImagesRepository {
    private val bitmaps = ConcurrentHashMap<String, Bitmap>()

    fun get(url: String): Bitmap? = bitmaps[url]

    fun save(url: String, bitmap: Bitmap) {
        bitmaps[url] = bitmap
    }
}
