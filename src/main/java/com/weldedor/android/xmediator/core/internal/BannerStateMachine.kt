/*
 * Sets out which banner states may follow which and runs an action only when a move is allowed.
 * The table has no entry for Destroy, so nothing leaves it. A refused move is logged, and only a
 * Load after Destroy also calls onAlreadyUsed. Callers use transition() so that the move and the
 * work happen together.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * The values serve as both states and events: the event passed to transition() is the state to
 * move to.
 */
internal enum class BannerState { Created, Load, Fill, NoFill, RequestFailed, Destroy }

/**
 * A banner loads again and again until it is destroyed; a load after that is refused.
 */
internal class BannerStateMachine(onAlreadyUsed: () -> Unit) {
    /**
     * Load may follow Load, so a reload during a load is accepted; every state except Destroy can
     * move to Load or to Destroy.
     */
    val machine = StateMachine(
        BannerState.Created,
        mapOf(
            BannerState.Created to setOf(BannerState.Load, BannerState.Destroy),
            BannerState.Load to setOf(
                BannerState.Load, BannerState.Fill, BannerState.NoFill, BannerState.RequestFailed, BannerState.Destroy
            ),
            BannerState.Fill to setOf(BannerState.Load, BannerState.Destroy),
            BannerState.NoFill to setOf(BannerState.Load, BannerState.Destroy),
            BannerState.RequestFailed to setOf(BannerState.Load, BannerState.Destroy),
        ),
    ) { node, event ->
        XMediatorLogger.debug(Category.Banner) { "Invalid banner transition from ${node.state} on $event" }
        // Any other refused move, such as Fill while in Created, is only logged.
        if (node.state == BannerState.Destroy && event == BannerState.Load) onAlreadyUsed()
    }

    /** Runs [action] only when the machine accepts [event]. */
    fun transition(event: BannerState, action: () -> Unit) {
        // next returns null when the table has no such move from the current state.
        val transition = machine.current.next(event)
        if (transition == null) {
            machine.onInvalidTransition(machine.current, event)
        } else {
            // The state changes before the action runs, so the action already sees the new state.
            machine.moveTo(transition)
            action()
        }
    }
}
