/*
 * Wraps a remote tour API and analytics reporting in one process-wide object. Each method that
 * calls command first checks that both keys are set and reconnects when the status is
 * NOT_CONNECTED. It then builds string argument maps, sends them through command, and turns the
 * typed response into a domain value, a Boolean or an ApiResponse. Route, route-description and
 * purchase results are also written into the caller's Data and saved as JSON in internal storage
 * through FileManager. Assets move from the two queues through buildCheckQueue and the concurrent
 * checkResources and downloadResources passes. The report methods build analytics properties, can
 * attach a location near a route, and send them to Firebase Analytics and, when enabled, Segment,
 * except for view reports or RUNNING_BETA builds.
 */
package com.valnonex.travelstoryssdk.data

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.DGO
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.GoogleMapKml
import com.valnonex.travelstoryssdk.data.model.HotelCustomization
import com.valnonex.travelstoryssdk.data.model.PayloadProductInfo
import com.valnonex.travelstoryssdk.data.model.PromotionCodeInfo
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.RouteDesc
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.data.model.api.ApiEmailResponse
import com.valnonex.travelstoryssdk.data.model.api.ApiResponse
import com.valnonex.travelstoryssdk.data.model.api.ApiStatus
import com.valnonex.travelstoryssdk.data.model.api.ApiUserResponse
import com.valnonex.travelstoryssdk.data.model.api.AuthApiResponse
import com.valnonex.travelstoryssdk.data.model.api.CodeDescApiResponse
import com.valnonex.travelstoryssdk.data.model.api.CompletionResultApiResponse
import com.valnonex.travelstoryssdk.data.model.api.DGOApiResponse
import com.valnonex.travelstoryssdk.data.model.api.DescriptionApiResponse
import com.valnonex.travelstoryssdk.data.model.api.EmptyApiResponse
import com.valnonex.travelstoryssdk.data.model.api.HotelCustomizationApiResponse
import com.valnonex.travelstoryssdk.data.model.api.PayloadProductInfoApiResponse
import com.valnonex.travelstoryssdk.data.model.api.PurchaseCodeApiResponse
import com.valnonex.travelstoryssdk.data.model.api.PurchaseListApiResponse
import com.valnonex.travelstoryssdk.data.model.api.PurchaseResultApiResponse
import com.valnonex.travelstoryssdk.data.model.api.Reason
import com.valnonex.travelstoryssdk.data.model.api.RouteApiResponse
import com.valnonex.travelstoryssdk.data.model.api.RouteDescListApiResponse
import com.valnonex.travelstoryssdk.data.model.api.RouteListApiResponse
import com.valnonex.travelstoryssdk.data.model.api.RouteListShortApiResponse
import com.valnonex.travelstoryssdk.data.model.api.ShowWebGeotagApiResponse
import com.valnonex.travelstoryssdk.data.model.api.TemporaryIdApiResponse
import com.valnonex.travelstoryssdk.data.model.api.ValidateAccountApiResponse
import com.valnonex.travelstoryssdk.data.model.api.kmlGoogleApiResponse
import com.valnonex.travelstoryssdk.extensions.appName
import com.valnonex.travelstoryssdk.extensions.appVersion
import com.valnonex.travelstoryssdk.extensions.udid
import com.valnonex.travelstoryssdk.extensions.deviceModel
import com.valnonex.travelstoryssdk.extensions.idfa
import com.valnonex.travelstoryssdk.extensions.isSegmentEnabled
import com.valnonex.travelstoryssdk.extensions.osVersion
import com.valnonex.travelstoryssdk.extensions.randomString
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Singleton holding the request methods and analytics reporting. Callers that go through
 * getInstance or instance share one object, so the debug flag and queues set by one caller are
 * seen by all. It is Serializable, but both queues are marked transient and are not part of the
 * serialized form.
 */
class TravelStorys: TSGAPI(), Serializable {

    /**
     * Computed on each read and always returns the fixed string below. It does not depend on the
     * host app's versionName, which getVersion reads.
     */
    val SDKVersion: String
        get() {
            return "5.0"
        }
    companion object {
        /**
         * Volatile so a thread that skips the synchronized block in getInstance sees an instance
         * fully published by another thread.
         */
        @Volatile
        private var sharedInstance: TravelStorys? = null
        val instance: TravelStorys
            @JvmName("instance") get() = getInstance()
        /**
         * Generated once when the companion object is initialized. Every event reported in this
         * process carries the same 32-character value under the session key, and a new process
         * gets a new value.
         */
        private val analyticsSessionKey = randomString(32)

        /**
         * Double-checked locking. The first read avoids taking the lock once the instance exists;
         * inside the lock the field is read again, so two threads racing on first use still create
         * only one object.
         */
        fun getInstance(): TravelStorys {
            return sharedInstance
                ?: synchronized(this) {
                sharedInstance
                    ?: buildTravelStorys().also { sharedInstance = it }
            }
        }

        //#region String Constants
        private const val UDID = "udid"
        private const val TOKEN = "token"
        private const val PLATFORM = "platform"
        private const val ANDROID = "android"
        private const val PASS = "pass"
        private const val FIRST = "first"
        private const val LAST = "last"
        private const val TEMPID = "tempID"
        private const val EMAIL = "email"
        private const val AUTH = "auth"
        private const val RATING = "rating"
        private const val OS = "tsg_os"
        private const val OS_VERSION = "osVersion"
        private const val OS_V = "osv"
        private const val OAUTH = "oauth"
        private const val APP_VERSION = "appVersion"
        private const val APP_V = "appv"
        private const val MESSAGE = "message"
        private const val VERSION = "version"
        private const val BODY = "body"
        private const val NAME = "name"
        private const val ROUTE = "route"
        private const val CATEGORY = "category"
        private const val ACTION = "action"
        private const val AMOUNT = "amount"
        private const val UID = "uid"
        private const val FACEBOOK = "facebook"
        private const val USER = "user"
        private const val APPLE = "apple"
        private const val GOOGLE = "google"
        private const val ROUTES = "routes"
        private const val RECEIPT = "receipt"
        private const val VALUE = "value"
        private const val SESSION = "session"
        private const val DATA = "data"
        private const val DATA2 = "data2"
        private const val LABEL = "label"
        private const val IDFA = "idfa"
        private const val APP = "app"
        private const val LAT = "lat"
        private const val LNG = "lng"
        private const val MODEL = "model"
        private const val ID = "id"
        private const val IDS = "ids"
        private const val UUID = "uuid"
        //endregion

        private fun buildTravelStorys(): TravelStorys {
            return TravelStorys()
        }
    }

    /**
     * When true, every method that picks its database flag as checkForUpdates does sends true;
     * when false, those methods use the stored debugDb preference instead. Methods that take a
     * debugDb parameter or pass a literal false ignore this field.
     */
    var debug: Boolean = false
    private var analytics: Analytics? = null
    /**
     * Assets waiting for downloadResources. It is internal, so code elsewhere in the module can
     * fill it; this class neither adds to it nor clears it, and it is not deduplicated before
     * download.
     */
    @Transient internal val downloadQueue: MutableList<Asset> = mutableListOf()
    /**
     * Filled only by buildCheckQueue and read by checkResources. It can hold the same asset
     * several times when routes share required assets.
     */
    @Transient private val checkQueue: MutableList<Asset> = mutableListOf()

    /**
     * Reads the host app's versionName through the application context's package manager. A null
     * versionName becomes an empty string, which checkForUpdates then sends as the version.
     */
    fun getVersion(context: Context): String {

        return context.applicationContext.packageManager
            .getPackageInfo(context.applicationContext.packageName, 0).versionName ?: ""

    }


