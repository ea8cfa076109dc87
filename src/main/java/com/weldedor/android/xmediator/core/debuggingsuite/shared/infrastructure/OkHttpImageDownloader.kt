/*
 * Downloads images over OkHttp and returns them as flows of decoded bitmaps. A bitmap already in
 * the repository is returned at once, and each URL shares one in-flight download among all
 * callers. A background collector moves the first non-null bitmap into the repository and removes
 * the download entry, so later calls hit the repository.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.gildor.coroutines.okhttp.await

class OkHttpImageDownloader(
    private val okHttpClient: OkHttpClient,
    private val cache: InMemoryImagesRepository,
    private val ioDispatcher: CoroutineContext = DispatcherProvider().background()
) : ImageDownloader {
    /**
     * Keyed by URL, it holds shared download flows that have not yet produced a non-null bitmap.
     */
    private val runningDownloads = ConcurrentHashMap<String, Flow<Bitmap?>>()
    private val scope = CoroutineScope(ioDispatcher)

    override fun getImage(url: String): Flow<Bitmap?> =
        cache.get(url)?.let { flowOf(it) }
            ?: runningDownloads.getOrPut(url) {
                // Eagerly starts the download without waiting for a subscriber. With replay = 1,
                // late callers still get the result. Catch turns a thrown error into a null
                // emission.
                downloaderFlow(url)
                    .flowOn(ioDispatcher)
                    .catch { emit(null) }
                    .shareIn(scope, SharingStarted.Eagerly, replay = 1)
                    .also {
                        // Caches the bitmap once downloaded and drops the finished download
                        scope.launch {
                            it.collect { bitmap ->
                                if (bitmap != null) {
                                    // After this, a new getImage call for the same URL gets
                                    // flowOf(bitmap) from the repository instead of the shared
                                    // flow.
                                    cache.save(url, bitmap)
                                    runningDownloads.remove(url)
                                }
                            }
                        }
                    }
            }

    private fun downloaderFlow(url: String): Flow<Bitmap?> = flow {
        val request = Request.Builder().url(url).build()
        val response = okHttpClient.newCall(request).await()
        if (response.isSuccessful) {
            val body = response.body!!.bytes()
            // decodeByteArray returns null when the bytes cannot be decoded as an image.
            emit(BitmapFactory.decodeByteArray(body, 0, body.size))
        } else {
            emit(null)
        }
    }
}
