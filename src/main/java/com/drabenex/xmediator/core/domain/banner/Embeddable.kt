package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/**
 * An ad that hands a view to embed in the app's layout.
 */
internal interface Embeddable {
    var view: View?
    var networkImpressionAware: Boolean
    var showListener: AdapterShowListener?
}
