/*
 * Country and user id handed to appenders; toString joins them with one space.
 */
package com.drabenex.xmediator.core.utils.logging

class Metadata(
    private val country: String,
    private val userId: String
) {
    override fun toString(): String {
        return "$country $userId"
    }
}
