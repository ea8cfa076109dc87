package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

internal fun RemoteImageView.setNetworkImageUrlByName(networkName: String) {
    val url = String.format(
        "https://assets.example/networks/%s.png", networkName
    )
    this.setImageUrl(url)
}
