// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): only what the Chartboost adapter calls.
package com.chartboost.sdk.events

class CacheEvent
class ShowEvent
class ClickEvent
class ImpressionEvent
class DismissEvent
class RewardEvent

class CacheError(val code: Code, val exception: Exception? = null) {
    enum class Code { SESSION_NOT_STARTED, INVALID_LOCATION }
}

class ShowError(val code: Code, val exception: Exception? = null) {
    enum class Code { NO_CACHED_AD }
}

class ClickError

class StartError(val code: Code, val exception: Exception? = null) {
    enum class Code { INVALID_CREDENTIALS }
}
