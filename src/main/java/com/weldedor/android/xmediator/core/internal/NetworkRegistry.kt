/*
 * Creates, caches and initialises the mediation network adapters named in the configuration.
 * network instantiates a class by name through its no-argument constructor and reuses that
 * instance afterwards. initialize merges consent parameters into the partner's own, initialises
 * the network under a timeout unless it reports that it already is initialised, and wraps the
 * outcome as a NetworkInitResult with the partner's name.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The networks of the configuration, one instance per class name.
 */
internal class NetworkRegistry(
    private val consent: ConsentManager,
    private val initTimeoutMillis: Long = 30_000,
) {
    private val networks = ConcurrentHashMap<String, MediationNetwork>()

    fun network(classname: String): Either<AdapterLoadError, MediationNetwork> = try {
        // If the class is missing, has no usable no-argument constructor or is not a
        // MediationNetwork, the exception escapes getOrPut before anything is stored, so a later
        // call tries again and again gets InvalidClassname.
        success(networks.getOrPut(classname) {
            Class.forName(classname).getDeclaredConstructor().newInstance() as MediationNetwork
        })
    } catch (e: ReflectiveOperationException) {
        error(AdapterLoadError.InvalidClassname)
    } catch (e: ClassCastException) {
        error(AdapterLoadError.InvalidClassname)
    }

    fun params(configured: Map<String, Any>, session: Session): Map<String, Any> =
        configured + consent.networkParams(session.economicArea)

    suspend fun initialize(partner: Partner, session: Session, activity: Activity): NetworkInitResult {
        val result = when (val created = network(partner.adapterClassName)) {
            is Either.Error -> error(created.error)
            is Either.Success -> {
                val params = params(partner.params, session)
                // The block always yields a non-null Either, so a null from withTimeoutOrNull
                // means the time ran out and becomes InitTimeout.
                withTimeoutOrNull(initTimeoutMillis) {
                    initialize(created.value, params, activity)
                } ?: error(AdapterLoadError.InitTimeout)
            }
        }
        XMediatorLogger.info { "Network ${partner.name} (${partner.adapterClassName}) initialisation: $result" }
        return NetworkInitResult.create(partner.name, result)
    }

    private suspend fun initialize(
        network: MediationNetwork,
        params: Map<String, Any>,
        activity: Activity,
    ): Either<AdapterLoadError, Unit> = try {
        // A network that reports it is already initialised counts as success without being
        // initialised again.
        when (val initialized = network.isInitialized(params, activity.applicationContext)) {
            is Either.Error -> error(initialized.error)
            is Either.Success -> if (initialized.value) {
                success(Unit)
            } else {
                // The network gets the application context plus a weak reference to the activity,
                // and that reference does not keep the activity alive.
                network.initialize(params, activity.applicationContext, WeakReference(activity))
            }
        }
    } catch (e: RuntimeException) {
        // A RuntimeException thrown by the adapter becomes Unexpected instead of escaping into the
        // init coroutine.
        XMediatorLogger.error { "Network initialisation threw ${e.javaClass.simpleName}: ${e.message}" }
        error(AdapterLoadError.Unexpected)
    }
}
