/*
 * Carries an optional user id and custom properties, and prints both together in a bracketed form.
 */
package com.drabenex.xmediator.core.api.entities

class UserProperties(
    val userId: String? = null,
    val customProperties: CustomProperties = CustomProperties()
) {
    override fun toString() = "[userId = $userId, customProperties = $customProperties]"
}
