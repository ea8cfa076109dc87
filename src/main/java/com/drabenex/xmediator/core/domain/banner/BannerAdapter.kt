package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

internal interface BannerAdapter : Loadable {
    var view: View?
    var networkImpressionAware: Boolean
    var showListener: AdapterShowListener?
}
