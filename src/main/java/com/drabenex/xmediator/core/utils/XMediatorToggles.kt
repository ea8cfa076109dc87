/*
 * Stores two sets of string feature keys, one filled by callers and one filled internally, and
 * answers each feature question by checking whether a key is in either set. setToggles and
 * setInternalToggles each replace their whole set, and every boolean check goes through hasToggle,
 * so a key has the same effect from either source. Some properties stay true until a
 * "..._disabled" style key is present, while others stay false until their key is added. Getters
 * compute on every read, so a new set takes effect on the next access. The concurrent skip-list
 * sets let reads run while another thread replaces a set, without locking.
 */
package com.drabenex.xmediator.core.utils

import com.weldedor.android.xmediator.core.internal.ImpressionTrackingToggleKeys
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListSet

object XMediatorToggles {
    /**
     * Keys supplied through the public setter. They are kept apart from internalToggles so that
     * replacing one source never removes keys from the other.
     */
    private val toggles = ConcurrentSkipListSet<String>()
    /**
     * Keys supplied from inside the module. hasToggle checks this set after toggles.
     */
    private val internalToggles = ConcurrentSkipListSet<String>()

    /**
     * Replaces the set instead of merging into it, so keys from an earlier call are dropped.
     * Passing an empty set brings every internal key back to its default.
     */
    internal fun setInternalToggles(toggles: Set<String>) {
        internalToggles.apply {
            clear()
            addAll(toggles)
        }
    }

    @JvmStatic
    fun setToggles(toggles: Set<String>) {
        this.toggles.apply {
            clear()
            addAll(toggles)
        }
    }

    /**
     * Matching is exact and case-sensitive, because the sets compare Strings by their natural
     * ordering. A key counts as present if either source contains it.
     */
    private fun hasToggle(key: String): Boolean = toggles.contains(key) || internalToggles.contains(key)

    /**
     * A null network name gives false. Otherwise tracking is on when the all-networks banner key
     * or this network's banner key is present, unless this network's banner disabled key is also
     * present, because the disabled key wins. For example, with the all-networks key set and the
     * disabled key set for "admob", a call with "AdMob" returns false.
     */
    internal fun trackNetworkSdkBannerImpressionEnabled(networkName: String?): Boolean = networkName?.run {
        // Lowercasing with Locale.ENGLISH keeps the key the same on devices with any default
        // locale. The local variable shadows the parameter, so the lookups below use the
        // lowercased name.
        val networkName = lowercase(Locale.ENGLISH)

        val isGenericToggleEnabled = hasToggle(ImpressionTrackingToggleKeys.enabledForAllKey("banner")) || hasToggle(ImpressionTrackingToggleKeys.enabledForNetworkKey("banner", networkName))
        val isBannerDisabled = hasToggle(ImpressionTrackingToggleKeys.disabledForNetworkKey("banner", networkName))

        isGenericToggleEnabled && !isBannerDisabled
    } ?: false

    /**
     * Uses the same rules as the banner check, but builds its keys with "fullscreen". A null name
     * gives false, and a network's disabled key overrides both enabling keys.
     */
    internal fun trackNetworkSdkFullscreenImpressionEnabled(networkName: String?): Boolean = networkName?.run {
        val networkName = lowercase(Locale.ENGLISH)

        val isGenericToggleEnabled = hasToggle(ImpressionTrackingToggleKeys.enabledForAllKey("fullscreen")) || hasToggle(ImpressionTrackingToggleKeys.enabledForNetworkKey("fullscreen", networkName))
        val isFullscreenDisabled = hasToggle(ImpressionTrackingToggleKeys.disabledForNetworkKey("fullscreen", networkName))

        isGenericToggleEnabled && !isFullscreenDisabled
    } ?: false

