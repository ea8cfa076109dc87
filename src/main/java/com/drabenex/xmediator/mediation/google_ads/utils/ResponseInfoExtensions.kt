package com.drabenex.xmediator.mediation.google_ads.utils

import com.google.android.gms.ads.ResponseInfo

/** The ad source that filled the request, as Google names it. */
internal fun ResponseInfo.subNetworkName(): String? = loadedAdapterResponseInfo?.adSourceName
