/*
 * Holds one route's settings as a Serializable data class whose fields are fixed at construction,
 * apart from id and downloadedTime. The comma-separated org strings are split, trimmed and parsed
 * into integer ids again on each property access.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class RouteDefinition (
        var id: Int,
        val live : Boolean,
        val liveIOS : Boolean,
        val liveAndroid : Boolean,
        val liveWeb : Boolean,
        val status: String,
        val modified :String,
        val modifiedTime: Long,
        val minVersion : String,
        val org: String,
        val primaryOrgs: String,
        val secondaryOrgs: String,
        val sponsor: Int,
        val title: String,
        val subtitle: String,
        val state: String,
        val donateMode: String,
        val donateLink: String,
        val type: String,
        val  length : Int,
        val summary: String,
        val aboutTagId : Int,
        val enableAds : Boolean,
        val adBanner : String,
        val adBannerBG : String,
        val adInterstitialBg : String,
        val adInterstitialFg: String,
        val adURL: String,
        val zoomScale: Int,
        val android_zoomScale: Int,
        val premium: Boolean,
        val passcode: String,
        val flags: String,
        val lat: Double,
        val lng: Double,
        val discovery_image: String,
        val uuid : String,
        val interrupt : Boolean,
        val keywords : String,
        val `private` : Boolean,
        val dynamicLink : String,
        val visitorTracking: Boolean = false

) : Serializable {

    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString, and starts
     * empty.
     */
    var downloadedTime : String = ""

    val firstOrg: Int get() {
        // "12, 7" gives 12, but "x,7" gives 0, because firstOrNull returns the first entry's null
        // and the elvis replaces it.
        return org.split(",").map { it.trim() }.map { it.toIntOrNull() }.firstOrNull() ?: 0
    }

    val sponsors: List<Int> get() {
        // Reads org, like firstOrg, and turns entries that fail to parse into 0, so an empty org
        // gives [0].
        return org.split(",").map { it.trim() }.map { it.toIntOrNull() ?: 0 }
    }

    /**
     * Computed once at construction, so "a,b" is stored as "a b".
     */
    val keywordsSplit: String = keywords.replace(",", " ")

    /**
     * Parses like sponsors, so " 3,4 " gives [3, 4].
     */
    val secondaryOrg: List<Int> get() = secondaryOrgs.split(",").map { it.trim() }.map { it.toIntOrNull() ?: 0 }

    val primaryOrg: List<Int> get() = primaryOrgs.split(",").map { it.trim() }.map { it.toIntOrNull() ?: 0 }

    companion object {
        const val DONATE = "donate"
    }
}
