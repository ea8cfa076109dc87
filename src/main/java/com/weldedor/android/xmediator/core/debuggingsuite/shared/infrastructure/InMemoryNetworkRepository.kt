/*
 * Keeps the partner list in memory, starting empty and replaced whole by save, which stores the
 * reference it is given.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.internal.Partner

internal class InMemoryNetworkRepository : NetworkRepository {
    /**
     * Volatile so a list saved on one thread is seen by readers on another.
     */
    @Volatile
    private var partners: List<Partner> = emptyList()

    override fun save(partners: List<Partner>) {
        this.partners = partners
    }

    override fun getPartners(): List<Partner> = partners
}
