package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.graphics.Bitmap
import kotlinx.coroutines.flow.Flow

/**
 * Images by URL: null when one can't be had.
 */
interface ImageDownloader {
    fun getImage(url: String): Flow<Bitmap?>
}