    /**
     * Checks this publisher account and app version for updates
     * @param context Context app context
     * @param network The network that include the current version data
     */
    fun checkForUpdates(context: Context, network: Network): ApiResponse {
        // Requests need both keys. Without them no network call is made, and a failed
        // EmptyApiResponse carries the reason.
        if(publicKey != "" && privateKey != "") {
            // Lazy reconnect: connect runs only when the status is NOT_CONNECTED, using the stored
            // debugDb preference. It runs before aPIToken is read into the arguments, so a token
            // set by connect is the one sent.
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = Preferences(context).debugDb
                connect(debugDb)
            }
            val platform = "android"
            val version = getVersion(context)
            // Here token carries the API token and the public key has its own entry. The route and
            // purchase methods instead send the public key under token and the API token under
            // oauth.
            val args: Map<String, String> = mapOf(
                "publicKey" to publicKey,
                "token" to aPIToken,
                "version" to version,
                "platform" to platform,
            )

            // The database flag works as the debug field OR the stored preference. With debug
            // true, the literal true is passed; with debug false, the preference decides. For
            // example, debug false with the preference true sends true.
            val apiResponse = command(ApiCommand.CHECK_FOR_UPDATES, args, null, if (!debug) {
                Preferences(context).debugDb
            } else {
                debug;
            })

            // Only a successful CodeDescApiResponse sets the flag from its code. A
            // CodeDescApiResponse with success false leaves versionIntegrity unchanged, while any
            // other response type sets ERROR_CHECKING.
            if(apiResponse is CodeDescApiResponse) {
                if(apiResponse.success) {
                    // Example: code 102 sets VERSION_AVAILABLE, 200 sets UP_TO_DATE, and an
                    // unlisted code such as 500 sets ERROR_CHECKING. RUNNING_BETA from code 103
                    // later stops reportEvent and the location variants from sending analytics.
                    when(apiResponse.result.responseCode) {
                        101 -> network.versionIntegrity = VersionIntegrity.FORCE_UPDATE
                        102 -> network.versionIntegrity = VersionIntegrity.VERSION_AVAILABLE
                        103 -> network.versionIntegrity = VersionIntegrity.RUNNING_BETA
                        200 -> network.versionIntegrity = VersionIntegrity.UP_TO_DATE
                        else -> network.versionIntegrity = VersionIntegrity.ERROR_CHECKING
                    }
                }
            } else {
                network.versionIntegrity = VersionIntegrity.ERROR_CHECKING
            }
            // The raw response is returned in every case, so callers can read the server's reason
            // even when versionIntegrity became ERROR_CHECKING.
            return apiResponse
        }
        return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
    }

    /**
     * Get the route list from the api
     * @param data The data to be used
     * @param context - application context
     * @return ApiResponse based on api request
     */
    fun listRoutes(data: Data, context: Context): ApiResponse {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = Preferences(context).debugDb
                connect(debugDb)
            }
            val args: Map<String, String> = mapOf(
                "token" to publicKey,
                "oauth" to aPIToken,
            )
            val apiResponse = command(ApiCommand.LIST_ROUTES, args, null, if (!debug) {
                Preferences(context).debugDb
            } else {
                debug;
            })
            if(apiResponse is RouteDescListApiResponse) {
                if(apiResponse.success) {
                    // Descriptions arrive under the routes entry of the result map. A missing
                    // entry yields null, and the loop below then does nothing.
                    val routes = apiResponse.result["routes"]
                    // Existing descriptions are cleared only when the new list has entries. An
                    // empty or missing list therefore leaves the previous descriptions in place.
                    if(routes != null && routes.isNotEmpty()) {
                        data.clearRoutes()
                    }
                    routes?.forEach { route ->
                        val id = route.id
                        val key = route.key
                        val modified = route.modified
                        // Only id, key and modified are kept. loadRoute compares this modified
                        // value with a disc route's mod to decide whether to fetch again.
                        val rd = RouteDesc(id, key, modified)
                        data.add(rd)
                    }
                    // The list is saved even when it is missing, because Gson writes a null value
                    // as the text null. The routeDesc file is rewritten on every successful call.
                    val json = Gson().toJson(apiResponse.result["routes"])
                    FileManager.getInstance(context).save(FileManager.Companion.StorageType.INTERNAL, "routeDesc", "routeDesc", json)
                }
            }
            return apiResponse
        } else {
            return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
        }
    }

    /**
     * Load a route from APIs or local
     * @param key
     * @param context
     * @param data
     * @return
     */
    fun loadRoute(key: String, context: Context, data: Data): Boolean {
        if(publicKey != "" && privateKey != "") {
            var ready = false
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = Preferences(context).debugDb
                connect(debugDb)
            }

            // Both lookups use the route key. The cached route counts as current only when a full
            // route is loaded, a disc route and a description both exist, and their modification
            // values match.
            val route = data.discRoutes[key]
            val rd = data.routeDesc[key]
            // Example: with the full route loaded and mod 42 equal to modified 42, no request is
            // made and the method returns true. With modified 43, or with no description for the
            // key, GET_ROUTES is sent. Unlike getRoute, the fetched route is stored without
            // copying the disc route's regression.
            if(!data.routes.containsKey(key) || route == null || rd == null || route.mod.toLong() != rd.modified) {
                val args: Map<String, String> = mapOf(
                    "token" to publicKey,
                    "oauth" to aPIToken,
                    "route" to key,
                )
                val apiResponse = command(ApiCommand.GET_ROUTES, args, null, if (!debug) {
                    Preferences(context).debugDb
                } else {
                    debug;
                })

                if(apiResponse is RouteApiResponse) {
                    if(apiResponse.success) {
                        val r = apiResponse.result
                        r.routeKey = key
                        data.routes[key] = r
                        val json = Gson().toJson(apiResponse.result)
                        FileManager.getInstance(context).save(FileManager.Companion.StorageType.INTERNAL, "routes-full", key, json)
                        // ready stays false on failure or an unexpected response type, so the
                        // caller sees false without a reason.
                        ready = true
                    }
                }
            } else {
                // The cached route is current, so no request is made; the connect above may still
                // have run.
                ready = true
            }
            return ready
        }
        return false
    }

    /**
     * Fetch a route from the API
     * @param key
     * @param context
     * @param data
     * @return
     */
    fun getRoute(key: String, context: Context, data: Data): Boolean {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = Preferences(context).debugDb
                connect(debugDb)
            }

            val route = data.discRoutes[key]
            val rd = data.routeDesc[key]
            // The modification date is read, but the route is always fetched again
            if(data.routes.containsKey(key) && route != null && rd != null) {
                route.mod.toLong()
                rd.modified
            }
            // Same arguments as loadRoute, but the command is GET_ROUTE rather than GET_ROUTES.
            val args: Map<String, String> = mapOf(
                "token" to publicKey,
                "oauth" to aPIToken,
                "route" to key,
            )
            val apiResponse = command(ApiCommand.GET_ROUTE, args, null, if (!debug) {
                Preferences(context).debugDb
            } else {
                debug;
            })

            if(apiResponse is RouteApiResponse) {
                if(apiResponse.success) {
                    val r = apiResponse.result
                    r.routeKey = key
                    // The fetched route gets the regression of the disc route with the same key
                    // through a copy. Loaded and saved routes therefore keep the regression that
                    // reportEventWithLocation uses for its distance check.
                    val discRoute = data.discRoutes[key]
                    if (discRoute != null && discRoute.regression != null) {
                        val routeWithRegression = r.copy(regression = discRoute.regression)
                        data.routes[key] = routeWithRegression
                        val json = Gson().toJson(routeWithRegression)
                        FileManager.getInstance(context).save(FileManager.Companion.StorageType.INTERNAL, "routes-full", key, json)
                    } else {
                        data.routes[key] = r
                        val json = Gson().toJson(apiResponse.result)
                        FileManager.getInstance(context).save(FileManager.Companion.StorageType.INTERNAL, "routes-full", key, json)
                    }
                    // Returns true after saving. Failure, a wrong response type or missing keys
                    // all give false.
                    return true
                }
            }
        }
        return false
    }

    /**
     * Get DGO
     * @param id
     * @param context
     * @return
     */
    fun getDGO(id: String, context: Context): DGO? {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = Preferences(context).debugDb
                connect(debugDb)
            }

            val args: Map<String, String> = mapOf(
                "token" to publicKey,
                "oauth" to aPIToken,
                "id" to id,
            )

            // Uses GET_GEOTAG_PREVIEW with the given id. The preview is returned only on success;
            // null covers failure, a wrong type and missing keys alike.
            val apiResponse = command(ApiCommand.GET_GEOTAG_PREVIEW, args, null, if (!debug) {
                Preferences(context).debugDb
            } else {
                debug;
            })

            if(apiResponse is DGOApiResponse) {
                if(apiResponse.success) {
                    return apiResponse.result
                }
            }
        }
        return null
    }

    /**
     * Load all routes from APIs or local
     * @param routesStr - not used by the request
     * @param data - data to use
     * @return ApiResponse
     */
    fun loadRoutes(routesStr: String, context: Context, data: Data): ApiResponse {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = Preferences(context).debugDb
                connect(debugDb)
            }

            // platform is sent as AND here, whereas checkForUpdates sends android. routesStr is
            // not part of the request.
            val args: Map<String, String> = mapOf(
                "token" to publicKey,
                "oauth" to aPIToken,
                "platform" to "AND",
            )

            val apiResponse = command(ApiCommand.GET_DISC_ROUTES, args, null, if (!debug) {
                Preferences(context).debugDb
            } else {
                debug;
            })
            // The same command can produce two response shapes: a map of full routes keyed by
            // route key, or a short list of disc routes under routes. Each shape goes into a
            // different map of data and a different storage folder.
            if(apiResponse is RouteListApiResponse) {
                if(apiResponse.success) {
                    apiResponse.result.forEach {
                        // Every value in the list must be a RouteApiResponse, or reading it throws
                        // and the rest of the list is skipped. Routes handled before the failing
                        // entry are already stored and saved.
                        val r = it.value.result
                        r.routeKey = it.key
                        val route = data.discRoutes[it.key]
                        if (route != null && route.regression != null) {
                            val routeWithRegression = r.copy(regression = route.regression)
                            data.routes[it.key] = routeWithRegression
                            val json = Gson().toJson(routeWithRegression)
                            // Full routes are saved in the "routes-full" folder and disc route
                            // entries below in the "routes" folder, both under the route key.
                            FileManager.getInstance(context).save(FileManager.Companion.StorageType.INTERNAL, "routes-full", it.key, json)
                        } else {
                            data.routes[it.key] = r
                            val json = Gson().toJson(r)
                            FileManager.getInstance(context).save(FileManager.Companion.StorageType.INTERNAL, "routes-full", it.key, json)
                        }
                    }
                }
            } else if(apiResponse is RouteListShortApiResponse) {
                if(apiResponse.success) {
                    // Disc routes are added or replaced by key. Entries absent from the response
                    // stay in data.discRoutes and on disk, because nothing is cleared here.
                    val discRoutes = apiResponse.result["routes"]
                    discRoutes?.forEach { route ->
                        data.discRoutes[route.key] = route
                        val json = Gson().toJson(route)
                        FileManager.getInstance(context).save(FileManager.Companion.StorageType.INTERNAL, "routes", route.key, json)
                    }
                }
            }
            // The response is returned unchanged whatever its type, including failures and types
            // that neither branch handles.
            return apiResponse
        }
        return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
    }

    /**
     * Get the purchase code info from the api
     * @param code - the code that was created from admin panel
     * @param context - application context
     * @return PromotionCodeInfo?
     */
    fun getPurchaseCode(code: String, context: Context): PromotionCodeInfo? {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = Preferences(context).debugDb
                connect(debugDb)
            }
            val args: Map<String, String> = mapOf(
                "token" to publicKey,
                "oauth" to aPIToken,
                "code" to code,
            )
            val apiResponse = command(ApiCommand.GET_PURCHASE_CODE, args, null, if (!debug) {
                Preferences(context).debugDb
            } else {
                debug;
            })

            if(apiResponse is PurchaseCodeApiResponse) {
                if(apiResponse.success) {
                    return apiResponse.result
                }
            }

            // Any failed response of any type resets the status, so the next request reconnects
            // first. A successful response of another type returns null without resetting.
            if(!apiResponse.success) {
                this.status = ApiStatus.NOT_CONNECTED
            }
        }
        return null
    }

    fun updatePurchases(user: User, context: Context): Boolean {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = Preferences(context).debugDb
                connect(debugDb)
            }
            // The connect above runs before this check, so a NONE user can still cause a reconnect
            // but never a request.
            if(user == User.NONE) {
                return false
            }
            val args: Map<String, String> = mapOf(
                "token" to publicKey,
                "oauth" to aPIToken,
                "uid" to user.uid.toString(),
            )

            val apiResponse = command(ApiCommand.UPDATE_PURCHASES, args, null, if (!debug) {
                Preferences(context).debugDb
            } else {
                debug;
            })

            if(apiResponse is PurchaseListApiResponse) {
                if(apiResponse.success) {
                    // Purchases are taken from the purchases entry and saved under
                    // purchases/purchases. A missing entry is saved as null and still returns
                    // true.
                    val json = Gson().toJson(apiResponse.result["purchases"])
                    FileManager.getInstance(context).save(FileManager.Companion.StorageType.INTERNAL, "purchases", "purchases", json)
                    return true
                }
            }
        }
        return false
    }

    fun sendPurchaseInfo(user: User, context: Context, productIds: String, iapId: String, price: Int): Boolean {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = Preferences(context).debugDb
                connect(debugDb)
            }
            if(user == User.NONE) {
                return false
            }
            val action = ApiCommand.PURCHASE
            // productIds, price and iapId are sent as given. price goes through toString, so 499
            // is sent as the text 499.
            val args: Map<String, String> = mapOf(
                "token" to publicKey,
                "oauth" to aPIToken,
                "ids" to productIds,
                "amount" to price.toString(),
                "receipt" to iapId,
            )
            // The user id goes in the second map passed to command, not with the credentials in
            // the first.
            val auth: Map<String, String> = mapOf(
                "user" to user.uid.toString()
            )

            val apiResponse = command(action, args, auth, if (!debug) {
                Preferences(context).debugDb
            } else {
                debug;
            })
            if(apiResponse is PurchaseResultApiResponse) {
                if(apiResponse.success) {
                    val p = apiResponse.result["purchase"]
                    // The lookup uses the exact productIds string that was sent; matching is
                    // exact.
                    val info = p?.get(productIds)
                    if(info != null) {
                        val purchased = info.owned
                        if(purchased) {
                            println("[BILLING] Purchase done");
                        } else {
                            println("[BILLING] Purchase returned owned = false");
                        }
                        return purchased
                    }
                    // A successful response without an entry for productIds counts as purchased
                    // and returns true. Only an entry with owned false, a failed response, a wrong
                    // type, a NONE user or missing keys give false.
                    return true
                } else {
                    println("[BILLING] Purchase could not be completed. API error");
                }
            }
        }
        return false
    }

    /**
     * The debug flag is passed in and used directly for both connect and the request. The instance
     * debug field and the stored preference are not consulted.
     */
    fun getProductInfo(tourId: Int, debugDb: Boolean): PayloadProductInfo? {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            val action = ApiCommand.GET_PRODUCT_INFO
            val args: Map<String, String> = mapOf(
                "token" to publicKey,
                "oauth" to aPIToken,
                "id" to tourId.toString(),
            )
            val apiResponse = command(action, args, null, debugDb)
            if(apiResponse is PayloadProductInfoApiResponse) {
                if(apiResponse.success) {
                    // Returns the product entry of the result map, or null when that entry is
                    // absent.
                    val p = apiResponse.result["product"]
                    println(apiResponse.result)
                    return p
                }
            }
        }
        return null
    }

    fun login(email: String, pass: String, debugDb: Boolean): User? {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            val action = ApiCommand.LOGIN
            // The public key is sent under the key PUB and the API token under token, while
            // register and the social logins use token and oauth.
            val endpoint = mapOf(
                "PUB" to publicKey,
                TOKEN to aPIToken,
            )
            // Spaces are removed from the email before sending, but the User below keeps the email
            // as passed. For example, jo hn is sent as john while the User holds jo hn.
            val auth = mapOf(
                EMAIL to email.replace(" ", ""),
                PASS to pass,
            )
            val apiResponse = command(action, endpoint, auth, debugDb)
            if(apiResponse is ApiUserResponse) {
                if(apiResponse.success) {
                    val r = apiResponse.result
                    // The User gets the server's id and a fixed login-type label; the caller's
                    // email fills the last field.
                    return User(r.id, "LOGGED_IN_TRAVELSTORYS", email)
                }
            }
            // A result of -100 resets the status so the next call reconnects. Other failures leave
            // the status as it is and return null.
            if(apiResponse.result == -100) {
                this.status = ApiStatus.NOT_CONNECTED
            }
        }
        return null
    }

    fun loginApple(uuid: String, debugDb: Boolean): User? {
        var email = ""
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            var apiResponse: ApiResponse? = null;
            // runBlocking on Dispatchers.IO blocks the calling thread until the request finishes.
            // The two requests run one after the other: login first, then the email lookup.
            runBlocking(Dispatchers.IO) {
                apiResponse = command(
                    ApiCommand.LOGIN, mapOf(
                        TOKEN to publicKey,
                        OAUTH to aPIToken,
                    ), mapOf(
                        APPLE to uuid,
                    ), debugDb
                )
            }
            var emailResponse: ApiResponse? = null;
            // The email lookup sends the same id under the apple key. If it fails or returns
            // another type, email stays empty and a successful login still produces a User with an
            // empty email.
            runBlocking(Dispatchers.IO) {
                emailResponse = command(
                    ApiCommand.GET_EMAIL, mapOf(
                        TOKEN to publicKey,
                        OAUTH to aPIToken,
                    ), mapOf(
                        APPLE to uuid,
                    ), debugDb
                )
            }
            if(emailResponse is ApiEmailResponse) {
                if((emailResponse as ApiEmailResponse).success) {
                    email = (emailResponse as ApiEmailResponse).result.email
                }
            }
            if(apiResponse is ApiUserResponse) {
                if((apiResponse as ApiUserResponse).success) {
                    val r = (apiResponse as ApiUserResponse).result
                    return User(r.id, "LOGGED_IN_APPLE", email)
                }
            }
            // apiResponse is assigned inside runBlocking before this point, so the non-null
            // assertion holds whenever command returns normally.
            if(apiResponse!!.result == -100) {
                this.status = ApiStatus.NOT_CONNECTED
            }
        }
        return null
    }

    fun loginGoogle(google: String, debugDb: Boolean): User? {
        var email = ""
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            var apiResponse: ApiResponse? = null;
            runBlocking(Dispatchers.IO) {
                // Same two-step sequence as loginApple, with the id sent under the google key. The
                // login result decides whether a User is created; the email lookup only fills its
                // email.
                apiResponse = command(
                    ApiCommand.LOGIN, mapOf(
                        TOKEN to publicKey,
                        OAUTH to aPIToken,
                    ), mapOf(
                        GOOGLE to google,
                    ), debugDb
                )
            }
            var emailResponse: ApiResponse? = null;
            runBlocking(Dispatchers.IO) {
                emailResponse = command(
                    ApiCommand.GET_EMAIL, mapOf(
                        TOKEN to publicKey,
                        OAUTH to aPIToken,
                    ), mapOf(
                        GOOGLE to google,
                    ), debugDb
                )
            }

            if(emailResponse is ApiEmailResponse) {
                if((emailResponse as ApiEmailResponse).success) {
                    email = (emailResponse as ApiEmailResponse).result.email
                }
            }
            if(apiResponse is ApiUserResponse) {
                if((apiResponse as ApiUserResponse).success) {
                    val r = (apiResponse as ApiUserResponse).result
                    return User(r.id, "LOGGED_IN_GOOGLE", email)
                }
            }
            if(apiResponse!!.result == -100) {
                this.status = ApiStatus.NOT_CONNECTED
            }
        }
        return null
    }

    fun verifyAuth(auth: String, uid: String, debugDb: Boolean): Boolean {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            // This request sends only uid and auth, with no public key or token. Any successful
            // CodeDescApiResponse counts as verified, whatever its code.
            val apiResponse = command(ApiCommand.VERIFY_AUTH, mapOf(
                UID to uid,
                AUTH to auth,
            ), null, debugDb)
            if(apiResponse is CodeDescApiResponse) {
                if(apiResponse.success) {
                    return true
                }
            }
        }
        return false
    }

    fun validateAccount(email: String, debugDb: Boolean): Boolean {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            val apiResponse = command(ApiCommand.VALIDATE_ACCOUNT, mapOf(
                TOKEN to publicKey,
                OAUTH to aPIToken,
                EMAIL to email
            ), emptyMap(), debugDb)
            // The valid flag is returned without checking success, so a ValidateAccountApiResponse
            // marked unsuccessful still reports its valid value.
            if(apiResponse is ValidateAccountApiResponse) {
                return apiResponse.result.valid
            }
            if(apiResponse.result == -100) {
                this.status = ApiStatus.NOT_CONNECTED
            }
        }
        return false
    }

    fun register(email: String, pass: String, first: String, last: String, debugDb: Boolean): User? {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            val action = ApiCommand.REGISTER
            val endpoint = mapOf(
                TOKEN to publicKey,
                OAUTH to aPIToken,
            )
            // Password and names travel in the second map with the space-free email. The returned
            // User keeps the email as passed, as in login.
            val auth = mapOf(
                EMAIL to email.replace(" ", ""),
                PASS to pass,
                FIRST to first,
                LAST to last
            )
            val apiResponse = command(action, endpoint, auth, debugDb)
            if(apiResponse is ApiUserResponse) {
                if(apiResponse.success) {
                    val r = apiResponse.result
                    return User(r.id, "LOGGED_IN_TRAVELSTORYS", email)
                }
            }
            if(apiResponse.result == -100) {
                this.status = ApiStatus.NOT_CONNECTED
            }
        }
        return null
    }

    fun registerApple(uuid: String, email: String, first: String, last: String, debugDb: Boolean): User? {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            val action = ApiCommand.REGISTER
            val endpoint = mapOf(
                TOKEN to publicKey,
                OAUTH to aPIToken,
            )
            var apiResponse: ApiResponse? = null;
            // Blocks the calling thread on Dispatchers.IO for the single request. Registration by
            // Apple id sends no password.
            runBlocking(Dispatchers.IO) {
                apiResponse = command(
                    action, endpoint, mapOf(
                        EMAIL to email.replace(" ", ""),
                        APPLE to uuid,
                        FIRST to first,
                        LAST to last,
                    ), debugDb
                )
            }
            if(apiResponse is ApiUserResponse) {
                if((apiResponse as ApiUserResponse).success) {
                    val r = (apiResponse as ApiUserResponse).result
                    return User(r.id, "LOGGED_IN_APPLE", email)
                }
            }
            if(apiResponse!!.result == -100) {
                this.status = ApiStatus.NOT_CONNECTED
            }
        }
        return null
    }

    fun registerGoogle(google: String, email: String, first: String, last: String, debugDb: Boolean): User? {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            val action = ApiCommand.REGISTER
            val endpoint = mapOf(
                TOKEN to publicKey,
                OAUTH to aPIToken,
            )
            var apiResponse: ApiResponse? = null;
            runBlocking(Dispatchers.IO) {
                // Same as registerApple, but the id goes under the google key and the User is
                // labelled LOGGED_IN_GOOGLE.
                apiResponse = command(
                    action, endpoint, mapOf(
                        EMAIL to email.replace(" ", ""),
                        GOOGLE to google,
                        FIRST to first,
                        LAST to last,
                    ), debugDb
                )
            }
            if(apiResponse is ApiUserResponse) {
                if((apiResponse as ApiUserResponse).success) {
                    val r = (apiResponse as ApiUserResponse).result
                    return User(r.id, "LOGGED_IN_GOOGLE", email)
                }
            }
            if(apiResponse!!.result == -100) {
                this.status = ApiStatus.NOT_CONNECTED
            }
        }
        return null
    }

    fun validateTemporaryId(tid: Int, debugDb: Boolean): ApiResponse {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            var apiResponse = command(ApiCommand.VALIDATE_TEMPORARY_ID, mapOf(
                TOKEN to publicKey,
                OAUTH to aPIToken,
                TEMPID to tid.toString()
            ), null, debugDb)
            // Any response that is not a TemporaryIdApiResponse becomes a generic failure. An
            // unsuccessful TemporaryIdApiResponse is returned as is, so callers must still check
            // success.
            if(apiResponse !is TemporaryIdApiResponse) {
                apiResponse = EmptyApiResponse(Reason(0, "Cannot reach server. Please try again later"), success = false)
            }
            return apiResponse
        } else {
            return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
        }
    }

    fun getTemporaryId(udid: String, debugDb: Boolean): ApiResponse {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            // Requests a temporary id for the given udid and filters the response the same way as
            // validateTemporaryId.
            var apiResponse = command(ApiCommand.GET_TEMPORARY_ID, mapOf(
                TOKEN to publicKey,
                OAUTH to aPIToken,
                UDID to udid
            ), null, debugDb)
            if(apiResponse !is TemporaryIdApiResponse) {
                apiResponse = EmptyApiResponse(Reason(0, "Cannot reach server. Please try again later"), success = false)
            }
            return apiResponse
        } else {
            return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
        }
    }

    fun assignTemporaryId(udid: String, userId: Int, debugDb: Boolean): ApiResponse {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            var apiResponse = command(ApiCommand.ASSIGN_TEMPORARY_ID, mapOf(
                TOKEN to publicKey,
                OAUTH to aPIToken,
                UDID to udid,
                USER to userId.toString()
            ), null, debugDb)
            // Here the expected type is DescriptionApiResponse, and anything else becomes the
            // generic failure.
            if(apiResponse !is DescriptionApiResponse) {
                apiResponse = EmptyApiResponse(Reason(0, "Cannot reach server. Please try again later"), success = false)
            }
            return apiResponse
        } else {
            return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
        }
    }

    fun authenticate(email: String, userId: Int, debugDb: Boolean): String? {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(debugDb)
            }
            // The public key is sent under lowercase pub. The user id goes under the token key in
            // the second map, together with the email.
            val apiResponse = command(ApiCommand.AUTHENTICATE, mapOf(
                "pub" to publicKey,
                OAUTH to aPIToken,
            ), mapOf(
                EMAIL to email,
                TOKEN to userId.toString(),
            ), debugDb)
            if(apiResponse is AuthApiResponse) {
                if(apiResponse.success) {
                    val r = apiResponse.result
                    // A token is returned only when the request succeeded and the result's own
                    // result flag is true.
                    if(r.result) {
                        return r.token
                    }
                }
            }
        }
        // All other outcomes, including missing keys, return an empty string. No path shown here
        // returns null.
        return ""
    }

    /**
     * Must run before checkResources, which only reads the queue. It clears the queue, then adds
     * every required asset of every route in data.routes; the lists built by map are discarded.
     */
    fun buildCheckQueue(data: Data) {
        checkQueue.clear()
        val routes = data.routes
        // Example: two routes that each require assets A and B leave four entries. checkResources
        // reduces them to two through distinct, which relies on Asset equality.
        routes.entries.map { route -> route.value.assets.required.map {
            checkQueue.add(it)
        } }
    }

    /**
     * Checks each distinct queued asset concurrently in the caller's coroutine context and waits
     * for all of them. processed is one counter shared by every checkAsset call, passed with total
     * so progress can be reported through counter.
     */
    suspend fun checkResources(context: Context, counter: (current: Int, total: Int) -> Unit): Boolean {
        val processed = Ref.IntRef()
        // total counts distinct assets, so progress is measured against the deduplicated list that
        // is processed below.
        val total = checkQueue.distinct().size
        // coroutineScope returns only after every async child finishes. If one throws, the others
        // are cancelled and the exception propagates, so the true below is reached only when all
        // checks completed.
        coroutineScope {
            checkQueue.distinct().map { asset ->
                async { checkAsset(processed, asset, context, this@TravelStorys, counter, total) }
            }.awaitAll()
        }
        return true
    }

    /**
     * Downloads every queued asset concurrently, duplicates included, because downloadQueue is not
     * deduplicated. The queue is not cleared afterwards, so a second call downloads the same list
     * again.
     */
    suspend fun downloadResources(context: Context, counter: (current: Int, total: Int) -> Unit): Boolean {
        val processed = Ref.IntRef()
        // The storage type is read once from preferences and passed to every download, so all
        // assets in one call use the same storage.
        val storage = Preferences(context).storageType
        val total = downloadQueue.size
        coroutineScope {
            downloadQueue.map { asset ->
                async { downloadAsset(processed, asset, context, storage, counter, total) }
            }.awaitAll()
        }
        return true
    }

    /**
     * Uses false for both connect and the request, ignoring the debug field and preferences. OS
     * name, OS version and app version are sent under tsg_os, osv and appv.
     */
    fun reportTourRating(route: Int, rating: Int, uid: Int, context: Context): ApiResponse {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = false
                connect(debugDb)
            }

            var apiResponse = command(
                ApiCommand.REPORT_TOUR_RATING, mapOf(
                    TOKEN to publicKey,
                    OAUTH to aPIToken,
                    UID to uid.toString(),
                    ROUTE to route.toString(),
                    RATING to rating.toString(),
                    OS to "Android",
                    OS_V to osVersion,
                    APP_V to context.appVersion
                ), null, false
            )
            // Only an EmptyApiResponse is passed back. Any other type becomes a generic failure,
            // so callers always read success and the reason from an EmptyApiResponse.
            if(apiResponse !is EmptyApiResponse) {
                apiResponse = EmptyApiResponse(Reason(0, "Cannot reach server. Please try again later."), success = false)
            }
            return apiResponse
        } else {
            return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
        }
    }

    fun reportTourFeedback(route: Int, uid: Int, email: String, name: String, body: String, context: Context): ApiResponse {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(false)
            }

            // Sends the OS name under the literal key os, whereas reportTourRating uses tsg_os;
            // osv and appv carry the versions as in the rating call.
            var apiResponse = command(
                ApiCommand.REPORT_TOUR_FEEDBACK, mapOf(
                    TOKEN to publicKey,
                    OAUTH to aPIToken,
                    UID to uid.toString(),
                    ROUTE to route.toString(),
                    EMAIL to email,
                    NAME to name,
                    BODY to body,
                    "os" to "Android",
                    OS_V to osVersion,
                    APP_V to context.appVersion
                ), null, false
            )
            if(apiResponse !is EmptyApiResponse) {
                apiResponse = EmptyApiResponse(Reason(0, "Cannot reach server. Please try again later."), success = false)
            }
            return apiResponse
        } else {
            return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
        }
    }

    fun reportFeedback(rating: Int, email: String, message: String, context: Context): ApiResponse {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = false
                connect(debugDb)
            }

            // General app feedback: only rating, email and message are sent, with no route, user
            // id or version fields. It applies the same EmptyApiResponse-only filtering as the
            // tour reports.
            var apiResponse = command(
                ApiCommand.REPORT_FEEDBACK, mapOf(
                    TOKEN to publicKey,
                    OAUTH to aPIToken,
                    RATING to rating.toString(),
                    EMAIL to email,
                    MESSAGE to message
                ), null, false
            )
            if(apiResponse !is EmptyApiResponse) {
                apiResponse = EmptyApiResponse(Reason(0, "Cannot reach server. Please try again later"), success = false)
            }
            return apiResponse
        } else {
            return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
        }
    }


    /**
     * Reports tour completion to SDK analytics
     *
     * @param route The route ID that was completed
     * @param uid The user ID who completed the tour
     * @param email The user's email address
     * @param name The user's name
     * @param context Android context for accessing system services
     * @return ApiResponse containing the result of the operation
     */
    fun reportTourCompletion(route: Int, uid: Int, email: String, name: String, context: Context): ApiResponse {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = false
                connect(debugDb)
            }

            // Split the name into first name and the remaining words as last name
            val trimmedName = name.trim()
            // Example: the name "  A  B C " trims to "A  B C" and splits on runs of whitespace
            // into A, B and C, giving first A and last "B C". An empty or blank name splits into
            // one empty string, so both parts are empty.
            val nameParts = trimmedName.split(Regex("\\s+"))
            val firstName = nameParts.firstOrNull() ?: ""
            val lastName = if (nameParts.size > 1) {
                nameParts.drop(1).joinToString(" ")
            } else ""

            // Credentials go in the first map; user, route, email and name fields go in the second
            // map, as with login and register.
            var apiResponse = command(
                ApiCommand.REPORT_TOUR_COMPLETION, mapOf(
                    TOKEN to publicKey,
                    OAUTH to aPIToken
                ), mapOf(
                    UID to uid.toString(),
                    ROUTE to route.toString(),
                    EMAIL to email,
                    FIRST to firstName,
                    LAST to lastName
                ), false
            )

            // Both a CompletionResultApiResponse and an EmptyApiResponse pass through, successful
            // or not. Any other type becomes a generic failure.
            if(apiResponse !is CompletionResultApiResponse && apiResponse !is EmptyApiResponse) {
                apiResponse = EmptyApiResponse(Reason(0, "Cannot reach server. Please try again later."), success = false)
            }

            return apiResponse
        } else {
            return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
        }
    }

    /**
     * Reports visitor completion when threshold is reached
     *
     * @param completionistId The completionist ID from the API
     * @param context Android context for accessing system services
     * @return ApiResponse containing the result of the operation
     */
    fun registerVisitorThresholdComplete(completionistId: Int, context: Context): ApiResponse {
        if (publicKey != "" && privateKey != "") {
            if (this.status == ApiStatus.NOT_CONNECTED) {
                val debugDb = false
                connect(debugDb)
            }

            // Sends only the completionist id, as a string, in the second map, with database flag
            // false.
            var apiResponse = command(
                ApiCommand.REPORT_VISITOR_THRESHOLD_COMPLETE, mapOf(
                    TOKEN to publicKey,
                    OAUTH to aPIToken
                ), mapOf(
                    "completionistId" to completionistId.toString()
                ), false
            )

            // Handle response based on type
            if (apiResponse is CompletionResultApiResponse) {
                // A successful completion result is logged with the server's id. An unsuccessful
                // one is returned without logging.
                if (apiResponse.success) {
                    Log.d("TravelStorys", "Visitor threshold completion recorded with ID: ${apiResponse.result.id}")
                }
            } else if (apiResponse !is EmptyApiResponse) {
                apiResponse = EmptyApiResponse(Reason(0, "Cannot reach server. Please try again later."), success = false)
            }

            return apiResponse
        } else {
            return EmptyApiResponse(Reason(0, "Unable to connect. API Key and Secret must be set."), success = false)
        }
    }

    /**
     * Returns the config entry of the result without checking success. Missing keys, another
     * response type or an absent config entry give null. The database flag is always false.
     */
    fun getHotelCustomization(id: String): HotelCustomization? {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(false)
            }

            val action = ApiCommand.GET_HOTEL_CONFIG

            val apiResponse = command(action, mapOf(
                TOKEN to publicKey,
                OAUTH to aPIToken,
                ID to id,
            ), null, false)
            if(apiResponse is HotelCustomizationApiResponse) {
                return apiResponse.result["config"]
            }
        }
        return null
    }

    fun getGoogleKml(origin: String, destination: String): GoogleMapKml? {
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(false)
            }
            // Origin and destination are sent as start and destination. The KML result is returned
            // without checking success.
            val apiResponse = command(ApiCommand.GET_GOOGLE_MAPS_KML, mapOf(
                TOKEN to publicKey,
                OAUTH to aPIToken,
                "start" to origin,
                "destination" to destination
            ), null, false)
            if(apiResponse is kmlGoogleApiResponse) {
                return apiResponse.result
            }
        }
        return null
    }

    /**
     * Returns true only when a successful response maps show to true. A missing show entry, false,
     * a failure or missing keys give false. The debugDb preference is read separately for connect
     * and for the request.
     */
    fun showWebGeotag(webGeotagId: Int, context: Context): Boolean {
        var showL = false
        if(publicKey != "" && privateKey != "") {
            if(this.status == ApiStatus.NOT_CONNECTED) {
                connect(Preferences(context).debugDb)
            }

            val action = ApiCommand.SHOW_WEB_GEOTAG

            val apiResponse = command(action, mapOf(
                TOKEN to publicKey,
                OAUTH to aPIToken,
                ID to webGeotagId.toString(),
            ), null, Preferences(context).debugDb)
            if(apiResponse is ShowWebGeotagApiResponse) {
                if(apiResponse.success) {
                    val r = apiResponse.result
                    val show = r["show"]
                    if(show == true) {
                        showL = true
                    }
                }
            }
        }
        return showL
    }


    /**
     * Builds one event and sends it to Firebase Analytics and, when enabled, Segment. The six
     * string pairs and the int pair use property names chosen by the caller. lat and lng default
     * to 0.0, which the toast treats as no location.
     */
    fun reportEvent(event: String, dataProperty: String = "property", dataPoint: String = "", dataProperty2: String = "property2", dataPoint2: String = "", dataProperty3: String = "property3", dataPoint3: String = "", dataProperty4: String = "property4", dataPoint4: String = "", dataProperty5: String = "property5", dataPoint5: String = "", dataProperty6: String = "property6", dataPoint6: String = "", intProperty: String = "intProperty", intPoint: Int = 0, reportView: Boolean = false, value: Double = 1.0, context: Context, lat: Double = 0.0, lng: Double = 0.0, showToast: Boolean = true) {
        Log.d("Analytics", "reportEvent called: Event=$event, reportView=$reportView")

        // Order decides name clashes. A caller property named event or value replaces those two,
        // which are put first. One named lat, lng, app, idfa, model, tsg_os, osVersion, session or
        // uuid is replaced by the fixed value put after it. Two equal caller names keep the later
        // value.
        val properties = Properties()
            .putValue("event", event)
            .putValue(VALUE, value)
            .putValue(dataProperty, dataPoint)
            .putValue(dataProperty2, dataPoint2)
            .putValue(dataProperty3, dataPoint3)
            .putValue(dataProperty4, dataPoint4)
            .putValue(dataProperty5, dataPoint5)
            .putValue(dataProperty6, dataPoint6)
            .putValue(intProperty, intPoint)
            .putValue(LAT, lat)
            .putValue(LNG, lng)
            .putValue(APP, context.appName)
            .putValue(IDFA, idfa)
            .putValue(MODEL, deviceModel)
            .putValue(OS, "Android")
            .putValue(OS_VERSION, osVersion)
            .putValue(SESSION, analyticsSessionKey)
            .putValue(UUID, context.udid)

        // Requires a stored data manager; if retrieveDataManager returns null, the non-null
        // assertion throws before anything is sent. The stored network's versionIntegrity decides
        // whether the event is sent.
        val dm = Preferences(context).retrieveDataManager()!!
        val network = dm.network
        val versionIntegrity = network.versionIntegrity

        Log.d("Analytics", "Version integrity: $versionIntegrity, reportView: $reportView")

        // The toast needs the analyticsToast preference and showToast, and is skipped for view
        // reports. Inside this branch reportView is false, so the SENT label depends only on
        // whether the build is RUNNING_BETA.
        if (Preferences(context).analyticsToast && showToast && !reportView) {
            // Either coordinate equal to 0.0 marks the event as without location. For example, lat
            // 0.0 with lng 12.5 shows no location.
            val hasLocation = lat != 0.0 && lng != 0.0
            val willSend = !reportView && versionIntegrity != VersionIntegrity.RUNNING_BETA
            val toastText = "Analytics: ${event} ${if (hasLocation) "(with location)" else "(no location)"} ${if (willSend) "[SENT]" else "[NOT SENT]"}"
            // Posted to the main looper so the toast is shown on the main thread even when
            // reportEvent is called from a background thread.
            Handler(Looper.getMainLooper()).post(Runnable {
                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show()
            })
        } else {
            Log.d("Analytics", "Toast not shown: analyticsToast=${Preferences(context).analyticsToast}, showToast=$showToast, reportView=$reportView")
        }

        // Nothing is sent for view reports or when the last update check gave RUNNING_BETA. Every
        // other integrity value, including ERROR_CHECKING, allows sending.
        if (!reportView && versionIntegrity != VersionIntegrity.RUNNING_BETA) {
            // Firebase receives every property as a string, because each value goes through
            // toString: 0.0 becomes the text 0.0 and the int point its decimal text. Segment
            // receives the typed Properties.
            val FBMapProperties = properties.toMap(mutableMapOf())
            val bundle = Bundle()
            FBMapProperties.forEach { prop ->
                bundle.apply { putString(prop.key, prop.value.toString())  }
            }
            // Firebase logging is outside any try block, so an exception it throws propagates to
            // the caller. Segment failures below are caught.
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
            // Segment tracking runs only when the isSegmentEnabled extension reports true for this
            // context; any exception from it is caught and only logged.
            val enabled = context.isSegmentEnabled
            if (enabled) {
                try {
                    Analytics.with(context).track(event, properties)
                }
                catch(ex: Exception){
                    Log.d("Analytics", "Couldn't log analytics")
                }
            }
            Log.d("Analytics", "Reported $event event")
            Log.d("Analytics", "Event params: ${properties.toString()}")
        }
        else{
            Log.d("Analytics", "Not Reporting $event (debug build or reportView=true)")}
    }

    /**
     * Location-aware event reporting that checks if the user is within a specified distance of a route
     * @param event Event name
     * @param route Route object containing regression data
     * @param context Android context
     * @param maxDistanceMiles Maximum distance in miles to consider (default: 100)
     * @param dataProperty First data property
     * @param dataPoint First data point
     * @param dataProperty2 Second data property
     * @param dataPoint2 Second data point
     * @param dataProperty3 Third data property
     * @param dataPoint3 Third data point
     * @param dataProperty4 Fourth data property
     * @param dataPoint4 Fourth data point
     * @param dataProperty5 Fifth data property
     * @param dataPoint5 Fifth data point
     * @param dataProperty6 Sixth data property
     * @param dataPoint6 Sixth data point
     * @param intProperty Integer property
     * @param intPoint Integer point
     * @param reportView Report view flag
     * @param value Event value
     */
    fun reportEventWithLocation(event: String, route: Route, context: Context, maxDistanceMiles: Double = 100.0, dataProperty: String = "property", dataPoint: String = "", dataProperty2: String = "property2", dataPoint2: String = "", dataProperty3: String = "property3", dataPoint3: String = "", dataProperty4: String = "property4", dataPoint4: String = "", dataProperty5: String = "property5", dataPoint5: String = "", dataProperty6: String = "property6", dataPoint6: String = "", intProperty: String = "intProperty", intPoint: Int = 0, reportView: Boolean = false, value: Double = 1.0) {
        // Builds the same properties as reportEvent, except lat and lng, which come from the
        // route's regression. It then sends on the calling thread without going through
        // reportEvent. Its toast appears whenever analyticsToast is on, including for view
        // reports.
        Log.d("Analytics", "reportEventWithLocation(Route): Event=$event, Route=${route.route.title}, MaxDistance=$maxDistanceMiles, reportView=$reportView")

        val properties = Properties()
            .putValue("event", event)
            .putValue(VALUE, value)
            .putValue(dataProperty, dataPoint)
            .putValue(dataProperty2, dataPoint2)
            .putValue(dataProperty3, dataPoint3)
            .putValue(dataProperty4, dataPoint4)
            .putValue(dataProperty5, dataPoint5)
            .putValue(dataProperty6, dataPoint6)
            .putValue(intProperty, intPoint)
            .putValue(APP, context.appName)
            .putValue(IDFA, idfa)
            .putValue(MODEL, deviceModel)
            .putValue(OS, "Android")
            .putValue(OS_VERSION, osVersion)
            .putValue(SESSION, analyticsSessionKey)
            .putValue(UUID, context.udid)

        // Check if user is within distance of route and add location data
        if (route.regression != null) {
            Log.d("Analytics", "Route has regression data: ${route.regression}")
            // isWithinDistanceOfReg returns a pair: a within-distance flag and a nullable closest
            // point, whose first and second are used as latitude and longitude.
            val (isWithinDistance, closestPoint) = Location(context).isWithinDistanceOfReg(route.regression, maxDistanceMiles)
            Log.d("Analytics", "Distance check result: isWithinDistance=$isWithinDistance, closestPoint=$closestPoint")

            if (isWithinDistance && closestPoint != null) {
                properties.putValue(LAT, closestPoint.first)
                properties.putValue(LNG, closestPoint.second)
                Log.d("Analytics", "Added location data: lat=${closestPoint.first}, lng=${closestPoint.second}")
            } else {
                properties.putValue(LAT, 0)
                properties.putValue(LNG, 0)
                Log.d("Analytics", "User not within distance or no location data available")
            }
        } else {
            properties.putValue(LAT, 0)
            properties.putValue(LNG, 0)
            Log.d("Analytics", "Route has no regression data")
        }

        val dm = Preferences(context).retrieveDataManager()!!
        val network = dm.network
        val versionIntegrity = network.versionIntegrity

        Log.d("Analytics", "Version integrity: $versionIntegrity, reportView: $reportView")

        // Log route organization information
        val routeOrgInfo = route.orgs.map { org ->
            "${org.name} (ID: ${org.id}, Type: ${org.type}, City: ${org.city}, State: ${org.state})"
        }.joinToString(", ")
        // Only logged. The org list affects the properties solely through the name check below.
        Log.d("Analytics", "Route Orgs: $routeOrgInfo")

        // Check if route organizations contain Aramark - skip location tracking if so
        val hasAramarkOrg = route.orgs.any { org ->
            org.name.equals("Aramark", ignoreCase = true)
        }

        if (hasAramarkOrg) {
            Log.d("Analytics", "Found Aramark organization - excluding location data")
        }

        // Check if user is within distance of route and add location data (only if not Aramark)
        if (route.regression != null && !hasAramarkOrg) {
            Log.d("Analytics", "Route has regression data and no Aramark org: ${route.regression}")
            // This second check writes lat and lng again, and putValue replaces existing keys, so
            // these are the values sent. When the org-name check matched, the coordinates become 0
            // whatever the first check found.
            val (isWithinDistance, closestPoint) = Location(context).isWithinDistanceOfReg(route.regression, maxDistanceMiles)
            Log.d("Analytics", "Distance check result: isWithinDistance=$isWithinDistance, closestPoint=$closestPoint")

            if (isWithinDistance && closestPoint != null) {
                properties.putValue(LAT, closestPoint.first)
                properties.putValue(LNG, closestPoint.second)
                Log.d("Analytics", "Added location data: lat=${closestPoint.first}, lng=${closestPoint.second}")

            } else {
                properties.putValue(LAT, 0)
                properties.putValue(LNG, 0)
                Log.d("Analytics", "User not within distance or no location data available")
            }
        } else {
            properties.putValue(LAT, 0)
            properties.putValue(LNG, 0)
            if (hasAramarkOrg) {
                Log.d("Analytics", "Excluded location data due to Aramark organization")
            } else {
                Log.d("Analytics", "Route has no regression data")
            }
        }

        // Segment's ValueMap.getString returns the text of non-string values. The two comparisons
        // therefore catch both the Int 0 written by the fallbacks and a Double 0.0.
        val hasLocation = route.regression != null && properties.getString("lat") != "0" && properties.getString("lat") != "0.0"
        if (Preferences(context).analyticsToast) {
            val willSend = !reportView && versionIntegrity != VersionIntegrity.RUNNING_BETA
            val toastText = "Analytics: ${event} ${if (hasLocation) "(with location)" else "(no location)"} ${if (willSend) "[SENT]" else "[NOT SENT]"}"
            Handler(Looper.getMainLooper()).post(Runnable {
                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show()
            })
        }

        // Same send rule as reportEvent: nothing is sent for view reports or RUNNING_BETA builds.
        // Otherwise Firebase gets string values and Segment, when enabled, the typed properties.
        if (!reportView && versionIntegrity != VersionIntegrity.RUNNING_BETA) {
            val FBMapProperties = properties.toMap(mutableMapOf())
            val bundle = Bundle()
            FBMapProperties.forEach { prop ->
                bundle.apply { putString(prop.key, prop.value.toString())  }
            }
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle)

            val enabled = context.isSegmentEnabled
            if (enabled) {
                try {
                    Analytics.with(context).track(event, properties)
                }
                catch(ex: Exception){
                    Log.d("Analytics", "Couldn't log analytics")
                }
            }

            val locationStatus = if (hasLocation) "with location" else "without location"
            Log.d("Analytics", "Reported $event event $locationStatus")
            Log.d("Analytics", "Event params: ${properties.toString()}")
        } else {
            Log.d("Analytics", "Not Reporting $event (debug build or reportView=true)")
        }
    }

    /**
     * Convenience overload for reportEventWithLocation with minimal parameters
     */
    fun reportEventWithLocation(event: String, route: Route, context: Context, dataProperty: String, dataPoint: String, dataProperty2: String = "", dataPoint2: String = "", dataProperty3: String = "", dataPoint3: String = "", dataProperty4: String = "", dataPoint4: String = "", dataProperty5: String = "", dataPoint5: String = "", dataProperty6: String = "", dataPoint6: String = "", intProperty: String = "", intPoint: Int = 0) {
        // Fills maxDistanceMiles with 100.0, reportView with false and value with 1.0. Here the
        // extra property names default to empty strings, whereas the full overload defaults them
        // to property2 and so on.
        reportEventWithLocation(event, route, context, 100.0, dataProperty, dataPoint, dataProperty2, dataPoint2, dataProperty3, dataPoint3, dataProperty4, dataPoint4, dataProperty5, dataPoint5, dataProperty6, dataPoint6, intProperty, intPoint, false, 1.0)
    }

    /**
     * Location-aware event reporting that checks if the user is within a specified distance of a route
     * @param event Event name
     * @param dro DRO object containing regression data
     * @param context Android context
     * @param maxDistanceMiles Maximum distance in miles to consider (default: 100)
     * @param dataProperty First data property
     * @param dataPoint First data point
     * @param dataProperty2 Second data property
     * @param dataPoint2 Second data point
     * @param dataProperty3 Third data property
     * @param dataPoint3 Third data point
     * @param dataProperty4 Fourth data property
     * @param dataPoint4 Fourth data point
     * @param dataProperty5 Fifth data property
     * @param dataPoint5 Fifth data point
     * @param dataProperty6 Sixth data property
     * @param dataPoint6 Sixth data point
     * @param intProperty Integer property
     * @param intPoint Integer point
     * @param reportView Report view flag
     * @param value Event value
     */
    fun reportEventWithLocation(event: String, dro: DRO, context: Context, maxDistanceMiles: Double = 100.0, dataProperty: String = "", dataPoint: String = "", dataProperty2: String = "", dataPoint2: String = "", dataProperty3: String = "", dataPoint3: String = "", dataProperty4: String = "", dataPoint4: String = "", dataProperty5: String = "", dataPoint5: String = "", dataProperty6: String = "", dataPoint6: String = "", intProperty: String = "", intPoint: Int = 0, reportView: Boolean = false, value: Double = 1.0) {
        // Computes coordinates from the DRO's regression and shows its own toast. It then hands
        // the event to reportEvent on a background coroutine with showToast false, so the toast is
        // not shown twice and this method returns before the event is sent.
        Log.d("Analytics", "reportEventWithLocation(DRO): Event=$event, DRO=${dro.title}, MaxDistance=$maxDistanceMiles")

        // Both stay 0.0 unless a closest point within range is found. reportEvent sends them as
        // lat and lng either way, and its location label treats 0.0 as no location.
        var locationLat = 0.0
        var locationLng = 0.0

        // Check if user is within distance of DRO and add location data
        if (dro.regression != null) {
            Log.d("Analytics", "DRO has regression data: ${dro.regression}")
            // Same distance check as the Route variant; coordinates are copied only when within
            // range and a closest point exists.
            val locationResult = Location(context).isWithinDistanceOfReg(dro.regression, maxDistanceMiles)
            val isWithinDistance = locationResult.first
            val locationData = locationResult.second
            Log.d("Analytics", "DRO distance check result: isWithinDistance=$isWithinDistance, locationData=$locationData")

            if (isWithinDistance && locationData != null) {
                locationLat = locationData.first
                locationLng = locationData.second
                Log.d("Analytics", "DRO added location data: lat=$locationLat, lng=$locationLng")
            } else {
                Log.d("Analytics", "DRO user not within distance or no location data available")
            }
        } else {
            Log.d("Analytics", "DRO has no regression data")
        }

        Log.d("Analytics", "Reporting DRO event: $event with lat=$locationLat, lng=$locationLng")

        // The data manager is read here for the toast and again inside reportEvent. Both reads
        // require it to be stored, or the assertion throws.
        val dm = Preferences(context).retrieveDataManager()!!
        val network = dm.network
        val versionIntegrity = network.versionIntegrity

        if (Preferences(context).analyticsToast) {
            val hasLocation = locationLat != 0.0 && locationLng != 0.0
            val willSend = !reportView && versionIntegrity != VersionIntegrity.RUNNING_BETA

            val toastText = "Analytics: ${event} ${if (hasLocation) "(with location)" else "(no location)"} ${if (willSend) "[SENT]" else "[NOT SENT]"}"
            Handler(Looper.getMainLooper()).post(Runnable {
                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show()
            })
        }



        // Report on a background thread
        GlobalScope.launch(Dispatchers.IO) {
            // The GlobalScope coroutine is not tied to any lifecycle, and exceptions thrown inside
            // it do not reach this method's caller. With the DRO overload's defaults every
            // property name is empty, so in reportEvent each putValue writes the same empty key
            // and only the last, the int point, remains under it.
            reportEvent(
                event, dataProperty, dataPoint, dataProperty2, dataPoint2, dataProperty3, dataPoint3, 
                dataProperty4, dataPoint4, dataProperty5, dataPoint5, dataProperty6, dataPoint6, 
                intProperty, intPoint, reportView, value, context, locationLat, locationLng, false
            )
        }
    }
    
    /**
     * Convenience overload for reportEventWithLocation with minimal parameters
     */
    fun reportEventWithLocation(event: String, dro: DRO, context: Context, dataProperty: String, dataPoint: String, dataProperty2: String = "", dataPoint2: String = "", dataProperty3: String = "", dataPoint3: String = "", dataProperty4: String = "", dataPoint4: String = "", dataProperty5: String = "", dataPoint5: String = "", dataProperty6: String = "", dataPoint6: String = "", intProperty: String = "", intPoint: Int = 0) {
        // Fills maxDistanceMiles with 100.0, reportView with false and value with 1.0, then
        // forwards to the full DRO overload.
        reportEventWithLocation(event, dro, context, 100.0, dataProperty, dataPoint, dataProperty2, dataPoint2, dataProperty3, dataPoint3, dataProperty4, dataPoint4, dataProperty5, dataPoint5, dataProperty6, dataPoint6, intProperty, intPoint, false, 1.0)
    }
}
