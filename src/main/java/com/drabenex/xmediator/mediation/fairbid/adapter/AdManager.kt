/*
 * Keeps, for each placement id, at most one mediation listener and one bidding listener, and turns
 * FairBid ad events into callbacks on them. The flag
 * XMediatorFairBidMediationNetwork.isRemoveWeakFromListener picks the storage: strong maps, or
 * maps of SoftReference whose listeners may be reclaimed, after which lookups find nothing. The
 * flag is read on every call, so a listener stored under one setting is found only while that
 * setting holds. Register calls turn away a second listener for a held placement with an
 * ALREADY_USED onUnavailable, unregister calls drop the entry, and the do* methods notify whatever
 * listener is stored, silently doing nothing when none is.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.XMediatorFairBidMediationNetwork
import com.drabenex.xmediator.mediation.fairbid.domain.contract.AdManagerContract
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.drabenex.xmediator.mediation.fairbid.utils.toSuccessResult
import com.fyber.fairbid.ads.ImpressionData
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Subclasses provide the log tag and init, and inherit the listener bookkeeping and the do*
 * dispatchers.
 */
internal abstract class AdManager : AdManagerContract {

    /**
     * Prefixed to every log message so lines from different subclasses can be told apart.
     */
    abstract val tag: String

    // Soft-referenced listeners, used unless the network is configured to hold listeners strongly
    private val weakMediationListeners = ConcurrentHashMap<String, SoftReference<FairBidCustomListener>>()
    private val weakBiddingListeners = ConcurrentHashMap<String, SoftReference<FairBidCustomListener>>()

    /**
     * Strong maps used when the flag is set; an entry lives until its unregister call removes it.
     */
    private val mediationListeners = ConcurrentHashMap<String, FairBidCustomListener>()
    private val biddingListeners = ConcurrentHashMap<String, FairBidCustomListener>()

