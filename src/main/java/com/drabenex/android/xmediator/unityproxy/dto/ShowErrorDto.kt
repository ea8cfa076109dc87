package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * A [ShowError] for Unity's C# side: its [type] is the error's name, `ShowFailed` with the adapter's code and error name.
 */
data class ShowErrorDto(
    val type: String,
    val message: String,
    val adapterCode: Int? = null,
    val errorName: String? = null,
)

fun ShowError.toDto(): ShowErrorDto =
    when (this) {
        ShowError.NoLongerAvailable -> ShowErrorDto("NoLongerAvailable", message)
        ShowError.NotRequested -> ShowErrorDto("NotRequested", message)
        ShowError.Loading -> ShowErrorDto("Loading", message)
        ShowError.AlreadyUsed -> ShowErrorDto("AlreadyUsed", message)
        is ShowError.ShowFailed -> ShowErrorDto("ShowFailed", message, adapterCode, errorName)
    }
