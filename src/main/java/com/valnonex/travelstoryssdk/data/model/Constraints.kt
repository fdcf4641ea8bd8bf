/*
 * Serializable data holder of three lists of doubles, with no behavior of its own.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Constraints(
    val w: List<Double>,
    val x: List<Double>,
    val y: List<Double>
): Serializable
