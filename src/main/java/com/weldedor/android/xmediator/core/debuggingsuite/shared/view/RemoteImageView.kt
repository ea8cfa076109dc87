/*
 * An ImageView that loads its picture from a URL through the injected ImageDownloader's flow,
 * collecting it on the main dispatcher. Only one load job is kept. A new URL, recycling or
 * detaching cancels it, so a stale image does not land on a reused view.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ImageView(context, attrs, defStyleAttr, defStyleRes) {

    private val imageDownloader: ImageDownloader
    private val scope = CoroutineScope(DispatcherProvider().main())
    private var loadJob: Job? = null

    init {
        imageDownloader = DIComponent.imageDownloader()

        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                /*no-op*/
            }

            // Attaching again does not resume a load that was cancelled here.
            override fun onViewDetachedFromWindow(v: View) {
                cancelPendingJobs()
            }
        })
    }

    internal fun cancelPendingJobs() {
        loadJob?.cancel()
        loadJob = null
    }

    fun onViewRecycled(){
        loadJob?.cancel()
        loadJob = null
    }

    fun setImageUrl(url: String) {
        loadJob?.cancel()
        loadJob = null

        // Clears the previous picture so it does not show while the new one loads.
        setImageDrawable(null)

        loadJob = scope.launch {
            // Each emission replaces the image. A null bitmap shows the image-not-supported
            // drawable instead.
            imageDownloader.getImage(url).collect {
                if (it != null) {
                    setImageBitmap(it)
                } else {
                    setImageResource(R.drawable.com_weldedor_drawable_baseline_image_not_supported)
                }
            }
        }
    }
}
