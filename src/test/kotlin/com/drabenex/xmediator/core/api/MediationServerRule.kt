package com.drabenex.xmediator.core.api

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import java.io.File
import mediationserver.StandInMediationServer
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the mediation server stand-in on a free local port, serving the [config] resource, and points the
 * app's server URL setting at it.
 *
 * The SDK's core is a process-wide singleton: each test class has one test and runs in a JVM of its own.
 */
class MediationServerRule(private val config: String = "/xmediator/mediation-config.json") : ExternalResource() {
    lateinit var server: StandInMediationServer
        private set

    val application: Application
        get() = RuntimeEnvironment.getApplication()

    override fun before() = startServer()

    fun startServer() {
        val config = File(javaClass.getResource(config)!!.toURI()).toPath()
        server = StandInMediationServer(config).start(0)
        pointAt(server.url())
    }

    override fun after() = server.stop()

    /** Sets the app's `com.drabenex.xmediator.core.SERVER_URL` meta-data. */
    fun pointAt(url: String) {
        val packageInfo = shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName)
        packageInfo.applicationInfo!!.metaData = Bundle().apply {
            putString("com.drabenex.xmediator.core.SERVER_URL", url)
        }
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Runs the main looper until [value] gives something. */
    fun <T : Any> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        fail("nothing came within 20 s")
        throw AssertionError()
    }
}
