/*
 * Serializable value holding m, b and two latitude–longitude coordinate pairs.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Reg(val m: Double, val b: Double, val lat1: Double, val lng1: Double, val lat2: Double, val lng2: Double) :
    Serializable
