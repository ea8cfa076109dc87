// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): only what the Chartboost adapter calls.
package com.chartboost.sdk.events

/** What an event is about: the ad's location. */
open class AdEvent(val location: String)

class CacheEvent(location: String) : AdEvent(location)
class ShowEvent(location: String) : AdEvent(location)
class ClickEvent(location: String) : AdEvent(location)
class ImpressionEvent(location: String) : AdEvent(location)
class DismissEvent(location: String) : AdEvent(location)
class RewardEvent(location: String, val reward: Int) : AdEvent(location)

class CacheError(val code: Code, val exception: Exception? = null) {
    enum class Code { SESSION_NOT_STARTED, INVALID_LOCATION, NO_AD_FOUND }
}

class ShowError(val code: Code, val exception: Exception? = null) {
    enum class Code { SESSION_NOT_STARTED, NO_CACHED_AD, AD_ALREADY_VISIBLE }
}

class ClickError(val code: Code, val exception: Exception? = null) {
    enum class Code { URI_INVALID }
}

class StartError(val code: Code, val exception: Exception? = null) {
    enum class Code { INVALID_CREDENTIALS, NETWORK_FAILURE }
}
