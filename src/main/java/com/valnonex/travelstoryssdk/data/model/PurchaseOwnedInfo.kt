/*
 * Serializable record of ownership, with its start time, lifetime, purchase and receipt values.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class PurchaseOwnedInfo (
     val owned: Boolean,
     val startTime: Long,
     val lifetime: Long,
    val purchase: Int,
    val receipt: Int
) :Serializable