    /**
     * Only the first listener for a placement is kept; a later one is told ALREADY_USED through
     * onUnavailable and is not stored, so the first keeps receiving events.
     */
    override fun registerBiddingListener(placementId: String, listener: FairBidCustomListener) {
        if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
            if (biddingListeners[placementId] != null) {
                XMediatorLogger.info(Category.fairBid) { "$tag Bidding onUnavailable placementId: $placementId already registered" }
                listener.onUnavailable(FairBidResult.Error(placementId, Reason.ALREADY_USED))
            } else {
                XMediatorLogger.info(Category.fairBid) { "$tag Register bidding listener placementId: $placementId" }
                biddingListeners[placementId] = listener
            }
        } else {
            // A SoftReference whose listener has been cleared counts as free, so the new listener
            // overwrites that stale entry.
            if (weakBiddingListeners[placementId]?.get() != null) {
                XMediatorLogger.info(Category.fairBid) { "$tag Bidding onUnavailable placementId: $placementId already registered" }
                listener.onUnavailable(FairBidResult.Error(placementId, Reason.ALREADY_USED))
            } else {
                XMediatorLogger.info(Category.fairBid) { "$tag Register bidding listener placementId: $placementId" }
                weakBiddingListeners[placementId] = SoftReference(listener)
            }
        }
    }

    /**
     * Uses isAlreadyRegistered, so the duplicate check and the store below both follow the same
     * flag setting.
     */
    override fun registerMediationListener(placementId: String, listener: FairBidCustomListener) {
        if (isAlreadyRegistered(placementId)) {
            XMediatorLogger.info(Category.fairBid) { "$tag Mediation onUnavailable placementId: $placementId already registered" }
            listener.onUnavailable(FairBidResult.Error(placementId, Reason.ALREADY_USED))
        } else {
            XMediatorLogger.info(Category.fairBid) { "$tag Register mediation listener placementId: $placementId" }
            if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
                mediationListeners[placementId] = listener
            } else {
                weakMediationListeners[placementId] = SoftReference(listener)
            }
        }
    }

    /**
     * Looks only at mediation listeners; a bidding listener for the same placement does not make
     * this true.
     */
    override fun isAlreadyRegistered(placementId: String): Boolean {
        if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
            if (mediationListeners[placementId] != null) {
                return true
            }
        } else {
            if (weakMediationListeners[placementId]?.get() != null) {
                return true
            }
        }

        return false
    }

    /**
     * The entry is removed whatever it holds, so in soft mode a reference whose listener was
     * already cleared still counts as found and gives no not-found log.
     */
    override fun unregisterMediationListener(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag Unregister mediation listener placementId: $placementId" }
        if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
            if (mediationListeners.remove(placementId) == null) {
                XMediatorLogger.info(Category.fairBid) { "$tag Unregister mediation listener not found placementId: $placementId" }
            }
        } else {
            if (weakMediationListeners.remove(placementId) == null) {
                XMediatorLogger.info(Category.fairBid) { "$tag Unregister mediation listener not found placementId: $placementId" }
            }
        }
    }

    override fun unregisterBiddingListener(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag Unregister bidding listener placementId: $placementId" }
        if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
            if (biddingListeners.remove(placementId) == null) {
                XMediatorLogger.info(Category.fairBid) { "$tag Unregister bidding listener not found placementId: $placementId" }
            }
        } else {
            if (weakBiddingListeners.remove(placementId) == null) {
                XMediatorLogger.info(Category.fairBid) { "$tag Unregister bidding listener not found placementId: $placementId" }
            }
        }
    }

    /**
     * impressionData is only logged; the listener always receives Reason.OTHER, and bidding
     * listeners are not told.
     */
    internal fun doOnShowFailure(placementId: String, impressionData: ImpressionData) {
        XMediatorLogger.warning(Category.fairBid) {
            "$tag doOnShowFailure placementId: $placementId impressionData: $impressionData"
        }
        if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
            mediationListeners[placementId]?.onShowFailure(FairBidResult.Error(placementId, Reason.OTHER))
        } else {
            weakMediationListeners[placementId]?.get()?.onShowFailure(FairBidResult.Error(placementId, Reason.OTHER))
        }
    }

    internal fun doOnShow(placementId: String, impressionData: ImpressionData) {
        // Built once before logging so the internalImpressionId in the log line matches the one
        // passed to onShow.
        val result = impressionData.toSuccessResult(placementId)
        XMediatorLogger.info(Category.fairBid) {
            "$tag doOnShow placementId: $placementId | x3m_impression_id: ${result.internalImpressionId} " +
                "| impressionData: $impressionData"
        }

        if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
            mediationListeners[placementId]?.onShow(result)
        } else {
            weakMediationListeners[placementId]?.get()?.onShow(result)
        }
    }

    /**
     * Hide, click and reward events go only to the mediation listener for the placement.
     */
    internal fun doOnHide(placementId: String) {
        if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
            mediationListeners[placementId]?.onHide(placementId)
        } else {
            weakMediationListeners[placementId]?.get()?.onHide(placementId)
        }
    }

    internal fun doOnClick(placementId: String) {
        if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
            mediationListeners[placementId]?.onClick(placementId)
        } else {
            weakMediationListeners[placementId]?.get()?.onClick(placementId)
        }
    }

    /**
     * Unavailability is sent to both the mediation and the bidding listener of the placement, each
     * with its own Reason.OTHER error.
     */
    internal fun doOnUnavailable(placementId: String) {
        if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
            mediationListeners[placementId]?.onUnavailable(FairBidResult.Error(placementId, Reason.OTHER))
            biddingListeners[placementId]?.onUnavailable(FairBidResult.Error(placementId, Reason.OTHER))
        } else {
            weakMediationListeners[placementId]?.get()?.onUnavailable(FairBidResult.Error(placementId, Reason.OTHER))
            weakBiddingListeners[placementId]?.get()?.onUnavailable(FairBidResult.Error(placementId, Reason.OTHER))
        }
    }

    /**
     * The mediation listener hears first; the bidding listener then gets onAvailable only when no
     * mediation listener holds the placement. Example: with both registered for "p", mediation
     * gets onAvailable and bidding gets onUnavailable with ALREADY_USED; with only bidding
     * registered, bidding gets onAvailable.
     */
    internal fun doOnAvailable(placementId: String, impressionData: ImpressionData) {
        if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
            mediationListeners[placementId]?.onAvailable(impressionData.toSuccessResult(placementId))
            // isAlreadyRegistered reads the flag again, so it checks the same map as the branch it
            // sits in.
            if (isAlreadyRegistered(placementId)) {
                biddingListeners[placementId]?.onUnavailable(FairBidResult.Error(placementId, Reason.ALREADY_USED))
            } else {
                biddingListeners[placementId]?.onAvailable(
                    impressionData.toSuccessResult(placementId)
                )
            }
        } else {
            // Each branch calls toSuccessResult separately, so the two listeners get distinct
            // result objects.
            weakMediationListeners[placementId]?.get()?.onAvailable(impressionData.toSuccessResult(placementId))
            if (isAlreadyRegistered(placementId)) {
                weakBiddingListeners[placementId]?.get()?.onUnavailable(
                    FairBidResult.Error(placementId, Reason.ALREADY_USED)
                )
            } else {
                weakBiddingListeners[placementId]?.get()?.onAvailable(
                    impressionData.toSuccessResult(placementId)
                )
            }
        }
    }

    /**
     * A completion without a reward produces no callback at all.
     */
    internal fun doOnCompletion(placementId: String, userRewarded: Boolean) {
        if (userRewarded) {
            if (XMediatorFairBidMediationNetwork.isRemoveWeakFromListener) {
                mediationListeners[placementId]?.onEarnReward(placementId)
            } else {
                weakMediationListeners[placementId]?.get()?.onEarnReward(placementId)
            }
        }
    }

    /**
     * Left to each subclass; nothing here calls it, so whatever setup it does must be invoked from
     * outside.
     */
    abstract fun init()
}
