// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.rendering.bidding.data.bid

import org.json.JSONException
import org.json.JSONObject
import org.prebid.mobile.configuration.AdUnitConfiguration

class Bid(val price: Double, val adm: String)

/**
 * An OpenRTB bid response ({"seatbid": [{"bid": [{"price", "adm"}]}]}) for an ad unit: its
 * winning bid is the highest priced one that has a creative.
 */
class BidResponse(json: String, configuration: AdUnitConfiguration) {
    var parseError: String? = null
        private set
    var winningBid: Bid? = null
        private set

    init {
        try {
            val bids = mutableListOf<Bid>()
            val seatbids = JSONObject(json).optJSONArray("seatbid")
            for (seat in 0 until (seatbids?.length() ?: 0)) {
                val seatBids = seatbids!!.getJSONObject(seat).optJSONArray("bid") ?: continue
                for (index in 0 until seatBids.length()) {
                    val bid = seatBids.getJSONObject(index)
                    val adm = bid.optString("adm")
                    if (adm.isNotBlank()) {
                        bids += Bid(bid.optDouble("price", 0.0), adm)
                    }
                }
            }
            winningBid = bids.maxByOrNull { it.price }
        } catch (e: JSONException) {
            parseError = e.message ?: "not a bid response"
        }
    }

    fun hasParseError(): Boolean = parseError != null
}
