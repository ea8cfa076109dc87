package com.drabenex.xmediator.mediation.fairbid.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Helper class to manage SharedPreferences operations.
 *
 * Marks the FairBid test suite as already displayed for the given version. */

private const val OLDEST_SUPPORTED_VERSION = "3.50.0"

internal object SharedPreferencesHelper {

    fun clearFairbidTestSuite(context: Context) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("testsuite_preferences", Context.MODE_PRIVATE)

        with(sharedPreferences.edit()) {
            putBoolean("was_displayed", true)
            putString("last_fairbid_version", OLDEST_SUPPORTED_VERSION)
            commit()
        }
    }
}
