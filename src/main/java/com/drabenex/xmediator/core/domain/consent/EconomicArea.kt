/*
 * Wraps the economic-area string in a type distinct from plain String.
 */
package com.drabenex.xmediator.core.domain.consent

@kotlin.jvm.JvmInline
public value class EconomicArea(public val value: String)
