/*
 * Holds one package purchase and reports it as owned while its end time, in milliseconds, is still
 * ahead of the device clock.
 */
package com.valnonex.travelstoryssdk.data.model

import com.valnonex.travelstoryssdk.data.Ownership
import java.io.Serializable

data class Purchase(
    val end: Long,
    val lifetime: Int,
    val `package`: Int,
    val packageKey: String,
    val product: Int,
    val timestamp: Long
) : Serializable {

    val status: Ownership
        get() = if (durationInSeconds() > 0) {
            Ownership.OWNED
        } else {
            Ownership.EXPIRED
        }

    fun durationInSeconds(): Int {
        // Both times are cut to whole seconds before subtracting; e.g. end 10,500 ms at now 9,999
        // ms gives 10 − 9 = 1.
        val res = (end / 1000 - System.currentTimeMillis() / 1000).toInt()

        return if (res > 0) res else 0
    }
}
