/*
 * Keys that Consent.createFrom looks up in the caller's parameter map; a value stored under any
 * other spelling is treated as absent.
 */
package com.drabenex.xmediator.mediation.mintegral

internal const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
internal const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
internal const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
internal const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"
internal const val TCF_VENDOR_ID_KEY = "tcf_vendor_id"
internal const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"
