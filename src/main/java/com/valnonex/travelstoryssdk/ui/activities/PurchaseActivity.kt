/*
 * Shows the purchase screen for one tour and runs a Google Play Billing purchase, either for the
 * tour alone or for its first bundle. onCreate resolves the Route from a stored file or the
 * network, makes sure its KML is on disk and sets up the map. It then calls workFlow, which uses
 * coroutines tied to masterJob to load the product payload and the bundle members, connect the
 * BillingClient, apply any stored hotel promo and fill the views. The billing setup callback loads
 * ProductDetails for the needed SKUs, and purchaseClick uses them to start the purchase. Play
 * reports the result to onPurchasesUpdated, which hands the token on; after the server call
 * succeeds, the purchase is consumed and SyncActivity opens. The shared bundleSelected flag
 * decides at every step which price, which ProductDetails and which completion path apply.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.google.gson.Gson
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Ownership
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.Premium
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.PayloadProductInfo
import com.valnonex.travelstoryssdk.data.model.PromotionCodeInfo
import com.valnonex.travelstoryssdk.data.model.PurchaseBundle
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.RouteDefinition
import com.valnonex.travelstoryssdk.databinding.ActivityPurchaseBinding
import com.valnonex.travelstoryssdk.databinding.ItemBundleBinding
import com.valnonex.travelstoryssdk.databinding.ItemPromoFieldBinding
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController

import java.text.DecimalFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Implements PurchasesUpdatedListener because setupBillingClient registers this activity with
 * setListener(this), so purchase results arrive in onPurchasesUpdated. Implements CoroutineScope
 * so that the bare launch calls below run in coroutineContext.
 */
class PurchaseActivity : BaseActivity(), PurchasesUpdatedListener, CoroutineScope {

    /**
     * Assigned only in onCreate. If neither the stored file nor the network yields a route with
     * the requested key, onCreate finishes before setupMapView or workFlow can read it.
     */
    lateinit var route: Route

    /**
     * Parent of every coroutine started with this activity's launch. It is created in onCreate and
     * cancelled in onDestroy. GlobalScope launches are not its children.
     */
    private lateinit var masterJob: Job

    private lateinit var binding: ActivityPurchaseBinding

    private lateinit var routeMapController: RouteMapController

    /**
     * Coroutines launched here run on the main thread, so they may touch views directly. Reading
     * this before masterJob is assigned throws UninitializedPropertyAccessException, which is why
     * onCreate assigns masterJob before calling workFlow.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + masterJob

    /**
     * Set in workFlow only after its id is known to be non-null. Later code dereferences it with
     * !!, which relies on that ordering.
     */
    var product: PayloadProductInfo? = null

    /**
     * The first entry of product.bundles, or null when the product has no bundles. When it is
     * null, getDiscountText returns an empty string and bundlePurchaseComplete does nothing.
     */
    var bundle: PurchaseBundle? = null

    /**
     * Holds the main product first, then each other bundle route's product that bundleProductFor
     * returned as non-null. getDiscountText sums the prices in this list.
     */
    val bundleProducts: MutableList<PayloadProductInfo> = mutableListOf()
    /**
     * Set from currentNightMode in onCreate. It selects the white or the dark back icon.
     */
    var dark = false

    /**
     * Token of an existing purchase of product.iapID, found by queryPurchasesAsync during billing
     * setup. onPurchasesUpdated reuses it when Play answers ITEM_ALREADY_OWNED. If no such
     * purchase was found, it stays null and that case does nothing.
     */
    var pendingPurchaseToken: String? = null
    /**
     * True when the bundle is the chosen purchase. Tapping a bundle item sets it, tapping the
     * single-product item clears it, and bundleSwitch toggles it. Prices, ProductDetails choice
     * and completion path all read it.
     */
    var bundleSelected = false

    /**
     * ProductDetails for the single product's SKU, or for a replacement or promo SKU.
     * purchaseClick uses it when bundleSelected is false, and shows an error instead when it is
     * null.
     */
    private var productDetails: ProductDetails? = null

    /**
     * ProductDetails for the bundle SKU or a replacement SKU. purchaseClick uses it when
     * bundleSelected is true.
     */
    private var bundleProductDetails: ProductDetails? = null

    /**
     * Created by setupBillingClient. replaceProductSKU, loadProductSKU, purchaseClick and
     * consumePurchase all read it, so they must run only after setup; item click listeners only
     * exist once setupPurchaseView has run, which is after setupBillingClient.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Last result of checkStoredPromo. While it is non-null, setupPrices shows its price for
     * products that have no bundles.
     */
    var promoDetails: PromotionCodeInfo? = null
    /**
     * Price of a code redeemed in the promo field, in the same hundredths unit that the price
     * formatting divides by 100.
     */
    private var promoPrice: Int = 0

