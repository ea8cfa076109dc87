package com.drabenex.xmediator.core.api

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.io.File
import java.time.Duration
import mediationserver.StandInMediationServer
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the mediation server stand-in on a free local port and points the app's server URL setting at it.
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
        server = StandInMediationServer(File(javaClass.getResource(config)!!.toURI()).toPath()).start(0)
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

    /** Makes [view], 150 px high, the content of [activity]. */
    fun putOnScreen(activity: Activity, view: View) = activity.setContentView(FrameLayout(activity).apply {
        addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150))
    })

    /** The banner views the Fyber SDK stand-in put under [view]. */
    fun fyberBanners(view: View): List<View> =
        ArrayList<View>().also { view.findViewsWithText(it, "Fyber banner", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }

    /** Moves the main looper's clock on, running what falls due. */
    fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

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
