/*
 * Provides a Room database for health check events, created on first request and cached in a
 * companion field, and exposes its DAO.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import android.app.Application
import androidx.room.Room
import androidx.room.RoomDatabase
import com.weldedor.android.xmediator.core.internal.HealthCheckEventDao

abstract class HealthCheckDatabase : RoomDatabase() {
    abstract fun healthCheckDao(): HealthCheckEventDao

    companion object {
        private var instance: HealthCheckDatabase? = null
        fun getDatabase(context: Application): HealthCheckDatabase {
            // Reading the field once into a local makes the null check and the return see the same
            // value.
            val tmpInstance = instance
            if (tmpInstance != null) return tmpInstance

            synchronized(this) {
                val newInstance = Room.databaseBuilder(
                    context.applicationContext,
                    HealthCheckDatabase::class.java,
                    "healthcheck_db"
                ).fallbackToDestructiveMigration().build()
                instance = newInstance
                return newInstance
            }
        }
    }
}
