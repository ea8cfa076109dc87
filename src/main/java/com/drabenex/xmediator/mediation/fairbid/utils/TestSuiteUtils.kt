/*
 * Opens the FairBid test suite screen from the given activity.
 */
package com.drabenex.xmediator.mediation.fairbid.utils

import android.app.Activity
import com.fyber.FairBid

fun openTestSuite(activity: Activity) = FairBid.showTestSuite(activity)
