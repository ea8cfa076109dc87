/*
 * A banner network adapter: it loads an ad and supplies a view to embed.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

internal interface BannerAdapter : Loadable, Embeddable
