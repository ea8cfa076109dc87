/*
 * Parses the adapter config map into StartioParams and returns InvalidConfiguration when app_id is
 * missing or blank. Values are read through toString, so both strings and numbers work. Each
 * instance builds its AdPreferences once from tag and minCpm, and adapters such as the banner then
 * pass those preferences on.
 */
package com.drabenex.xmediator.mediation.startio

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.startio.utils.startio
import com.startapp.sdk.adsbase.model.AdPreferences

data class StartioParams(
    val appId: String,
    val tag: String,
    val minCpm: Double,
    val test: Boolean = false
) {

    /**
     * Built in the initializer, so copy() produces fresh preferences from the copied values.
     */
    val adPreferences = AdPreferences().also {
        it.setAdTag(tag)
        it.setMinCpm(minCpm)
    }

    override fun toString(): String = "{ appId:$appId, tag:$tag, minCpm:$minCpm, test:$test }"

    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, StartioParams> {

            val appId = params["app_id"]?.toString()
            // A missing tag gives an empty tag, not an error.
            val tag = params["tag"]?.toString().orEmpty()
            // "0.5" gives 0.5, while a missing value or "abc" falls back to 0.0.
            val minCpm = toDouble(params["min_cpm"]?.toString(), 0.0)
            // Only "true", in any case, gives true, so "1" gives false.
            val test = params["test"]?.toString()?.toBoolean() ?: false

            if (appId.isNullOrBlank())
                return error(AdapterLoadError.InvalidConfiguration)

            return success(StartioParams(appId, tag, minCpm, test))
        }
    }
}

// Parses the string, keeping the fallback when it is null or not a number.
fun toDouble(s: String?, fallback: Double): Double {
    var result = fallback
    // If parsing throws, safeCall logs the error and result keeps the fallback.
    s?.let { safeCall { result = java.lang.Double.parseDouble(it) } }
    return result
}

/**
 * Catches only Exception subclasses. On failure it logs the message under the StartioParams
 * prefix, and the expression yields Unit instead of func's result.
 */
inline fun <T> safeCall(func: () -> T) = try {
    func()
} catch (e: Exception) {
    XMediatorLogger.error(Category.startio) { "StartioParams: ${e.message}" }
}
