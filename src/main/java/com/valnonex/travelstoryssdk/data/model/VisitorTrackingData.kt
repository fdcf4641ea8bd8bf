/*
 * Groups a route's initial and completion alert texts, completion view texts, a threshold and
 * identifiers into one Serializable record with no defaults.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class VisitorTrackingData(
        val route: Int,
        val completionAlertTitle: String,
        val initialAlertTitle: String,
        val completionAlertContent: String,
        val initialAlertContent: String,
        val completionViewContent: String,
        val completionViewTitle: String,
        val threshold: Int,
        val id: Int,
        val ukey:String
):Serializable
