/*
 * Watches the accelerometer for a back-and-forth shake and then shows a floating button in the
 * current activity; tapping the button launches DebuggingSuiteActivity. The constructor registers
 * lifecycle callbacks that point a weak activity reference at each resumed activity. start seeds
 * that same reference and registers the sensor listener. The detection state lives in locals
 * captured by the listener, so it persists between events and is separate for each start call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.FloatingButton
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sqrt

internal class OneShakeDetector(private val application: Application) : GestureDetector {

    /**
     * Weak so that a held activity can still be garbage-collected; when get() returns null, a
     * detected shake does nothing.
     */
    private var activityRef: WeakReference<Activity> = WeakReference(null)

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // Overwrites whatever start supplied, so later shakes target the most recently
                // resumed activity.
                activityRef = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    override fun start(activityWeakReference: WeakReference<Activity>) {
        XMediatorLogger.info(Category.debuggingSuite) { "Gesture detection initialized" }
        this.activityRef = activityWeakReference
        val sensorManager =
            application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        var direction = 0
        // Starts at GRAVITY_EARTH, below the 30 threshold, so the first strong reading can only
        // record a direction and cannot trigger.
        var currentGForce: Float = SensorManager.GRAVITY_EARTH

        sensorManager.registerListener(object : SensorEventListener {
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            }

            override fun onSensorChanged(event: SensorEvent?) {
                event?.values?.let { values ->
                    val x = values[0]
                    val y = values[1]
                    val z = values[2]

                    // Sign of x as 1 or -1; when x is 0 the division yields NaN, which toInt turns
                    // into 0.
                    val newDirection = (x / abs(x)).toInt()

                    // Example: (20, 25, 5) gives about 32.4 with direction 1; a later (-22, 20, 5)
                    // gives about 30.2 with direction -1, so the button is shown.
                    val gForce = sqrt(x * x + y * y + z * z)
                    // A shake is a strong acceleration following another strong one in the opposite x direction
                    if (gForce > 30 && currentGForce > 30 && newDirection != direction) {
                        XMediatorLogger.debug(Category.debuggingSuite) { "Gesture detected, attempting to show button..." }
                        activityRef.get()?.let { activity ->
                            FloatingButton().showIn(activity) {
                                DebuggingSuiteActivity.launch(application)
                            }
                        }
                    }
                    // currentGForce is only overwritten by readings above 30, so it stays above 30
                    // after the first strong reading. From then on, any strong reading whose x
                    // sign differs from the last strong one triggers.
                    if (gForce > 30) {
                        direction = newDirection
                        currentGForce = gForce
                    }
                }
            }
        }, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }
}
