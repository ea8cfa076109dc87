package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.load
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The app key of the configuration the debugging suite's tests initialise with. */
const val SUITE_APP_KEY = "chinchon-android-debugging-suite"

/** Builds and shows the next activity the app started, which must be a [T]. */
inline fun <reified T : Activity> MediationServerRule.startedActivity(): T {
    // nextStartedActivity removes the intent it returns, so each started activity can be read only
    // once.
    val intent = shadowOf(application).nextStartedActivity
    // A missing intent fails this assertion instead of throwing later.
    assertEquals(T::class.java.name, intent?.component?.className)
    // setup() runs the activity through create, start and resume.
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Loads an interstitial of `chinchon-interstitial` and gives its load result. */
fun MediationServerRule.loadInterstitial(activity: Activity): LoadResult =
    load(Interstitial.create(activity, "chinchon-interstitial")).also { assertEquals(listOf("loaded"), it.events) }.loadResult!!

/** Lays a list out so that its rows exist as child views. */
fun ListView.layOut(): ListView = apply {
    // Robolectric lays nothing out on its own; a ListView creates rows only for the visible
    // 1080x1920 area.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

val ViewGroup.children: List<View> get() = (0 until childCount).map { getChildAt(it) }