    /**
     * Guards the completion analytics event so it is sent at most once per activity instance, even
     * if Play reports several purchases or calls back more than once.
     */
    private var purchaseAnalyticsFired: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // A theme is set before super.onCreate and then replaced according to night mode. Both
        // happen before the layout is inflated below, so the inflated views use the chosen theme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        if (currentNightMode) {
            setTheme(R.style.AppThemeDark)
            dark = true
        } else {
            setTheme(R.style.AppTheme)
            dark = false
        }
        // The binding must exist before any binding access below, including the back icon and the
        // loading view.
        binding = ActivityPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must be assigned before workFlow, because the launch inside workFlow reads
        // coroutineContext.
        masterJob = Job()
        val myToolbar = findViewById<Toolbar>(R.id.titlebar)
        setSupportActionBar(myToolbar)

        Log.w("PurchaseActivity", "$dark is darkmode")
        if(dark){
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
        } else {
            binding.buttonBack.setImageResource(R.drawable.ic_back)
        }
        // The route key comes from the launch parameters under ROUTE_KEY.
        val routeKey = getStringParam(ROUTE_KEY)
        val cachedRoute = Data.getInstance().routes[routeKey]

        // An empty string means there is no stored full route. Otherwise the JSON is parsed and
        // accepted only when its routeKey equals the requested key, so a mismatched file leaves
        // route unset and the activity finishes below.
        val localVersion = FileManager.getInstance(baseContext).load(FileManager.Companion.StorageType.INTERNAL, "routes-full", routeKey)
        if (localVersion != "") {
            val r = Gson().fromJson(localVersion, Route::class.java)
            if(r.routeKey == routeKey) route = r
        } else {
            // Without a stored copy, getRoute runs to completion on this thread. The route is then
            // taken from the shared Data cache if an entry is present.
            runBlocking {
                getRoute(routeKey)
                Data.getInstance().routes[routeKey]?.let { route = it }
            }

            // The isInitialized check is needed because the cache may still lack the key after
            // getRoute, and reading route unset would throw.
            if (::route.isInitialized && DownloadManager.getInstance(this).checkIfKmlExists(route)) {
                runBlocking(Dispatchers.IO) {
                    if (!DownloadManager.getInstance(this@PurchaseActivity).checkKMLIsDownloaded(route, Preferences(this@PurchaseActivity).storageType)) {
                        val route = Data.getInstance().routes[route.routeKey]
                        if (route != null) {
                            DownloadManager.getInstance(this@PurchaseActivity).downloadKML(route, Preferences(this@PurchaseActivity).storageType)
                        }
                    }
                }
            }
        }

        // Everything from here on reads route, so without one the activity closes immediately.
        if (!::route.isInitialized) {
            finish()
            return
        }
        // Download the route's KML if it is not on disk yet
        if (DownloadManager.getInstance(this).checkIfKmlExists(route)) {
            // The KML download below runs inside runBlocking, so onCreate waits for it to finish.
            Log.e("[KML]", "KML Exists")
            if (!DownloadManager.getInstance(this).checkKMLIsDownloaded(route, Preferences(this).storageType)) {
                runBlocking {
                    DownloadManager.getInstance(this@PurchaseActivity).downloadKML(route, Preferences(this@PurchaseActivity).storageType)
                }
            }
        }

        // A user who is not logged in is sent to LoginActivity with accountSkip false. The setup
        // below continues either way.
        if (dataManager.user.loginMode == "NOT_LOGGED_IN") openActivity(LoginActivity::class.java, true, 0, mapOf("accountSkip" to false))

        // The loading overlay stays up until a loadProductSKU callback, or its not-ready branch,
        // hides it.
        animateCircle()
        binding.loadingView.visibility = View.VISIBLE
        sendScreen("Purchase")
        // Must run before workFlow, because the no-bundle path in workFlow draws on
        // routeMapController.
        setupMapView(savedInstanceState)

        workFlow()
    }

    /**
     * Stops with a dialog if the tour is already owned. Otherwise it loads the product and any
     * bundle routes, connects billing, applies a stored promo and then fills the views, in that
     * order.
     */
    private fun workFlow() {
        println("[BILLING] Start billing activity")
        // Ownership is judged from the local dataManager for this route's id. An OWNED tour only
        // gets a dialog whose button closes the screen.
        val ownership = Premium.getOwnership(dataManager, route.route.id)
        if (ownership == Ownership.OWNED) {
            showError("Purchase cancelled", "You already own this Tour.", onPositive = {
                finish()
            })
        } else {

            // Runs on the main thread under masterJob, so the view updates at the end are safe and
            // onDestroy cancels any unfinished work.
            launch {

                println("[BILLING] Checking product")
                // Waits for theProduct on the IO dispatcher before any decision below is made.
                val lProduct = runBlocking(Dispatchers.IO) { theProduct(this@PurchaseActivity) }

                // A missing product or a missing id both end here. The error dialog closes the
                // activity, and nothing below runs.
                if (lProduct?.id == null) {
                    println("[BILLING] PayloadProductInfo.id is null")
                    showError("Network Error", "We were unable to retrieve product info. Please check your network connection and try again later.", onPositive = {
                        finish()
                    })
                    return@launch
                }

                product = lProduct

                // A tour without bundles only draws its own KML on the map. A bundled tour instead
                // gathers every member route.
                if (product!!.bundles.isEmpty()) {
                    routeMapController.addKmlToMap(route, "77FF7200")
                } else {
                    // Only the first bundle is used. Its routekeys list the member routes, and the
                    // current product is added first.
                    bundle = product!!.bundles[0]
                    bundleProducts.add(lProduct)
                    // get the rest of the bundle items
                    bundle?.routekeys?.forEach { rk ->
                        if (rk != lProduct.routekey) {

                            val lproduct = withContext(Dispatchers.IO) { bundleProductFor(this@PurchaseActivity, rk)  }
                            if (lproduct != null) {
                                bundleProducts.add(lproduct)
                            }
                        }
                    }
                    // For each member, the full route is fetched when no stored copy exists, then
                    // its KML is downloaded if it is missing from disk.
                    bundleProducts.forEach {
                        val localRoute = FileManager.getInstance(baseContext).load(FileManager.Companion.StorageType.INTERNAL, "routes-full", it.routekey)
                        if (localRoute == "") {
                            // load up the full routes!
                            withContext(Dispatchers.IO) {
                                loadFullRoute(it, this@PurchaseActivity)
                            }
                        }
                        // The !! requires an entry in the shared routes cache for every member
                        // routekey. A missing entry throws NullPointerException and ends this
                        // coroutine.
                        val r = Data.getInstance().routes[it.routekey]!!

                        // download KMLs
                        if (!DownloadManager.getInstance(this@PurchaseActivity).checkKMLIsDownloaded(r, Preferences(this@PurchaseActivity).storageType)) {
                            DownloadManager.getInstance(this@PurchaseActivity).downloadKML(r, Preferences(this@PurchaseActivity).storageType)
                        }
                    }
                }

                // Set up and check for pending purchases etc.
                val lBillingGood = setupBillingClient()
                // The stored hotel promo is checked right away so that promoDetails is ready for
                // setupPrices below. loadProductSKU checks it again once billing has connected.
                val hPromo = sharedPrefs().getString("hotelPromo", "")


                // Both null and empty values mean there is no stored promo.
                if (hPromo != "" && hPromo != null) {
                    if (lBillingGood) {
                        checkStoredPromo(hPromo)
                    }
                }


                // The views are filled last, after product, bundle and promoDetails have been
                // settled.
                updateMetaData(lProduct)
                setupPrices(lProduct)
                setupPurchaseView(lProduct)
            }
        }
    }

    /**
     * Fills the tour facts and hero lines, applies the product's accent colour to the buttons and
     * labels, and downloads the text of the lite stories and of the about story.
     */
    private fun updateMetaData(lProduct: PayloadProductInfo) {

        binding.metadataStoryCount.text = "${route.geotags.size}"
        binding.durationText.text = route.durationAbr()
        binding.premiumDurationText.text = lProduct.durationStr
        binding.toolbarTitle.text = lProduct.title
        binding.toolbarSubtitle.text = lProduct.thirdLine

        binding.heroLine1.text = lProduct.firstLine
        binding.heroLine2.text = lProduct.secondLine
        binding.heroLine3.text = lProduct.thirdLine

        // An empty knowText hides the Know Before You Go section and gives the map section the
        // rounded bottom background, so the map becomes the last card.
        if(lProduct.knowText == ""){
            val ll = binding.root.findViewById<View>(R.id.KnowBeforeYouGo)
            ll?.visibility = View.GONE
            val v = binding.root.findViewById<View>(R.id.Map)
            v?.setBackgroundResource(R.drawable.rounded_bottom_menu)
        }

        binding.knowBeforeYouGoText.text = lProduct.knowText

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. An empty
        // color falls back to the fixed value in the else branch for every accent view.
        if(lProduct.color != "") {
            binding.purchaseBtn.setBackgroundColor(Color.parseColor(lProduct.color))
            binding.toolbarAccect.setBackgroundColor(Color.parseColor(lProduct.color))
            binding.heroLine1.setTextColor(Color.parseColor(lProduct.color))
            binding.heroLine2.setTextColor(Color.parseColor(lProduct.color))
            binding.heroLine3.setTextColor(Color.parseColor(lProduct.color))
            binding.metadataStoryCount.setTextColor(Color.parseColor(lProduct.color))
            binding.storiesText.setTextColor(Color.parseColor(lProduct.color))
            binding.durationText.setTextColor(Color.parseColor(lProduct.color))
            binding.ofAudioText.setTextColor(Color.parseColor(lProduct.color))
            binding.premiumDurationText.setTextColor(Color.parseColor(lProduct.color))
            binding.toExploreText.setTextColor(Color.parseColor(lProduct.color))
            binding.metadataStoryCount.setTextColor(Color.parseColor(lProduct.color))
            binding.storiesText.setTextColor(Color.parseColor(lProduct.color))
            binding.metadataRating.setTextColor(Color.parseColor(lProduct.color))
            binding.ratingText.setTextColor(Color.parseColor(lProduct.color))
            binding.aboutThisTourHeader.setTextColor(Color.parseColor(lProduct.color))
            binding.mapViewHeader.setTextColor(Color.parseColor(lProduct.color))
            binding.knowBeforeYouGoHeader.setTextColor(Color.parseColor(lProduct.color))
        } else {
            binding.purchaseBtn.setBackgroundColor(Color.parseColor("#00853d"))
            binding.toolbarAccect.setBackgroundColor(Color.parseColor("#00853d"))
            binding.heroLine1.setTextColor(Color.parseColor("#00853d"))
            binding.heroLine2.setTextColor(Color.parseColor("#00853d"))
            binding.heroLine3.setTextColor(Color.parseColor("#00853d"))
            binding.metadataStoryCount.setTextColor(Color.parseColor("#00853d"))
            binding.storiesText.setTextColor(Color.parseColor("#00853d"))
            binding.durationText.setTextColor(Color.parseColor("#00853d"))

            binding.ofAudioText.setTextColor(Color.parseColor("#00853d"))
            binding.premiumDurationText.setTextColor(Color.parseColor("#00853d"))
            binding.toExploreText.setTextColor(Color.parseColor("#00853d"))
            binding.metadataStoryCount.setTextColor(Color.parseColor("#00853d"))
            binding.storiesText.setTextColor(Color.parseColor("#00853d"))
            binding.metadataRating.setTextColor(Color.parseColor("#00853d"))
            binding.ratingText.setTextColor(Color.parseColor("#00853d"))
            binding.aboutThisTourHeader.setTextColor(Color.parseColor("#00853d"))
            binding.mapViewHeader.setTextColor(Color.parseColor("#00853d"))
            binding.knowBeforeYouGoHeader.setTextColor(Color.parseColor("#00853d"))
        }
        // Without lite tags there is no lite tour to open, so its button is hidden.
        if(lProduct.liteTags == ""){
            binding.liteTourBtn.visibility = View.GONE
        }

        // go get lite stories
        if (lProduct.liteTags != "") {
            // liteTags is a comma-separated list of geotag ids. For example, "12,15" yields 12 and
            // 15. Each item must parse as an Int, so "12, 15" throws NumberFormatException on "
            // 15". Ids with no matching geotag are skipped.
            val tags = product?.liteTags?.split(",")!!
            tags.forEach { tag ->
                val story = route.geotags.find { it.id == tag.toInt() }
                if (story != null) {
                    val tcs = story.text
                    DownloadManager.getInstance(this).downloadTxt(tcs, Preferences(this).storageType)
                }
            }

            // got about tc?
            if (route.route.aboutTagId != 0) {
                val story = route.geotags.find { it.id == route.route.aboutTagId }
                if (story != null) {
                    val tcs = story.text
                    DownloadManager.getInstance(this).downloadTxt(tcs, Preferences(this).storageType)
                }
            }

        }
    }

    /**
     * Looks up a stored promo code. It returns the code's iap SKU when the code supports the
     * current choice, and "" otherwise. As a side effect it stores the lookup result in
     * promoDetails.
     */
    private fun checkStoredPromo(promo: String): String {
        if (promo != "") {
            // Blocks the calling thread until getPurchaseCode returns, so promoDetails is final
            // before the checks below.
            runBlocking(Dispatchers.IO) {
                promoDetails = TravelStorys.getInstance().getPurchaseCode(promo, this@PurchaseActivity)
            }
            if (promoDetails != null) {
                // With the bundle selected, only a code whose mode is "bundle" can apply, and it
                // must list the first bundle's id. A code in any other mode returns "" without a
                // dialog.
                if (bundleSelected) {
                    if (promoDetails!!.mode == "bundle") {
                        if (promoDetails!!.supported.contains("${product!!.bundles[0].id}")) {
                            return promoDetails!!.iap
                        } else {
                            showError("Invalid Promo Code", "The code you entered is invalid. Please try again.")
                        }
                    }
                } else {
                    // With the single product selected, the code only needs to list the product
                    // id. The mode is not checked.
                    if (promoDetails!!.supported.contains("${product!!.id}")) {
                        return promoDetails!!.iap
                    } else {
                        showError("Invalid Promo Code", "The code you entered is invalid. Please try again.")
                    }
                }
            }
        }
        // "" tells loadProductSKU to query the regular product and bundle SKUs instead of a promo
        // SKU.
        return ""
    }

    /**
     * Spins the loading circle one full turn every 2000 ms, forever. The linear interpolator keeps
     * the speed even across the restart.
     */
    private fun animateCircle() {
        val an = ObjectAnimator.ofFloat(binding.rotatingCircle, "rotation", 0f, 360f)
        an.duration = 2000
        an.repeatCount = ObjectAnimator.INFINITE
        an.repeatMode = ObjectAnimator.RESTART
        an.interpolator = LinearInterpolator()
        an.start()
    }

    private fun setupMapView(savedInstanceState: Bundle?) {
        // Needs at least one track and one org; an empty list throws IndexOutOfBoundsException.
        // The controller receives the map through getMapAsync below, and mapView.onCreate must
        // come first.
        routeMapController = RouteMapController(this, route, route.tracks[0], dataManager.developerMode, showZoomOverlay = route.orgs[0].id != 74, onCampusTour = true)
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.getMapAsync(routeMapController)
    }

    /**
     * Writes both purchase button labels and the description. For example, a resolvePrice of 1250
     * becomes "Buy Now\n$12.50": the first $ in "$$price" is literal because another $ follows it.
     */
    private fun setupPrices(lProduct: PayloadProductInfo) {
        // With the bundle selected, or for any product that has bundles, the label says "Starting
        // at" and still shows the product's own resolved price.
        if (bundleSelected) {
            val bundle = lProduct.bundles[0]
            val price = DecimalFormat("#.00").format(lProduct.resolvePrice() / 100.0)
            binding.purchaseBtn.text = "Buy Now\nStarting at $$price"
            binding.purchaseViewBtn.text = "Buy Now - $$price"
            binding.productDescription.text = lProduct.description
        } else {
            if (lProduct.bundles.isEmpty()) {
                // A stored promo replaces the shown price only for products without bundles. For
                // example, a promo price of 999 shows "Buy Now\n$9.99".
                if (promoDetails != null) {
                    val promoD = DecimalFormat("#.00").format(promoDetails!!.price / 100.0)
                    binding.purchaseBtn.text = "Buy Now\n$$promoD"
                    binding.productDescription.text = lProduct.description
                    binding.purchaseViewBtn.text = "Buy Now - $$promoD"
                } else {
                    val price = DecimalFormat("#.00").format(lProduct.resolvePrice() / 100.0)
                    binding.purchaseBtn.text = "Buy Now\n$$price"
                    binding.productDescription.text = lProduct.description
                    binding.purchaseViewBtn.text = "Buy Now - $$price"
                }
            } else {
                val bundle = lProduct.bundles[0]
                val price = DecimalFormat("#.00").format(lProduct.resolvePrice() / 100.0)
                binding.purchaseBtn.text = "Buy Now\nStarting at $$price"
                binding.purchaseViewBtn.text = "Buy Now - $$price"
                binding.productDescription.text = lProduct.description
            }
        }
    }

    /**
     * Rebuilds the selection list. It adds one item per purchasable bundle, then the single
     * product, then the promo code field, and paints the checkout button in the product colour.
     */
    private fun setupPurchaseView(lProduct: PayloadProductInfo) {
        binding.bundlesView.isEnabled = false
        val view = binding.bundlesList
        // Clearing first keeps repeated calls from stacking duplicate items.
        view.removeAllViews()
        // Fallback accent colour, replaced by the product's colour when it has one.
        var productColor = "#00853d"
        if(lProduct.color != "") {
            productColor = lProduct.color
        }
        lProduct.bundles.forEach { bundle ->
            Log.d("ProductView", bundle.iapID)
            // Bundles that isPurchaseable rejects get no item. Each click receives the item view,
            // whose tag holds the SKU passed to replaceProductSKU.
            if (bundle.isPurchaseable(this)){
                addProductItem(view, bundle, null, productColor) {
                    Log.d("ProductView", it.tag.toString())
                    bundleSelected = true
                    replaceProductSKU(it.tag.toString())
                    replacePrice(bundle)
                }
            }
        }
        // The single-product item always comes after the bundles. Selecting it clears
        // bundleSelected, so purchaseClick uses productDetails.
        addProductItem(view, null, lProduct, productColor) {
            bundleSelected = false
            replaceProductSKU(it.tag.toString())
            replacePrice(lProduct)
            replacePrice(lProduct)
        }

        // Setup promotional code field
        val itemBinding = ItemPromoFieldBinding.inflate(LayoutInflater.from(this), view, false)
        // Redeems a typed code when the keyboard action is submitted. The listener returns true in
        // every case, which marks the event as handled.
        itemBinding.promoCodeField.setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(textView.windowToken, 0)
                val text = itemBinding.promoCodeField.text
                // Waits on the calling thread for lookupPromo. A null result means the code was
                // not found, and a dialog says so.
                val promoList: PromotionCodeInfo? = runBlocking(Dispatchers.IO) {
                    lookupPromo(text, this@PurchaseActivity)
                }
                Log.d("PromoCode", promoList.toString())
                if (promoList != null) {
                    // The start and end dates are checked once here and gate both the bundle and
                    // the product branches.
                    val validDate = isValid(promoList.start, promoList.end)
                    Log.d("PromoCode", bundleSelected.toString())
                    Log.d("PromoCode", promoList.mode)

                    // A bundle-mode code applies to the first bundle that lists the code and whose
                    // dates are valid. If none does, the invalid-code dialog follows the loop.
                    if (promoList.mode == "bundle") {
                        lProduct.bundles.forEach { bundle ->
                            if (promoList.supported.contains("${bundle.id}")) {
                                if (validDate) {
                                    replaceProductSKU(promoList.iap)
                                    replacePrice(promoList)
                                    val price = DecimalFormat("#.00").format(promoList.price / 100.0)
                                    showError("Promotion Redeemed", "Price changed to $$price")
                                    GlobalScope.launch(Dispatchers.IO) {
                                        applyPromo(this@PurchaseActivity, text, price)
                                    }
                                    Log.d("ProductView", bundle.ukey)
                                    // The price label and the item are found by tags set when the
                                    // items were built: "priceLabel_" plus ukey, and the iapID.
                                    val tb = binding.purchaseView.findViewWithTag<TextView>("priceLabel_${bundle.ukey}")
                                    tb.text = "$${price}"
                                    // Retagging the item with the promo SKU means a later tap on
                                    // it passes that SKU to replaceProductSKU rather than the
                                    // regular one.
                                    binding.purchaseView.findViewWithTag<LinearLayout>(bundle.iapID).tag = promoList.iap
                                    promoPrice = promoList.price
                                    // The return ends the whole listener after the first matching
                                    // bundle, so one code changes at most one bundle.
                                    itemBinding.root.isEnabled = false
                                    return@setOnEditorActionListener true
                                }
                            }
                        }
                        showError("Invalid Promo Code", "The code you entered is invalid. Please try again.")
                        return@setOnEditorActionListener true
                    } else {
                        // A product-mode code must list this product's id and be within its dates.
                        // The same relabel and retag steps then apply to the single-product item.
                        if (promoList.supported.contains("${product!!.id}") && validDate) {
                            replaceProductSKU(promoList.iap)
                            replacePrice(promoList)
                            val price = DecimalFormat("#.00").format(promoList.price / 100.0)
                            showError("Promotion Redeemed", "Price changed to $$price")
                            GlobalScope.launch(Dispatchers.IO) {
                                applyPromoProduct(this@PurchaseActivity, text, price)
                            }
                            val tb = binding.purchaseView.findViewWithTag<TextView>("priceLabel_${product!!.ukey}")
                            Log.d("PromoCode", tb.text.toString())
                            tb.text = "$${price}"
                            binding.purchaseView.findViewWithTag<LinearLayout>(product!!.iapID).tag = promoList.iap
                            promoPrice = promoList.price
                            itemBinding.root.isEnabled = false
                        }
                    }
                } else {
                    showError("Invalid Promo Code", "The code you entered is invalid. Please try again.")
                }
            }
            true
        }

        // Builds the checkout button background: a rounded rectangle filled and stroked in the
        // accent colour, with corner radius 12 and stroke width 6.
        val painting =  GradientDrawable()

        painting.setColor(Color.parseColor(productColor))
        painting.cornerRadius = 12F
        painting.setStroke(6, Color.parseColor(productColor))
        binding.purchaseViewBtn.background = painting

        // Added last, so the promo field appears below all purchase items.
        view.addView(itemBinding.root)
    }

    /**
     * Each replacePrice overload only rewrites the checkout button label. For example, a price of
     * 500 shows "Buy Now - $5.00".
     */
    private fun replacePrice(newProduct: PromotionCodeInfo){
        val price = DecimalFormat("#.00").format(newProduct.price / 100.0)
        binding.purchaseViewBtn.text = "Buy Now - $$price"
    }

    /**
     * Uses resolvePrice rather than the raw price field.
     */
    private fun replacePrice(newProduct: PayloadProductInfo){
        val price = DecimalFormat("#.00").format(newProduct.resolvePrice() / 100.0)
        binding.purchaseViewBtn.text = "Buy Now - $$price"
    }

    private fun replacePrice(newProduct: PurchaseBundle){
        val price = DecimalFormat("#.00").format(newProduct.price / 100.0)
        binding.purchaseViewBtn.text = "Buy Now - $$price"
    }

    /**
     * Formats a bare price in hundredths, the same way as the other overloads.
     */
    private fun replacePrice(price: Int){
        val formatted = DecimalFormat("#.00").format(price / 100.0)
        binding.purchaseViewBtn.text = "Buy Now - $$formatted"
    }

    // Create UI
    private fun addBundleItem(color: Int, route: RouteDefinition, productInfo: PayloadProductInfo, backgroundColor: Int, enabled: Boolean) {
        // Fills a bundle row with the product title and the discount text. The color argument is a
        // resource id, used both as the dot's background and in a log line.
        val itemBinding = ItemBundleBinding.inflate(LayoutInflater.from(this), null, false)
        val circleColor = color
        itemBinding.colorView.setBackgroundResource(circleColor)

        val log = route.title + " - COLOR: #" + getString(color)
        println(log)
        itemBinding.root.setBackgroundResource(backgroundColor)
        itemBinding.itemTitle.text = productInfo.title
        itemBinding.itemSubtitle.text = getDiscountText(productInfo)

        // The disable layer covers the row when enabled is false and is gone when it is true.
        itemBinding.disableLayer.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    // Builds the "was / save" text for an item that is part of the bundle
    private fun getDiscountText(productInfo: PayloadProductInfo): CharSequence {
        //get the bundle price
        val discountPercent = bundle?.price?.toFloat() ?: return ""
        // Sum of the raw prices of all bundle members. If it is zero, the float division below
        // gives Infinity or NaN instead of throwing.
        val sum = bundleProducts.map { it.price }.sum()

        // Ratio of the bundle price to the members' total. For example, a bundle price of 3000
        // over members totalling 4000 gives 0.75.
        val discountNormalized = discountPercent / sum
        //amount saved on this item when bought in the bundle
        val price = productInfo.price / 100f
        // Continuing the example, a member priced 2000 shows "WAS: $20.00 - SAVE $5.00", since
        // 20.00 - 20.00 * 0.75 = 5.00.
        val newPrice = price - (price * discountNormalized)
        //format price to two decimal points
        return "WAS: $${String.format("%.2f", price)} - SAVE $${String.format("%.2f", newPrice)}"
    }

    // Create UI
    private fun addSeparator() {
        val inflater = LayoutInflater.from(this)
        inflater.inflate(R.layout.item_separator_line, null, false)
    }

    /**
     * Click handler dispatched by view id for the back, buy, checkout and lite tour buttons.
     */
    fun iconClick(view: View) {
        when (view.id) {
            R.id.buttonBack -> {
                // An elevation of 5 marks the bundle panel as open. Back then closes the panel and
                // re-enables the body and buttons instead of leaving the screen.
                if(binding.bundlesView.elevation == 5F) {
                    binding.bundlesView.isEnabled = false
                    binding.body.isEnabled = true
                    binding.liteTourBtn.isEnabled = true
                    binding.purchaseBtn.isEnabled = true

                    binding.bundlesView.elevation = -10F
                } else {
                    // With the panel closed, back leaves the screen through back(1).
                    back(1)
                }
            }
            // Opens the bundle panel by raising its elevation to 5, which the back handler checks.
            // It also disables the body and the other buttons, and sends the buy-now event.
            R.id.purchaseBtn -> {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation("buy_now_premium_tour", route, this@PurchaseActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org)
                }
                binding.bundlesView.isEnabled = true
                binding.bundlesView.elevation = 5F
                binding.purchaseBtn.isEnabled = false
                binding.liteTourBtn.isEnabled = false
                binding.body.isEnabled = false

                Log.d("PurchaseActivity", "Purchase button clicked")
            }
            R.id.purchaseViewBtn -> {
                purchaseClick(view)
            }
            // Opens the map in lite mode with the lite tags, or "" when there is no product, after
            // sending the lite download event.
            R.id.liteTourBtn -> {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation("download_lite_premium_tour", route, this@PurchaseActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org)
                }
                openActivity(TourMapActivity::class.java, true, params = mapOf("routeKey" to route.routeKey, "liteTags" to (product?.liteTags ?: "")))
            }
        }
    }


    /**
     * The map view needs the hosting activity's lifecycle calls forwarded: resume after super,
     * pause before it.
     */
    override fun onResume() {
        super.onResume()
        binding.mapView?.onResume()
    }

    override fun onPause() {
        binding.mapView?.onPause()
        super.onPause()
    }

    /**
     * The map's own onDestroy is shielded by try/catch so that masterJob still gets cancelled.
     * That cancels the coroutines launched by this activity, but GlobalScope jobs keep running.
     */
    override fun onDestroy() {
        if (binding.mapView != null) {
            try {
                binding.mapView.onDestroy()
            } catch(ne: Throwable) {
                println("Error while attempting MapView.onDestroy(), ignoring exception")
            }
        }
        masterJob.cancel()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.mapView?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.mapView?.onLowMemory()
    }

    /**
     * Starts the Play purchase flow with the ProductDetails that match bundleSelected. The result
     * arrives later in onPurchasesUpdated, not here.
     */
    fun purchaseClick(view: View) {
        GlobalScope.launch(Dispatchers.IO) {
            TravelStorys.getInstance().reportEventWithLocation("buy_now_premium_tour", route, this@PurchaseActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org)
        }

        // The overlay is shown and then hidden again within this call, once launchBillingFlow has
        // returned.
        binding.loadingTitleLabel.text = "Hang On..."
        binding.loadingView.visibility = View.VISIBLE
        // The bundle uses bundleProductDetails and the single product uses productDetails. A null
        // value means the details query never matched, so an error is shown instead.
        if (bundleSelected) {
            if (bundleProductDetails != null) {
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(bundleProductDetails!!)
                        .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
                // Opens Play's purchase sheet over this activity for the one product in the list.
                val responseCode = billingClient.launchBillingFlow(this, billingFlowParams)
                if (responseCode == null) {
                    showError("Network Error", "We were unable to retrieve product info. Please check your network connection and try again later.")
                }
            } else {
                showError("Network Error", "We were unable to retrieve product info. Please check your network connection and try again later.")
            }
        } else {
            if (productDetails != null) {
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails!!)
                        .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
                val responseCode = billingClient.launchBillingFlow(this, billingFlowParams)
                if (responseCode == null) {
                    showError("Network Error", "We were unable to retrieve product info. Please check your network connection and try again later.")
                }
            } else {
                showError("Network Error", "We were unable to retrieve product info. Please check your network connection and try again later.")
            }
        }
        binding.loadingView.visibility = View.GONE
    }

    // Google Play Billing

    // Create setup client
    private fun setupBillingClient(): Boolean {
        // Enables pending purchases for one-time products. Purchases that are not yet PURCHASED
        // are then reported, and the else branches below and in onPurchasesUpdated handle them.
        val pendingParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases(pendingParams)
            .build()
        // The connection is asynchronous: this method returns before onBillingSetupFinished runs,
        // so product details load later in the callback.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Runs only after a successful connection. It reads product, so workFlow must
                    // have set product before calling setupBillingClient.
                    loadProductSKU()
                    // See if we have already purchased this item, then verify with TS if not yet
                    val queryPurchaseParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                    // Looks for in-app purchases still held by this account. Consumed purchases
                    // are not returned, so a match means an earlier purchase was never consumed,
                    // and validation is retried.
                    billingClient.queryPurchasesAsync(queryPurchaseParams.build()) { _, list ->
                        println("[BILLING] Purchases found: ${list.size}")
                        for (purchase in list) {
                            println("[BILLING] Purchase found: $purchase, ${purchase.orderId}")
                            if (purchase.skus.contains(product?.iapID)) {
                                showProgress("Route was purchased. Retrying validation.")
                                pendingPurchaseToken = purchase.purchaseToken
                                println("[BILLING] Purchase state: ${purchase.purchaseState}")
                                // A completed purchase goes through purchaseComplete. A pending
                                // one closes the screen with a note asking the user to come back
                                // later.
                                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    showProgress("Purchase successful. Processing...")
                                    purchaseComplete(purchaseToken = purchase.purchaseToken)
                                } else {
                                    showError("Purchase processing", "Purchase is being processed in Google Play, please return to this screen in some minutes to finish the process.", onPositive = {
                                        finish()
                                    })
                                }
                            }
                            if (purchase.skus.contains(product?.iapID)) {
                                showProgress("Route was purchased. Retrying validation.")
                                pendingPurchaseToken = purchase.purchaseToken
                                println("[BILLING] Purchase state: ${purchase.purchaseState}")
                                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    showProgress("Purchase successful. Processing...")
                                    purchaseComplete(purchaseToken = purchase.purchaseToken)
                                } else {
                                    showError("Purchase processing", "Purchase is being processed in Google Play, please return to this screen in some minutes to finish the process.", onPositive = {
                                        finish()
                                    })
                                }
                            }
                        }
                    }
                }
            }

            // Losing the service closes the screen through the dialog and disables the buy button.
            override fun onBillingServiceDisconnected() {
                println("[BILLING] Billing Client disconnected")
                showError("Google Play", "Disconnected from Google Play", onPositive = {
                    finish()
                })
                binding.purchaseBtn.isEnabled = false
            }
        })
        // Always true: the connection result arrives later in the callback, not through this
        // value.
        return true
    }

    /**
     * Queries details for one SKU, chosen from an item tag or a promo, and stores them for
     * purchaseClick. It does nothing while the client is not ready.
     */
    private fun replaceProductSKU(iap: String){
        if (billingClient.isReady) {
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(iap)
                    .setProductType(BillingClient.ProductType.INAPP).build()
            )
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, object : ProductDetailsResponseListener {
                override fun onProductDetailsResponse(
                    billingResult: BillingResult,
                    queryProductDetailsResult: QueryProductDetailsResult
                ) {
                    Log.d("Billing", "Billing result: ${queryProductDetailsResult.productDetailsList}")
                    // A response code of 0 is BillingResponseCode.OK. Any other code leaves the
                    // earlier details in place.
                    if (billingResult.responseCode != 0) return
                    val productDetailsList: List<ProductDetails> = queryProductDetailsResult.productDetailsList
                    // With the bundle selected, both fields get the same SKU's details.
                    // productDetails is overwritten in every case, and becomes null if the SKU is
                    // missing.
                    if (bundleSelected) {
                        bundleProductDetails = productDetailsList.firstOrNull { it.productId == iap }
                    }
                    productDetails = productDetailsList.firstOrNull { it.productId == iap }

                    println("[BILLING] Replacement Items found: ${productDetailsList.size}")
                    productDetailsList.forEach {
                        println("[BILLING] Replacement Item: ${it.productId}, ${it.oneTimePurchaseOfferDetails?.formattedPrice ?: "N/A"}")
                    }
                }
            })
        }
    }

    // Used to get the products from Google Play
    private fun loadProductSKU() {
        // Runs in the billing setup callback. It picks which SKUs to query: a promo SKU from the
        // stored hotel promo, or the product SKU plus every bundle SKU.
        val hPromo = sharedPrefs().getString("hotelPromo", "")
        var iap = ""

        if (hPromo != "" && hPromo != null) {
            iap = checkStoredPromo(hPromo)
        }

        // Three cases: ready without a promo SKU queries the regular SKUs, ready with a promo SKU
        // queries only that SKU, and a client that is not ready closes the screen.
        if (billingClient.isReady && iap == "") {
            val skus = arrayListOf<String>()
            // Without a product, the query list stays empty.
            if (product != null) {
                skus.add(product!!.iapID)
                Log.d("Billing", "Product iap added: ${product!!.iapID}")
                product!!.bundles.forEach { bundle ->
                    skus.add(bundle.iapID)
                    Log.d("Billing", "Bundle iap added: ${bundle.iapID}")
                }
            }

            val productList = skus.map { item: String ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item)
                    .setProductType(BillingClient.ProductType.INAPP).build()
            }
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, object : ProductDetailsResponseListener {
                override fun onProductDetailsResponse(
                    billingResult: BillingResult,
                    queryProductDetailsResult: QueryProductDetailsResult
                ) {
                    val billingResponseCode = billingResult.responseCode
                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                        val productDetailsList: List<ProductDetails> = queryProductDetailsResult.productDetailsList
                        // Each field is matched by exact id: productDetails to the product SKU and
                        // bundleProductDetails to the first bundle's SKU. Only a missing product
                        // SKU counts as an error.
                        productDetails = productDetailsList.firstOrNull { it.productId == product?.iapID }
                        bundleProductDetails = productDetailsList.firstOrNull { it.productId == bundle?.iapID }

                        println("[BILLING] Items found: ${productDetailsList.size}")
                        productDetailsList.forEach {
                            println("[BILLING] Item: ${it.productId}, ${it.oneTimePurchaseOfferDetails?.formattedPrice ?: "N/A"}")
                        }

                        if (productDetails != null) {
                            println("[BILLING] Route Product found: ${productDetails!!.productId}")
                        } else {
                            println("[BILLING] Route Product not found: ${product?.iapID}")
                            showError("Network Error", "We were unable to retrieve product info. Please check your network connection and try again later.")
                        }
                    } else {
                        println("[BILLING] Error connecting Google Play to get purchase items")
                        showError("Network Error", "We were unable to retrieve product info. Please check your network connection and try again later.")
                    }
                    // Hides the overlay shown since onCreate, whatever the outcome.
                    binding.loadingView.visibility = View.GONE
                }
            })
        } else if (billingClient.isReady && iap != "") {
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(iap)
                    .setProductType(BillingClient.ProductType.INAPP).build()
            )
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, object : ProductDetailsResponseListener {
                override fun onProductDetailsResponse(
                    billingResult: BillingResult,
                    queryProductDetailsResult: QueryProductDetailsResult
                ) {
                    val billingResponseCode = billingResult.responseCode
                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                        val productDetailsList: List<ProductDetails> = queryProductDetailsResult.productDetailsList
                        productDetails = productDetailsList.firstOrNull { it.productId == iap }
                        // With a promo SKU, both fields hold the same details, so either purchase
                        // path buys the promo SKU.
                        bundleProductDetails = productDetailsList.firstOrNull { it.productId == iap }

                        println("[BILLING] Items found: ${productDetailsList.size}")
                        productDetailsList.forEach {
                            println("[BILLING] Item: ${it.productId}, ${it.oneTimePurchaseOfferDetails?.formattedPrice ?: "N/A"}")
                        }

                        if (productDetails != null) {
                            println("[BILLING] Route Product found: ${productDetails!!.productId}")
                        } else {
                            println("[BILLING] Route Product not found: ${product?.iapID}")
                            showError("Network Error", "We were unable to retrieve product info. Please check your network connection and try again later.")
                        }
                    } else {
                        println("[BILLING] Error connecting Google Play to get purchase items")
                        showError("Network Error", "We were unable to retrieve product info. Please check your network connection and try again later.")
                    }
                    binding.loadingView.visibility = View.GONE
                }
            })
        } else {
            // Disables the buy button and closes the screen once the error dialog is confirmed.
            println("[BILLING] Billing Client not ready")
            showError("Network Error", "We were unable to retrieve product info. Please check your network connection and try again later.", onPositive = {
                finish()
            })
            binding.purchaseBtn.isEnabled = false
            binding.loadingView.visibility = View.GONE
        }
    }

    // Called by Google Play when purchases are updated
    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        // Handles every purchase in the list. Only PURCHASED ones go on to server validation; the
        // rest close the screen with the pending note.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                println("[BILLING] Purchase completed: ${purchase.purchaseToken}")
                println("[BILLING] Purchase state: ${purchase.purchaseState}")
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // The flag keeps the completion event to one send per activity instance.
                    if(!purchaseAnalyticsFired){
                        GlobalScope.launch(Dispatchers.IO) {
                            TravelStorys.getInstance().reportEventWithLocation("complete_premium_tour_purchase", route, this@PurchaseActivity,
                                "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org,
                                "purchase_token", purchase.purchaseToken)
                        }
                        purchaseAnalyticsFired = true
                    }
                    showProgress("Purchase successful. Processing...")
                    purchaseComplete(purchaseToken = purchase.purchaseToken)
                } else {
                    showError("Purchase processing", "Purchase is being processed in Google Play, please return to this screen in some minutes to finish the process.", onPositive = {
                        finish()
                    })
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancelled purchase only logs, leaving the screen as it was.
            println("[BILLING] Billing was cancelled by the user")
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            println("[BILLING] Item already owned. Retrying validation.")
            // Without a token saved from setup there is nothing to validate, so this case then
            // does nothing.
            pendingPurchaseToken?.let { token ->
                showProgress("Route was purchased. Retrying validation.")
                purchaseComplete(purchaseToken = token)
            }
        } else {
            println("[BILLING] Billing error <${billingResult.debugMessage}>")
            // A blank debug message logs without showing a dialog.
            if (!billingResult.debugMessage.isNullOrBlank()) {
                showError("Billing error", billingResult.debugMessage!!)
            }
        }
    }

    // Hands a completed purchase to the bundle or single product flow
    private fun purchaseComplete(purchaseToken: String) {
        // bundleSelected at the time of the callback decides which server call records the
        // purchase.
        if (bundleSelected) {
            bundlePurchaseComplete(purchaseToken = purchaseToken)
        } else {
            productPurchaseComplete(purchaseToken = purchaseToken)
        }
    }

    /**
     * Sends the single-product purchase to the server, consumes it in Play after success, then
     * offers to open SyncActivity. Nothing happens when product is null.
     */
    private fun productPurchaseComplete(purchaseToken: String) {
        product?.let { lProduct ->
            launch {
                // Waits on IO for productPurchaseSuccess. The purchase is consumed only after it
                // returns true, so a failed server call leaves the purchase unconsumed, and setup
                // finds it again next time.
                val success = runBlocking(Dispatchers.IO) {  productPurchaseSuccess(this@PurchaseActivity, lProduct) }
                println("[BILLING]  purchase info sent. Success= $success")
                if (success) {
                    // Accept purchase
                    if (consumePurchase(purchaseToken)) {
                        println("[BILLING] Product purchase Acknowledged. Updating and closing")
                        hideProgress()
                        // SyncActivity receives parents_to_close of 2.
                        showError("Thanks!", "Thanks for your purchase, we strongly recommend downloading your tour(s) before leaving for your trip.", positiveText = "Ok", onPositive = {
                            openActivity(SyncActivity::class.java, params = mapOf("parents_to_close" to 2))
                        })
                    } else {
                        println("[BILLING] Product purchase could not be completed. We need to roll back on TravelStorys server.")
                    }
                } else {
                    hideProgress()
                    showError("Network Error", "We were unable to update product info. Please check your network connection and try again later.")
                }
            }
        }
        // This log runs at once, before the launched coroutine finishes.
        println("[BILLING] Billing process on TravelStorys server (product)")
    }

    /**
     * Same sequence as productPurchaseComplete, but records the first bundle through
     * bundlePurchaseSuccess. It does nothing when bundle is null.
     */
    private fun bundlePurchaseComplete(purchaseToken: String) {
        bundle?.let { theBundle ->
            launch {
                // Suspends on IO instead of blocking, then resumes on the main thread for the
                // dialogs.
                val success = withContext(Dispatchers.IO) { bundlePurchaseSuccess(this@PurchaseActivity, theBundle) }
                println("[BILLING] Bundle purchase info sent. Success= $success")
                if (success) {
                    // Accept purchase
                    if (consumePurchase(purchaseToken)) {
                        println("[BILLING] Bundle purchase Acknowledged. Updating and closing")
                        hideProgress()
                        showError("Thanks!", "Thanks for your purchase, we strongly recommend downloading your tour(s) before leaving for your trip.", positiveText = "Ok", onPositive = {
                            openActivity(SyncActivity::class.java, params = mapOf("parents_to_close" to 2))
                        })
                    } else {
                        println("[BILLING] Bundle purchase could not be completed. We need to roll back on TravelStorys server.")
                    }
                } else {
                    hideProgress()
                    showError("Network Error", "We were unable to update product info. Please check your network connection and try again later.")
                }
            }
        }
        println("[BILLING] Billing process on TravelStorys server (bundle)")
    }

    /**
     * Wraps consumeAsync as a suspend call. It resumes with true only for BillingResponseCode.OK,
     * and with false for any other code.
     */
    private suspend fun consumePurchase(purchaseToken: String): Boolean = suspendCancellableCoroutine { ccQ ->

        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        billingClient.consumeAsync(consumeParams, object : ConsumeResponseListener {
            override fun onConsumeResponse(billingResult: BillingResult, token: String) {
                ccQ.resume(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            }
        })
    }

    /**
     * Flips between the bundle and the single product, clears the map's KML layers and redraws the
     * price labels for the new choice.
     */
    fun bundleSwitch(view: View) {
        bundleSelected = !bundleSelected
        routeMapController.removeKmls()
        product?.let { setupPrices(it) }
    }

    companion object {
        /**
         * Launch parameter key that carries the route key read in onCreate.
         */
        const val ROUTE_KEY = "routeKey"
    }

}
