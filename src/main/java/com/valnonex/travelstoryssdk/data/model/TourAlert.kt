/*
 * Holds alert text for a route, with start and end dates as Long values.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class TourAlert (val id: Int,
                      val route: Int,
                      val content: String,
                      val startDate: Long,
                      val endDate: Long) : Serializable
