package com.drabenex.xmediator.mediation.fairbid.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Helper class to manage SharedPreferences operations.
 *
 * Marks the FairBid test suite as already displayed for the given version. */

private const val OLDEST_SUPPORTED_VERSION = "3.50.0"
private const val TESTSUITE_PREFERENCES_NAME = "testsuite_preferences"
private const val LAST_FAIRBID_VERSION_KEY = "last_fairbid_version"
private const val WAS_DISPLAYED_KEY = "was_displayed"

internal object SharedPreferencesHelper {

    fun clearFairbidTestSuite(context: Context) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(TESTSUITE_PREFERENCES_NAME, Context.MODE_PRIVATE)

        with(sharedPreferences.edit()) {
            putBoolean(WAS_DISPLAYED_KEY, true)
            putString(LAST_FAIRBID_VERSION_KEY, OLDEST_SUPPORTED_VERSION)
            commit()
        }
    }
}
