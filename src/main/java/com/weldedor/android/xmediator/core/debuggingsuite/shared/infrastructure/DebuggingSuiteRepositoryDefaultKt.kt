/*
 * Creates one DEBUGGING-SUITE logging category and exposes it as Category.debuggingSuite, so every
 * use shares one instance.
 */
@file:JvmName("DebuggingSuiteRepositoryDefaultKt")

package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category

private val debuggingSuiteCategory = Category("DEBUGGING-SUITE")

val Category.Companion.debuggingSuite: Category
    get() = debuggingSuiteCategory
