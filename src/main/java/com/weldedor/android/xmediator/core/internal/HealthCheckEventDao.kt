/*
 * A Room data-access interface that declares no queries.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.room.Dao

@Dao
interface HealthCheckEventDao
