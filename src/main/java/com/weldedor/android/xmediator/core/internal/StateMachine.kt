/*
 * Keeps a current state and the states allowed to follow it. Node.next returns a Transition only
 * for an allowed event and null otherwise; the caller then calls moveTo or onInvalidTransition. A
 * state missing from the map has no exits.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * A state machine whose nodes are labelled by the event that led to them.
 */
internal class StateMachine<S>(
    initial: S,
    private val transitions: Map<S, Set<S>>,
    private val onInvalid: (Node<S>, S) -> Unit,
) {
    class Node<S>(val state: S, private val targets: Set<S>) {
        fun next(event: S): Transition<S>? = if (event in targets) Transition(state, event) else null

        override fun toString(): String = "Node($state)"
    }

    class Transition<S>(val from: S, val to: S)

    var current: Node<S> = node(initial)
        private set

    fun moveTo(transition: Transition<S>) {
        current = node(transition.to)
    }

    fun onInvalidTransition(node: Node<S>, event: S) = onInvalid(node, event)

    private fun node(state: S) = Node(state, transitions[state].orEmpty())
}
