package com.drabenex.xmediator.mediation.fairbid.utils

private const val TESTSUITE_PREFERENCES_NAME = "testsuite_preferences"
private const val LAST_FAIRBID_VERSION_KEY = "last_fairbid_version"
private const val WAS_DISPLAYED_KEY = "was_displayed"
