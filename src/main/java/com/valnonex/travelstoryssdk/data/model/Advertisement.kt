/*
 * Mutable serializable advertisement record that nests its Advertiser, so Advertiser must stay
 * Serializable too.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Advertisement(
    var id:Int,
    var live: Boolean,
    var advertiser: Advertiser,
    var type: String,
    var route: Int,
    var image: String,
    var url: String
) : Serializable
