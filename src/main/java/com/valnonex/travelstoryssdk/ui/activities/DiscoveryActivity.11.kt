package com.valnonex.travelstoryssdk.ui.activities

import android.net.Uri
import android.util.Log
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.LoginManager
import com.valnonex.travelstoryssdk.data.model.DGO
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.HotelCustomization
import com.valnonex.travelstoryssdk.data.model.User
import java.io.Serializable
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class DiscoveryActivity : BaseActivity(), CoroutineScope {
    var showAlert = false

    // Reads the link's cmd, await and opdata parameters and runs the matching
    // login, route, hotel, retail, geotag or download-tracking flow.
    fun handleDynamicLinks(deepLink: Uri) {

        val action = deepLink.getQueryParameter("cmd")
        var await = ""
        var source: String?
        var opdata: List<String>? = emptyList()

        deepLink.getQueryParameter("await")?.let {
            await = it
        }

        opdata = deepLink.getQueryParameter("opdata")?.split(",")

        println("[DEEP LINK] Action: $action")
        // "temp,gg" links record a purchase and show the hotel alert
        if (action != null && action.contains(",")) {
            val sData = action.split(",")
            val firstData = opdata?.get(0)?.split("/")
            val purchaseData = opdata?.get(1)?.split("/")
            if (sData[0] == "temp" && sData[1] == "gg")
            {
                val iap = purchaseData?.get(0)?.split("=")?.get(1)
                val source = purchaseData?.get(1)?.split("=")?.get(1)
                val style = purchaseData?.get(2)?.split("=")?.get(1)

                editor.putString("hotelAlertTitle", source).apply()
                editor.putString("hotelAlertSubtitle", style).apply()

                showProgress("Validating...")
                if (dataManager.user.loginMode == "NOT_LOGGED_IN") {
                    runBlocking(Dispatchers.IO) {
                        val result = LoginManager.getInstance(this@DiscoveryActivity)
                            .notNowLogin(this@DiscoveryActivity)
                        if (result != null) {
                            Preferences(this@DiscoveryActivity).user = result
                            dataManager.user = result
                            hideProgress()
                        }
                    }
                } else {
                    hideProgress()
                }
                println("DATA USER?: " + dataManager.user.uid)
                runBlocking(Dispatchers.IO) {
                    showAlert = TravelStorys.getInstance()
                        .sendPurchaseInfo(
                            dataManager.user,
                            this@DiscoveryActivity,
                            "1,2,3",
                            iap!!,
                            3299
                        )
                }


                if (showAlert) {
                    editor.putBoolean("showHotelAlert", true).apply()
                    openActivity(SyncActivity::class.java,
                        true,
                        extras = mapOf("parents_to_close" to 0))
                } else {
                    showError("Error", "error sending purchase info")
                }
            }
        }

        if (action == "login" && await == "1") {
            if (dataManager.user.loginMode == "NOT_LOGGED_IN") {
                val oData = deepLink.getQueryParameter("opdata")

                val opData = oData?.split("/")
                val uid = opData?.get(0)?.split("=")?.get(1)
                val email = opData?.get(1)?.split("=")?.get(1)
                val appleLoginMode = opData?.get(2)?.split("=")?.get(1)
                val fbLoginMode = opData?.get(3)?.split("=")?.get(1)
                val linkToken = opData?.get(4)?.split("=")?.get(1)
                val linkNumber = opData?.get(5)?.split("=")?.get(1)?.toLong()
                val timestamp = opData?.get(6)?.split("=")?.get(1)?.toLong()

                val deepLinkDate = timestamp?.let { Date(it * 1000) }
                val deepLinkTime = timestamp?.let { LocalDateTime.ofEpochSecond(it, 0, ZoneOffset.UTC) }
                print(deepLinkTime)
                val currentDateTime = LocalDateTime.now()
                val differenceInHours = ChronoUnit.HOURS.between(deepLinkTime, currentDateTime)
                var wasUsed = false

                runBlocking(Dispatchers.IO) {
                    wasUsed = checkLinkUsed(linkToken, uid, this@DiscoveryActivity)
                }

                // Links are only honoured within 24 hours
                if (differenceInHours < 24 && wasUsed) {
                    if (Preferences(applicationContext).user == User.NONE) {
                        val user = User(
                            uid!!.toInt(),
                            if (fbLoginMode == "1") {
                                "LOGGED_IN_FACEBOOK"
                            } else if (appleLoginMode == "1") {
                                "LOGGED_IN_APPLE"
                            } else {
                                "LOGGED_IN_TRAVELSTORYS"
                            },
                            email!!,
                        )
                        Preferences(applicationContext).user = user
                        dataManager.user = user
                        runBlocking {
                            openActivity(SyncActivity::class.java,
                                true,
                                extras = mapOf("parents_to_close" to 0))
                        }
                        showError(
                            "Welcome",
                            "We've auto logged you in!"
                        )
                    } else { showError(
                        "Already Logged In",
                        "You are already logged in.")
                    }
                } else {
                    showError(
                        "Link Expired",
                        "We're sorry, the link you used expires after 24 hours for your security. Please login manually.",
                        "Dismiss",
                        "Login",
                        { openActivity(LoginActivity::class.java, true) },
                        { }
                    )
                }
            } else {
                showError("Already Logged In",
                    "You are already logged in.")
            }
        } else if (action == "route" && await == "1") {
            val oData = deepLink.getQueryParameter("opdata")
            val opData = oData?.split("/")
            val routeKey = opData?.get(0)?.split("=")?.get(1)
            val valueSize = opData?.size
            if (valueSize!! > 1) {
                val gtTest = opData?.get(1)?.split("=")?.get(1)
                source = gtTest.toString()
            } else {
                source = null
            }
            var routeData: DRO? = null
            for (route in Data.getInstance().discRoutes.values) {
                if (route.key == routeKey) {
                    routeData = route
                    break
                }
            }
            if (routeData == null) {
                showError(
                    "Coming Soon",
                    "This tour is coming soon.\nPlease check back later.",
                    positiveButton = "Ok")
            } else {
                if (source != null) {
                    TravelStorys.getInstance().reportEventWithLocation(
                        "load_route_with_src",
                        routeData,
                        this,
                        "tour_id",
                        routeData.id.toString(),
                        "source", source,
                        "tour_title", routeData.title
                    )
                } else {
                    TravelStorys.getInstance().reportEventWithLocation(
                        "load_route",
                        routeData,
                        this,
                        "tour_id",
                        routeData.id.toString(),
                        "tour_title", routeData.title
                    )
                }
                openActivity(
                    PreviewActivity::class.java,
                    true,
                    0,
                    mapOf("routeKey" to routeKey, "distance" to "--") as Map<String, Serializable>
                )
            }
        } else if (action == "hotel" && await == "1") {
            showProgress("Loading")
            val oData = deepLink.getQueryParameter("opdata")
            val opData = oData?.split("/")
            val hotelKey = opData?.get(0)?.split("=")?.get(1)
            val valueSize = opData?.size
            if (valueSize!! > 1) {
                val promoCode = opData?.get(1)
                val promoCodeTest = promoCode?.split("=")?.get(1)
                editor.putString("hotelPromo", promoCodeTest).commit()
            }

            var objectGroup : HotelCustomization?
            objectGroup = null
            runBlocking(Dispatchers.IO) {
                objectGroup = fetchHotelCustomization(hotelKey)
            }


            objectGroup?.let {
                editor.putString("hotelBackgroundColor", objectGroup?.backgroundColor).commit()
                editor.putString("hotelTextColor", objectGroup?.textColor).commit()
                editor.putString("hotelLogoUrl", objectGroup?.logo).commit()
                editor.putString("presentedBy", objectGroup?.presentedBy).commit()
                editor.putString("hotelName", objectGroup?.name).commit()
                editor.putString("hotelRoutes", objectGroup?.routes).commit()
                editor.putString("hotelAdIntFg", objectGroup?.adIntFg).commit()
                editor.putString("hotelAdIntBg", objectGroup?.adIntBg).commit()
                editor.putString("hotelAdBanner", objectGroup?.adBanner).commit()
                editor.putString("hotelAdLink", objectGroup?.adLink).commit()
                editor.putString("hotelId", hotelKey).commit()
                val expirationDate = LocalDateTime.now().plusDays(7)
                Log.d("hotelExpiration", expirationDate.toString())
                editor.putString("hotelExpiration",expirationDate.toString()).commit()
                TravelStorys.getInstance().reportEvent("hotel_customization", "hotel_id",
                    hotelKey.toString(),
                    context = this
                )
                hideProgress()
                setUpListView("nearby")
            }
        } else if (action == "retail" && await == "1") {
            showProgress("Loading")
            val oData = deepLink.getQueryParameter("opdata")
            val opData = oData?.split("/")
            val retailKey = opData?.get(0)?.split("=")?.get(1)
            val valueSize = opData?.size
            if (valueSize!! > 1) {
                val promoCode = opData?.get(1)
                val promoCodeTest = promoCode?.split("=")?.get(1)
                editor.putString("hotelPromo", promoCodeTest).commit()
            }
            var objectGroup : HotelCustomization?
            objectGroup = null
            runBlocking(Dispatchers.IO) {
                objectGroup = fetchRetailCustomization(retailKey)
            }


            objectGroup?.let {
                editor.putString("hotelType", objectGroup?.type).commit()
                editor.putString("hotelBackgroundColor", objectGroup?.backgroundColor).commit()
                editor.putString("hotelTextColor", objectGroup?.textColor).commit()
                editor.putString("hotelLogoUrl", objectGroup?.logo).commit()
                editor.putString("hotelName", objectGroup?.name).commit()
                editor.putString("presentedBy", objectGroup?.presentedBy).commit()
                editor.putString("hotelRoutes", objectGroup?.routes).commit()
                editor.putString("hotelAdIntFg", objectGroup?.adIntFg).commit()
                editor.putString("hotelAdIntBg", objectGroup?.adIntBg).commit()
                editor.putString("hotelAdBanner", objectGroup?.adBanner).commit()
                editor.putString("hotelAdLink", objectGroup?.adLink).commit()
                editor.putString("hotelId", retailKey).commit()
                val expirationDate = LocalDateTime.now().plusDays(7)
                editor.putString("hotelExpiration",expirationDate.toString()).commit()
                Log.d("hotelExpiration", expirationDate.toString())
                TravelStorys.getInstance().reportEvent("retail_customization", "hotel_id",
                    retailKey.toString(),
                    context = this
                )
                hideProgress()
                setUpListView("nearby")
            }
        } else if (action == "geotag" && await == "1") {
            showProgress("Loading...")
            val oData = deepLink.getQueryParameter("opdata")
            val opData = oData?.split("/")
            val geotagKey = opData?.get(0)?.split("=")?.get(1)
            var objectGroup : DGO? = null
            runBlocking(Dispatchers.IO) {
                objectGroup = loadGeotag(geotagKey, this@DiscoveryActivity)
            }

            objectGroup?.let {
                openActivity(
                    GeotagPreviewActivity::class.java,
                    true,
                    extras = mapOf("" to geotagKey.toString(), "geotag" to objectGroup!!,
                        "routekey" to objectGroup!!.geotag.routeKey)
                )
            }
        } else if (action == "track_download" && await == "1") {
            val oData = deepLink.getQueryParameter("opdata")
            val opData = oData?.split("/")
            val downloadSource = opData?.get(0)?.split("=")?.get(1)
            TravelStorys.getInstance().reportEvent("track_download", "downloadSrc", downloadSource.toString(),
                context = this)
        }
    }
}
