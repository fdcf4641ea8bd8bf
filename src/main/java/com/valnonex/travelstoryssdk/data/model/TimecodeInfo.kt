/*
 * Pairs a time string with an integer image number, Serializable.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class TimecodeInfo(val time: String,
                        val image: Int): Serializable
