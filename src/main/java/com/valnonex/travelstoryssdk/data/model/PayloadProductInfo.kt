/*
 * Serializable product record whose durationStr labels its lifetime in days and whose resolvePrice
 * subtracts the largest currently active discount from the base price.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class PayloadProductInfo(
    val id: Int,
    val ukey: String,
    val title: String,
    val description: String,
    val price: Int,
    val directDiscount: Int,
    val lifetime: Int,
    val `package`: Int,
    val iapID: String,
    val routekey: String,
    val discounts: List<Discount>,
    val bundles: List<PurchaseBundle>,
    val firstLine: String,
    val secondLine: String,
    val thirdLine: String,
    val liteTags: String,
    val color: String,
    val knowText: String
): Serializable{

    val durationStr: String get() {
        // -1 means unlimited; 30 gives "30 Days", and 800 gives "2 Yr" because integer division
        // truncates.
        return if (lifetime == -1) {
            "Unlimited"
        } else if (lifetime < 365) {
            "$lifetime Days"
        } else {
            "${(lifetime / 365)} Yr"
        }
    }

    fun resolvePrice(): Int {
        var value = 0
        val unix = System.currentTimeMillis() / 1000

        // Both bounds are compared inclusively against Unix seconds, and only positive discounts
        // can win because value starts at 0.
        discounts.forEach {
            //pick the largest discount that is active right now
            if (it.discount > value &&
                unix <= it.endDate &&
                it.startDate <= unix
            )
                value = it.discount
        }

        // With active discounts 10 and 25 on a price of 100, this returns 75.
        return price - value
    }
}
