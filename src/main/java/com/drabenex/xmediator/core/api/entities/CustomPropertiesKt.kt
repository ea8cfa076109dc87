/*
 * Kotlin builder DSL: runs the lambda on a fresh builder, returns the built properties.
 */
@file:JvmName("CustomPropertiesKt")

package com.drabenex.xmediator.core.api.entities

fun buildCustomProperties(block: CustomProperties.Builder.() -> Unit) =
    CustomProperties.Builder().apply(block).build()
