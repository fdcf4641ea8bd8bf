/*
 * Describes a bundle of packages that can be bought. Its price is reduced by the largest discount
 * active right now, and it cannot be bought once any of its packages is already owned.
 */
package com.valnonex.travelstoryssdk.data.model

import android.content.Context
import com.valnonex.travelstoryssdk.data.Ownership
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.Premium
import java.io.Serializable

data class PurchaseBundle(
        val id: Int,
        val title: String,
        val ukey: String,
        val products: List<String>,
        val packages: List<Int>,
        val routekeys: List<String>,
        val price   :Int,
        val directDiscount: Int,
        val iapID : String,
    val bundleProducts : List<PayloadProductInfo>
) : Serializable{

    fun resolvePrice(discounts: List<Discount>) : Int {
        val now : Long = System.currentTimeMillis() / 1000

        // Highest discount whose date range covers the current time
        var discount : Int = 0
        discounts.forEach {discountIter->
            if(discountIter.discount > discount) {
                // startDate and endDate are compared against the current time in seconds, and both
                // ends of the range count as active.
                if(now >= discountIter.startDate && now <= discountIter.endDate) {
                    discount = discountIter.discount
                }
            }
        }

        // E.g. price 500 with active discounts of 50 and 120 returns 380; with no active discount
        // it returns the full price.
        return this.price - discount
    }

    fun isPurchaseable(context : Context) : Boolean {
        val preferences = Preferences(context)

        val dataManager = preferences.retrieveDataManager()
        packages.forEach {
            val id = it
            // dataManager!! throws if the preferences hold no data manager.
            if(Premium.getOwnership(dataManager!!,id) == Ownership.OWNED) {
                return false
            }
        }

        return true
    }
}
