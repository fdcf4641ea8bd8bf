/*
 * Serializable promotion code record: mode, supported list, start and end bounds, price and iap
 * value.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class PromotionCodeInfo(
    val id: Int,
    val mode: String,
    val supported: List<String>,
    val start: Long,
    val end: Long,
    val price: Int,
    val iap: String
): Serializable
