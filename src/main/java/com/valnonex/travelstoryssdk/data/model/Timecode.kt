/*
 * Wraps a list of TimecodeInfo entries as one Serializable value.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Timecode(val codes: List<TimecodeInfo>): Serializable
