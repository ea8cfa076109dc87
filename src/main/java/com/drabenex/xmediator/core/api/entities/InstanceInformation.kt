package com.drabenex.xmediator.core.api.entities

/**
 * Contains the complete information of an instance.
 * @property id Instance id.
 * @property name Instance name.
 * @property classname Instance classname.
 * @property ecpm Instance eCPM.
 * */
data class InstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
) {
    override fun toString(): String = "InstanceInformation(id=$id, name=$name, classname=$classname, ecpm=$ecpm)"
}
