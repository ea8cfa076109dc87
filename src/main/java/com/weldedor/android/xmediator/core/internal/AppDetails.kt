package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.os.Build

/**
 * The app the SDK runs in: its version, name, package and the store that installed it.
 */
internal class AppDetails(
    val appVersion: String,
    val appName: String,
    val appBundle: String,
    val appStore: String,
) {
    companion object {
        @Suppress("DEPRECATION")
        fun from(context: Context): AppDetails {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val installer = runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    packageManager.getInstallSourceInfo(packageName).installingPackageName
                } else {
                    packageManager.getInstallerPackageName(packageName)
                }
            }.getOrNull()
            return AppDetails(
                appVersion = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty(),
                appName = context.applicationInfo.loadLabel(packageManager).toString(),
                appBundle = packageName,
                appStore = installer.orEmpty(),
            )
        }
    }
}

/**
 * What the show of an ad adds to its events.
 */
internal class ShowDetails

/**
 * The session the events belong to.
 */
internal fun interface SessionParamsRepository {
    fun getSessionId(): String
}

/**
 * What a successful initialisation configured: the networks of the app.
 */
internal class InitializationData(val settings: List<Partner>)
