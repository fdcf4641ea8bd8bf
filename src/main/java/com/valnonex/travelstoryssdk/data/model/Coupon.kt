/*
 * Serializable coupon record whose file name is derived from its URL.
 */
package com.valnonex.travelstoryssdk.data.model

import com.valnonex.travelstoryssdk.extensions.md5

import java.io.Serializable

data class Coupon(
    val id: Int,
    val route: Int,
    val geotag: Int,
    val title: String,
    val description: String,
    val url: String
): Serializable {
    /**
     * MD5 of url plus ".file", so coupons sharing a url share one file name.
     */
    val filename: String
        get() = md5(url) + ".file"
}
