/*
 * Serializable advertiser id and name, nested inside Advertisement, so it must stay Serializable.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Advertiser(
    var id:Int,
    var name:String
) : Serializable
