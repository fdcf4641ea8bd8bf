/*
 * Holds a discount amount with start and end values, all stored as plain integers.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Discount(
    val discount: Int,
    val startDate: Int,
    val endDate: Int
) : Serializable
