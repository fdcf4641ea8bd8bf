/*
 * Pairs each server command string with the ApiResponse subtype that describes its reply, and
 * offers a fixed catalogue of these pairs as companion constants grouped by area: content, login
 * and registration, temporary ids and accounts, purchases, reporting, and web or map extras. Code
 * holding one constant therefore has both the text to send and the class to read the answer as.
 * Several commands share one response class, so the class alone does not identify the request.
 */
package com.valnonex.travelstoryssdk.data

import com.valnonex.travelstoryssdk.data.model.api.AnalyticsApiResponse
import com.valnonex.travelstoryssdk.data.model.api.ApiEmailResponse
import com.valnonex.travelstoryssdk.data.model.api.ApiResponse
import com.valnonex.travelstoryssdk.data.model.api.ApiUserResponse
import com.valnonex.travelstoryssdk.data.model.api.AuthApiResponse
import com.valnonex.travelstoryssdk.data.model.api.CodeDescApiResponse
import com.valnonex.travelstoryssdk.data.model.api.CompletionResultApiResponse
import com.valnonex.travelstoryssdk.data.model.api.DGOApiResponse
import com.valnonex.travelstoryssdk.data.model.api.DescriptionApiResponse
import com.valnonex.travelstoryssdk.data.model.api.EmptyApiResponse
import com.valnonex.travelstoryssdk.data.model.api.HotelCustomizationApiResponse
import com.valnonex.travelstoryssdk.data.model.api.IntApiResponse
import com.valnonex.travelstoryssdk.data.model.api.OauthTokenApiResponse
import com.valnonex.travelstoryssdk.data.model.api.PayloadProductInfoApiResponse
import com.valnonex.travelstoryssdk.data.model.api.PurchaseCodeApiResponse
import com.valnonex.travelstoryssdk.data.model.api.PurchaseListApiResponse
import com.valnonex.travelstoryssdk.data.model.api.PurchaseResultApiResponse
import com.valnonex.travelstoryssdk.data.model.api.RouteApiResponse
import com.valnonex.travelstoryssdk.data.model.api.RouteDescListApiResponse
import com.valnonex.travelstoryssdk.data.model.api.RouteListApiResponse
import com.valnonex.travelstoryssdk.data.model.api.RouteListShortApiResponse
import com.valnonex.travelstoryssdk.data.model.api.ShowWebGeotagApiResponse
import com.valnonex.travelstoryssdk.data.model.api.StringApiResponse
import com.valnonex.travelstoryssdk.data.model.api.TemporaryIdApiResponse
import com.valnonex.travelstoryssdk.data.model.api.ValidateAccountApiResponse
import com.valnonex.travelstoryssdk.data.model.api.kmlGoogleApiResponse

/**
 * As a data class, equality and hashCode cover both fields, so LOGIN and REGISTER, which share
 * ApiUserResponse, stay unequal because their command strings differ; Class<out ApiResponse>
 * rejects at compile time any class outside the ApiResponse hierarchy.
 */
data class ApiCommand(val command : String, val dataClass : Class<out ApiResponse>) {

