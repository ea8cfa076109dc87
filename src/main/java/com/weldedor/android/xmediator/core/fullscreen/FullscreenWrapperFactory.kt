/*
 * Builds a wrapper for one placement, wired to the given auto-loading listener.
 */
package com.weldedor.android.xmediator.core.fullscreen

interface FullscreenWrapperFactory<T> {

    fun create(placementId: String, autoLoadingFullscreenListener: AutoLoadingFullscreenListener): FullscreenWrapper<T>
}
