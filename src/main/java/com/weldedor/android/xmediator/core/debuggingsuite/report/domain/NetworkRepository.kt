/*
 * Declares a storage contract for saving Partner lists and reading them back.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

import com.weldedor.android.xmediator.core.internal.Partner

internal interface NetworkRepository {

    fun save(partners: List<Partner>)

    fun getPartners(): List<Partner>
}