    /**
     * The constants are created once, when the companion object is first accessed, and are plain
     * vals, so each one is a single shared instance.
     */
    companion object {
        val CONNECT = ApiCommand("connect", OauthTokenApiResponse::class.java)
        val CHECK_FOR_UPDATES = ApiCommand("checkForUpdates", CodeDescApiResponse::class.java)
        val GET_HOTEL_CONFIG = ApiCommand("getHotelConfig", HotelCustomizationApiResponse::class.java)
        val LIST_ROUTES = ApiCommand("listRoutes", RouteDescListApiResponse::class.java)
        val GET_ROUTE = ApiCommand("getRoute", RouteApiResponse::class.java)
        val GET_ROUTES = ApiCommand("getRoutes", RouteListApiResponse::class.java)
        val GET_GEOTAG_PREVIEW = ApiCommand("getGeotagPreview", DGOApiResponse::class.java)
        val GET_DISC_ROUTES = ApiCommand("getDiscRoutes", RouteListShortApiResponse::class.java)

        /**
         * The Apple and Google entries split into email, login and register steps; their login and
         * register steps map to IntApiResponse and their email steps to StringApiResponse, unlike
         * the plain LOGIN and REGISTER, which map to ApiUserResponse.
         */
        val LOGIN = ApiCommand("login", ApiUserResponse::class.java)
        val LOGIN_APPLE = ApiCommand("u-apple-login", IntApiResponse::class.java)
        val GET_EMAIL_APPLE = ApiCommand("u-apple-email", StringApiResponse::class.java)
        val REGISTER = ApiCommand("register", ApiUserResponse::class.java)
        val REGISTER_APPLE = ApiCommand("u-apple-register", IntApiResponse::class.java)
        val GET_EMAIL_GOOGLE = ApiCommand("u-google-email", StringApiResponse::class.java)
        val LOGIN_GOOGLE = ApiCommand("u-google-login", IntApiResponse::class.java)
        val REGISTER_GOOGLE = ApiCommand("u-google-register", IntApiResponse::class.java)
        val GET_EMAIL = ApiCommand("getEmail", ApiEmailResponse::class.java)

        /**
         * VALIDATE_TEMPORARY_ID and GET_TEMPORARY_ID share TemporaryIdApiResponse, so a reply's
         * type alone cannot tell which of the two requests produced it.
         */
        val AUTHENTICATE = ApiCommand("u-auth", AuthApiResponse::class.java)
        val VALIDATE_TEMPORARY_ID = ApiCommand("u-validate-temporary-id", TemporaryIdApiResponse::class.java)
        val VERIFY_AUTH = ApiCommand("u-auth-verify", CodeDescApiResponse::class.java)
        val GET_TEMPORARY_ID = ApiCommand("u-get-temporary-id", TemporaryIdApiResponse::class.java)
        val ASSIGN_TEMPORARY_ID = ApiCommand("u-assign-temporary", DescriptionApiResponse::class.java)
        val VALIDATE_ACCOUNT = ApiCommand("u-validate-account", ValidateAccountApiResponse::class.java)

        /**
         * Three of the four purchase commands use the payload- prefix, while GET_PURCHASE_CODE
         * uses get-purchase-code.
         */
        val UPDATE_PURCHASES = ApiCommand("payload-active", PurchaseListApiResponse::class.java)
        val GET_PRODUCT_INFO = ApiCommand("payload-product-info", PayloadProductInfoApiResponse::class.java)
        val PURCHASE = ApiCommand("payload-purchase", PurchaseResultApiResponse::class.java)
        val GET_PURCHASE_CODE = ApiCommand("get-purchase-code", PurchaseCodeApiResponse::class.java)

        /**
         * The feedback and rating commands below map to EmptyApiResponse, while both completion
         * commands share CompletionResultApiResponse.
         */
        val REPORT_EVENT = ApiCommand("an-event", AnalyticsApiResponse::class.java)
        val REPORT_FEEDBACK = ApiCommand("feedback", EmptyApiResponse::class.java)
        val REPORT_TOUR_FEEDBACK = ApiCommand("userTourFeedback", EmptyApiResponse::class.java)
        val REPORT_TOUR_RATING = ApiCommand("userTourRating", EmptyApiResponse::class.java)
        val REPORT_TOUR_COMPLETION = ApiCommand("registerCompletionist", CompletionResultApiResponse::class.java)
        /**
         * The command string holds a slash, so it differs from REPORT_TOUR_COMPLETION only by the
         * /complete suffix while expecting the same response class.
         */
        val REPORT_VISITOR_THRESHOLD_COMPLETE = ApiCommand("registerCompletionist/complete", CompletionResultApiResponse::class.java)

        val SHOW_WEB_GEOTAG = ApiCommand("showWebGeotag", ShowWebGeotagApiResponse::class.java)
        val GET_GOOGLE_MAPS_KML = ApiCommand("getKmlFromGoogle", kmlGoogleApiResponse::class.java)
    }
}
