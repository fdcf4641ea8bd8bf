/*
 * Plain data holder for hotel branding, routes and ad settings; unlike the other models here, it
 * is not Serializable.
 */
package com.valnonex.travelstoryssdk.data.model

data class HotelCustomization(
    val id: Int,
    val type: String,
    val logo: String,
    val presentedBy: String,
    val name: String,
    val backgroundColor: String,
    val textColor: String,
    val routes: String,
    val adBanner: String,
    val adIntBg: String,
    val adIntFg: String,
    val adLink: String
)
