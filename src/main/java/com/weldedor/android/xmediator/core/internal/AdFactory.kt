/*
 * Assembles the ads of one session for one activity. Each fullscreen ad or banner gets three
 * parts: a NotifierService that ties its events to the session, placement and type; a
 * WaterfallResolver that turns each network of the waterfall into an adapter through a
 * type-specific lambda; and a NetworkBidsProvider for bidding. Consent is read inside lambdas that
 * the resolver and bids provider call later, so each request sees the consent current at that
 * time, not the consent at build time.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import java.lang.ref.WeakReference
import java.util.UUID
import org.json.JSONObject

/**
 * Builds the ads of a session for one activity.
 */
internal class AdFactory(
    private val session: Session,
    activity: Activity,
    private val userProperties: UserPropertiesManager,
    private val networks: NetworkRegistry = XMediatorCore.networks,
) {
    /**
     * The application is held strongly while the activity is held only weakly, so the factory does
     * not keep a finished activity alive.
     */
    private val application = activity.application
    private val activityReference = WeakReference(activity)

    fun fullscreenAd(placementId: String, rewarded: Boolean): FullscreenAd {
        // This single flag chooses the ad type shared by the notifier, resolver and bids provider,
        // as well as which adapter is created.
        val adType = if (rewarded) AdType.REWARDED else AdType.INTERSTITIAL
        val notifierService = NotifierService(session, placementId, adType)
        val resolver = resolver(placementId, adType, notifierService) { network, params ->
            if (rewarded) {
                network.createRewardedAdapter(params, application, activityReference)
            } else {
                // The interstitial success is rebuilt with success(...) into the Loadable result
                // the resolver takes, while an error is passed through unchanged.
                when (val adapter = network.createInterstitialAdapter(params, application, activityReference)) {
                    is Either.Error -> adapter
                    is Either.Success -> success(adapter.value)
                }
            }
        }
        // The banner size is null here, which is fine because the bids provider only needs a size
        // on its BANNER branch.
        return FullscreenAd(placementId, rewarded, resolver, bidsProvider(placementId, adType, null), notifierService)
    }

    fun banner(placementId: String, size: Banner.Size): Banner {
        // The one UUID ties together the banner, its notifier and its logger, so that their events
        // and logs can be matched.
        val uuid = UUID.randomUUID().toString()
        // The public size is mapped once, and the same domain size then goes to adapter creation
        // and to bidding.
        val bannerSize = when (size) {
            Banner.Size.Phone -> BannerSize.Phone
            Banner.Size.Tablet -> BannerSize.Tablet
            Banner.Size.Mrec -> BannerSize.Mrec
        }
        val notifierService = NotifierService(session, placementId, AdType.BANNER, uuid)
        // checkNotNull throws IllegalStateException if the activity has already been collected.
        // Auto-refresh is off for these banners, and load retries follow the session's banner
        // setting.
        return Banner(
            placementId = placementId,
            uuid = uuid,
            embeddableInflater = EmbeddableInflater(checkNotNull(activityReference.get())),
            resolveWaterfall = resolver(placementId, AdType.BANNER, notifierService) { network, params ->
                network.createBannerAdapter(bannerSize, params, application, activityReference)
            },
            autoRefreshTime = AutoRefreshTime.Disabled,
            bannerLifecycleHandler = BannerLifecycleHandler(),
            coroutineDispatchers = DispatcherProvider(),
            getBidsDefault = bidsProvider(placementId, AdType.BANNER, bannerSize),
            retryLoadConfiguration = session.bannerRetry,
            adNotifierProvider = AdNotifierProvider { fill -> AdNotifier(notifierService, fill) },
            adTypeLogger = AdTypeLogger(AdType.BANNER.longName, uuid),
            notifierService = notifierService,
        )
    }

    /**
     * The lambda rebuilds the consent configuration from the consent manager and the session's
     * economic area each time the provider calls it.
     */
    private fun bidsProvider(placementId: String, adType: AdType, bannerSize: BannerSize?) =
        NetworkBidsProvider(session, placementId, adType, bannerSize, networks) {
            CmpEnrichedConsent(
                XMediatorCore.consentManager().consentInformation(),
                EconomicArea(session.economicArea.orEmpty()),
            ).toConsentConfiguration()
        }

    /**
     * Each request's extras start from a JSON object holding the consent manager's JSON under
     * "consent", and the user properties are then added to it.
     */
    private fun resolver(
        placementId: String,
        adType: AdType,
        notifierService: NotifierService,
        createAdapter: suspend (MediationNetwork, Map<String, Any>) -> Either<AdapterLoadError, Loadable>,
    ) = WaterfallResolver(
        session = session,
        placementId = placementId,
        adType = adType,
        networks = networks,
        requestExtras = { userProperties.addTo(JSONObject().put("consent", XMediatorCore.consentManager().toJson())) },
        createAdapter = createAdapter,
        notifierService = notifierService,
    )
}
