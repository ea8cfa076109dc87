/*
 * Loads a network's logo from "networks/<name>.png" appended directly to the configured base URL,
 * which therefore needs a trailing slash.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import com.weldedor.android.xmediator.core.di.DIComponent

internal fun RemoteImageView.setNetworkImageUrlByName(networkName: String) {
    val url = String.format(
        "%snetworks/%s.png", DIComponent.networkImagesUrl(), networkName
    )
    this.setImageUrl(url)
}
