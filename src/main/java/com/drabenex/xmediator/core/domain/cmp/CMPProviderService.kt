package com.drabenex.xmediator.core.domain.cmp

/**
 * The consent management platform the app's networks offer.
 */
class CMPProviderService internal constructor()
