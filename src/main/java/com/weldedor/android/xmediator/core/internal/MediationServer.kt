/*
 * Posts JSON to the mediation server and returns either the parsed reply or an HttpError. from
 * reads the base URL from the app's manifest meta-data. post is a blocking call, so its callers
 * run it off the main thread, as Initializer and NotifierService do.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.content.pm.PackageManager
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * The mediation server: app configuration, waterfalls and ad events, as JSON over HTTP.
 *
 * Its URL is the app's `com.drabenex.xmediator.core.SERVER_URL` meta-data.
 */
internal class MediationServer(private val baseUrl: String?) {

    fun post(path: String, body: JSONObject): Either<HttpError, JSONObject> {
        // Without the meta-data the call fails at once, with no network traffic.
        val base = baseUrl ?: return error(HttpError.Unexpected("no $SERVER_URL_KEY meta-data"))
        return try {
            // Trailing slashes on the base are dropped, so a base ending in a slash plus the path
            // init gives base/init with a single slash.
            val connection = URL("${base.trimEnd('/')}/$path").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            // The limit applies to connecting and to each read separately.
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val code = connection.responseCode
            // Any status outside 2xx, such as 503, becomes Unexpected("HTTP 503") and the body is
            // not read.
            if (code !in 200..299) {
                connection.disconnect()
                return error(HttpError.Unexpected("HTTP $code"))
            }
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            // An empty or whitespace-only body counts as success with an empty object.
            success(if (text.isBlank()) JSONObject() else JSONObject(text))
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is an IOException, so it is caught first to keep its own
            // error.
            error(HttpError.SocketTimeout)
        } catch (e: IOException) {
            error(HttpError.Unexpected(e.message ?: e.javaClass.simpleName))
        } catch (e: JSONException) {
            error(HttpError.Unexpected(e.message ?: "invalid JSON"))
        }
    }

    companion object {
        const val SERVER_URL_KEY = "com.drabenex.xmediator.core.SERVER_URL"
        private const val TIMEOUT_MILLIS = 10_000

        fun from(context: Context): MediationServer {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            return MediationServer(info.metaData?.getString(SERVER_URL_KEY))
        }
    }
}

/**
 * Copies the top-level entries only: nested objects and arrays stay JSON values, and JSON null
 * stays JSONObject.NULL.
 */
internal fun JSONObject.toValueMap(): Map<String, Any> = keys().asSequence().associateWith { get(it) }