    /**
     * Each getter from here down is recomputed on every access, so callers see a change in the
     * toggle sets immediately. A negated lookup means the feature is on until its key appears.
     */
    internal val isCMPConsentStringEnabled: Boolean get() = !hasToggle("xmediator_consent_strings_disabled")
    internal val devicePropertiesEnabled: Boolean get() = !hasToggle("xmediator_device_properties_tracking_disabled")
    internal val statsLocalEnabled: Boolean get() = !hasToggle("xmediator_historic_cpm_load_stats_properties_disabled")
    internal val isCircuitBreakerEnabled: Boolean get() = !hasToggle("xmediator_is_circuit_breaker_disabled")
    internal val isWaterfallPacingEnabled: Boolean get() = !hasToggle("waterfall_pacing_disabled")
    internal val isFastFirstImpressionEnabled: Boolean get() = !hasToggle("xmediator_fast_first_impression_disabled")
    internal val isDynamicStatsEnabled: Boolean get() = !hasToggle("dynamic_stats_disabled")
    internal val isDebuggerSuiteEnabled: Boolean get() = !hasToggle("xmediator_debugger_suite_disabled")
    internal val isDebuggerSuiteShakeDetectionEnabled: Boolean get() = !hasToggle("xmediator_debugger_suite_shake_detection_disabled")
    internal val isConsentInformationEnabled: Boolean get() = !hasToggle("xmediator_consent_information_disabled")
    internal val isCleanWaterfallCacheEnabled: Boolean get() = !hasToggle("xmediator_is_clean_waterfall_cache_disabled")
    internal val isApplicationErrorTrackingEnabled: Boolean get() = !hasToggle("xmediator_is_application_error_tracking_disabled")
    internal val isRequestBodyCompressionEnabled: Boolean get() = !hasToggle("request_body_compression_disabled")
    internal val trackingEnabled: Boolean get() = !hasToggle("xmediator_tracking_disabled")
    internal val showOnMainThread: Boolean get() = !hasToggle("show_on_main_thread_disabled")
    internal val bannerImpressionErrorEnabled: Boolean get() = !hasToggle("banner_impression_error_disabled")
    /**
     * This property has no negation, so the feature is off until its key is added to either set.
     */
    internal val isBannerManualLoadForceAutorefreshEnabled: Boolean get() = hasToggle("banner_manual_load_force_autorefresh")
    internal val trackNativeCrashes: Boolean get() = hasToggle("track_native_crashes")
    internal val trackWebViewProperties: Boolean get() = hasToggle("track_web_view_properties")
    internal val bannerExponentialBackoffDisabled: Boolean get() = hasToggle("xmediator_banner_exponential_backoff_disabled")
    internal val xifaInAdapterEnabled: Boolean get() = hasToggle("xifa_in_adapter")
    internal val doNotSellFalseOnNull: Boolean get() = hasToggle("donotsell_false_on_null")
    internal val gdprAppliesByEconomicAreaEnabled: Boolean get() = hasToggle("gdprapplies_by_economicarea")
    internal val isSendReportsRetryEnabled: Boolean get() = !hasToggle("xmediator_send_error_reports_retry_disabled")
    internal val isSendReportsToApiEnabled: Boolean get() = !hasToggle("xmediator_send_error_reports_to_api_disabled")
    internal val isPopulateExtrasEnabled: Boolean get() = hasToggle("xmediator_populate_extras_enabled")
    internal val isLatencyFixDisabled: Boolean get() = hasToggle("xmediator_latency_fix_disabled")
    internal val hasConsentByHasUserConsentEnabled: Boolean get() = hasToggle("hasconsent_by_hasuserconsent")
    internal val bannerRequestCancellingFixEnabled: Boolean get() = !hasToggle("xmediator_banner_request_cancelling_fix_disabled")
    internal val crashTrackingEnabled: Boolean get() = !hasToggle("xmediator_crash_tracking_disabled")
    internal val isAllowBannerDisableAutorefresh: Boolean get() = hasToggle("xmediator_allow_banner_disable_autorefresh")
    internal val bannerAppBidderSizeEnabled: Boolean get() = !hasToggle("xmediator_banner_app_bidder_size_disabled")
    internal val isInstanceSoftTimeoutEnabled: Boolean get() = hasToggle("instance_soft_timeout")
    /**
     * Live testing is on only when both its own disabled key and the debugger suite disabled key
     * are absent. Adding "xmediator_debugger_suite_disabled" turns off live testing as well.
     */
    internal val liveTestingEnabled: Boolean get() = !hasToggle("xmediator_live_testing_disabled") && isDebuggerSuiteEnabled
    internal val useTopActivityForAutoload: Boolean get() = hasToggle("context_use_top_activity_autoload")
    internal val useTopActivityForBuffer: Boolean get() = hasToggle("context_use_top_activity_buffer")
    internal val contextDisableDefaultProvider: Boolean get() = hasToggle("context_disable_default_provider")
    internal val debuggingSuiteHeliumAdapters: Boolean get() = !hasToggle("debugging_suite_helium_adapters_disabled")
    internal val papertrailMillisecondsEnabled: Boolean get() = !hasToggle("papertrail_milliseconds_disabled")
    internal val clientSessionResetDisabled: Boolean get() = hasToggle("client_session_reset_disabled")
    internal val isClientSessionIdForStatsEnabled: Boolean get() = !hasToggle("client_session_id_for_stats_disabled")
    internal val bannerNetworkMissingImpression: Boolean get() = hasToggle("banner_network_missing_impression")
    internal val viewabilityTransparencyRestrictiveEnabled: Boolean get() = hasToggle("banner_viewability_restrictive_transparency")
    internal val viewabilityTransparencyDisabled: Boolean get() = hasToggle("banner_viewability_transparency_disabled")
    internal val viewabilityObstructionDisabled: Boolean get() = hasToggle("banner_viewability_obstructed_disabled")
    internal val isMetaViaAdMobDebugEnabled: Boolean get() = hasToggle("xmediator_is_meta_via_admob_debug_enabled")
    internal val isDebuggingSuiteEventViewerEnabled: Boolean get() = hasToggle("debugging_suite_event_viewer")
    internal val isDebuggingSuiteHeliumMetaAdapterEnabled: Boolean get() = hasToggle("debugging_suite_helium_meta_adapter")
    internal val isConsentResolverEnabled: Boolean get() = hasToggle("adapter_consent_resolver")
    internal val isBufferEnabled: Boolean get() = !hasToggle("xmediator_buffer_disabled")
    internal val forceTestDevice: Boolean get() = hasToggle("xmediator_force_test_device")
    internal val isRemoteLoggingDisabled: Boolean get() = hasToggle("xmediator_remote_logging_disabled")
    internal val detectStrictModeViolationsEnabled: Boolean get() = hasToggle("xmediator_detect_strict_mode_violations_enabled")
    internal val isAllowBannerReloadingEnabled: Boolean get() = !hasToggle("xmediator_allow_banner_ads_reloading_disabled")
    internal val isCleanSavedIsChildDirectedEnabled: Boolean get() = hasToggle("xmediator_clean_saved_is_child_directed_enabled")
    internal val healthTrackingEnabled: Boolean get() = hasToggle("xmediator_health_tracking_enabled")
    internal val adapterVersionsEnabled: Boolean get() = !hasToggle("xmediator_adapter_versions_disabled")
    internal val bufferStartBeforeInit: Boolean get() = hasToggle("buffer_start_before_init")
    internal val anrTrackingEnabled: Boolean get() = !hasToggle("xmediator_anr_tracking_disabled")
    internal val isBannerBlockDescendantsFocusabilityEnabled: Boolean get() = !hasToggle("xmediator_banner_block_descendants_focusability_disabled")
    internal val fullscreenRelaxedStateMachineEnabled: Boolean get() = hasToggle("xmediator_fullscreen_relaxed_state_machine_enabled")
    internal val initMessageLogEnabled: Boolean get() = !hasToggle("xmediator_init_message_log_disabled")
    internal val useClientLifecycleId: Boolean get() = hasToggle("use_client_lifecycle_id")
    internal val debuggingSuiteDeveloperSettings: Boolean get() = hasToggle("debugging_suite_developer_settings")
    /**
     * Returns a new union set on each read, and a key present in both sources appears only once.
     */
    internal val all: Set<String> get() = toggles + internalToggles
}
