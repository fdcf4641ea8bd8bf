/*
 * ApiResponse holding one GoogleMapKml result together with the success flag and nullable reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.GoogleMapKml

data class kmlGoogleApiResponse(
    override val reason: Reason?,
    override val result: GoogleMapKml,
    override val success: Boolean
): ApiResponse
