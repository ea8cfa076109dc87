/*
 * Error code reported when fetching an ad string from its URL fails.
 */
package com.drabenex.xmediator.mediation.google_ads

const val AD_STRING_RESOLVE_FAILURE_ERROR = 100101
