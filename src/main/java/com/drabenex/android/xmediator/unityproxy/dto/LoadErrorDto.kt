package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadError

/**
 * A [LoadError] for Unity's C# side: its [type] is the error's name.
 */
data class LoadErrorDto(
    val type: String,
    val message: String,
)

fun LoadError.toDto(): LoadErrorDto =
    when (this) {
        is LoadError.RequestFailed -> LoadErrorDto("RequestFailed", message)
        LoadError.NoFill -> LoadErrorDto("NoFill", message)
        LoadError.AlreadyUsed -> LoadErrorDto("AlreadyUsed", message)
    }
