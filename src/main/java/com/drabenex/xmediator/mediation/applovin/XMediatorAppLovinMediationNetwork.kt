/*
 * Holds three file-private string keys named for do-not-sell, child-directed and user-consent
 * settings.
 */
package com.drabenex.xmediator.mediation.applovin

private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
