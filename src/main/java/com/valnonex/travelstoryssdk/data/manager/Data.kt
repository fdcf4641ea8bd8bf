/*
 * Keeps in-memory caches of route descriptions, full routes, DRO route objects and purchases, all
 * read from internal storage through FileManager, and serves filtered and sorted DRO lists to
 * callers. One shared instance comes from the companion's getInstance. initStorage loads routeDesc
 * before routes-full because a full route is kept only when its routeKey is already in routeDesc.
 * Most list methods either rebuild discRoutes from the "routes" folder or top it up when it is
 * nearly empty. They call consolidate (or consolidateNoReg) on each DRO before filtering and
 * sorting by distance. The companion also resolves map pin icons from a route's assets.
 */
package com.valnonex.travelstoryssdk.data.manager

import android.content.Context
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Ownership
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.Premium
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.Purchase
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.RouteDesc
import com.valnonex.travelstoryssdk.ui.activities.BaseActivity
import java.io.Serializable

/**
 * Serializable, so the whole cache can be written out or passed as one object. Its maps are plain
 * mutable collections that the methods below rebuild in place.
 */
class Data : Serializable {

    /**
     * Keyed by the routes-full file name, not by the route's own key.
     */
    var routes: MutableMap<String, Route> = mutableMapOf()
    /**
     * Keyed by RouteDesc.key. It is filled by initStorage and add, and emptied by clearRoutes.
     */
    var routeDesc: MutableMap<String, RouteDesc> = mutableMapOf()
    /**
     * Replaced as a whole when the purchases file parses, and cleared when that file is empty.
     */
    var purchases: MutableMap<String, Purchase> = mutableMapOf()
    /**
     * Keyed by file name from the "routes" folder. Every loader here inserts a DRO only when no
     * held DRO has the same key, so each route key is held at most once.
     */
    var discRoutes: MutableMap<String, DRO> = mutableMapOf()
    var favoriteRoutes: MutableList<DRO> = mutableListOf()

    /**
     * The order matters: descriptions first, then DROs, then full routes, which read both
     * routeDesc and discRoutes, and purchases last.
     */
    fun initStorage(context: Context) {

        //Init routes _desc
        val jsonRouteDesc: String = FileManager.getInstance(context).load(FileManager.Companion.StorageType.INTERNAL, "routeDesc", "routeDesc")
        // Gson gives null for empty input, so the elvis turns a missing file into an empty list.
        // This parse sits outside any try, so malformed JSON throws out of initStorage before
        // routes and purchases load.
        val list = Gson().fromJson<List<RouteDesc>>(jsonRouteDesc, object : TypeToken<List<RouteDesc?>?>() {}.getType()) ?: listOf()
        // If two descriptions share a key, the later one in the list replaces the earlier.
        for (route in list) {
            routeDesc[route.key] = route
        }
        //Init routes
        val files = FileManager.getInstance(context).list(FileManager.Companion.StorageType.INTERNAL, "routes")
        files.forEach {file ->
            val str: String = FileManager.getInstance(context).load(FileManager.Companion.StorageType.INTERNAL, "routes", file)
            try{
                val dro = Gson().fromJson(str, DRO::class.java)
                // The map is keyed by file name. A file whose route key is already held under another
                // file name is not added, and any earlier entry under this file name is dropped.
                if(discRoutes.none { it.key != file && it.value.key == dro.key }){
                    discRoutes[file] = dro
                }else{
                    if(discRoutes.containsKey(file)) discRoutes.remove(file)
                }
            }catch (e: java.lang.Exception){
                println("Parse Error: ${e.localizedMessage} $str")
            }
        }
        //Init routes full
        val fullRouteFiles = FileManager.getInstance(context).list(FileManager.Companion.StorageType.INTERNAL, "routes-full")
        fullRouteFiles.forEach {file ->
            val str: String = FileManager.getInstance(context).load(FileManager.Companion.StorageType.INTERNAL, "routes-full", file)
            try{
                // A null parse result skips this file; return@forEach acts like continue.
                val route = Gson().fromJson(str, Route::class.java) ?: return@forEach

                // Example: a file holding routeKey "a" is stored only if routeDesc has key "a".
                // Otherwise any entry already held under this file name is removed.
                if(routeDesc.containsKey(route.routeKey)){
                    if(route.regression == null){
                        // discRoutes is keyed by file name, so a regression is borrowed only when
                        // a "routes" file is named exactly like this routeKey.
                        val dro = discRoutes[route.routeKey]
                        if(dro != null && dro.regression != null){
                            // copy stores a new Route carrying the DRO's regression and leaves the
                            // parsed object as it was.
                            routes[file] = route.copy(regression = dro.regression)
                        }else{
                            routes[file] = route
                        }
                    }else{
                        routes[file] = route
                    }

                }else{
                    if(routes.containsKey(file)) routes.remove(file)
                }

            }catch (e: JsonSyntaxException){
                println("Parse Error: ${e.localizedMessage} $str")
            }

        }
        //Init purchases
        val strPurch: String = FileManager.getInstance(context).load(FileManager.Companion.StorageType.INTERNAL, "purchases", "purchases")
        // An empty file clears purchases. A malformed non-empty file is logged and leaves the
        // previous map in place.
        if(strPurch.length > 0){
            try{
                purchases = Gson().fromJson<Map<String, Purchase>>(strPurch, object : TypeToken<Map<String, Purchase>>() {}.getType()).toMutableMap()
            }catch (e: JsonSyntaxException){
                println("Parse Error: ${e.localizedMessage} $strPurch")
            }
        }else{
            purchases.clear()
        }
    }

    /**
     * Only descriptions are emptied; routes, discRoutes and purchases stay as they are.
     */
    fun clearRoutes(){
        routeDesc.clear()
    }

    fun add(route: RouteDesc){
        routeDesc[route.key] = route
    }

    fun getScreenshotRoutes(context: Context): MutableList<DRO>{
        // The folder is re-read only when zero or one DRO is held. Files whose key is already held
        // are skipped.
        if(discRoutes.size <= 1){
            val files = FileManager.getInstance(context).list(FileManager.Companion.StorageType.INTERNAL, "routes")
            files.forEach { file ->
                val str: String = FileManager.getInstance(context).load(FileManager.Companion.StorageType.INTERNAL, "routes", file)
                try {
                    var dro = Gson().fromJson(str, DRO::class.java)
                    if(discRoutes.values.none { it.key == dro.key }){
                        discRoutes[file] = dro
                    }
                }catch (e: JsonSyntaxException){
                    println("Parse Error: ${e.localizedMessage} $str")
                }
            }
        }
        // Each held DRO is consolidated before the id filter, so the distance used by the sort is
        // read after consolidate.
        discRoutes.values.forEach { dro ->
            dro.consolidate(context)
        }
        // Keeps only the DROs whose id is one of these three, then orders them by ascending
        // distance.
        val retList = discRoutes.values.filter { it.id == 164 || it.id == 174 || it.id == 206 }.toMutableList()

        retList.sortBy { it.distance }
        return retList
    }

    fun getRouteDRO(context: Context, key: String): DRO? {
        // Matches on DRO.key rather than on the map key (the file name), and returns the first
        // match or null.
        return discRoutes.values.firstOrNull{ it.key == key }
    }

    fun getSortedRoutes(context: Context): MutableList<DRO> {
        // refillDRO keeps only live DROs. The reload below therefore runs only when at most one
        // live route loaded. It may add non-live DROs, but the live filter at the end drops them
        // again.
        refillDRO(context)
        if(discRoutes.size <= 1){
            val files = FileManager.getInstance(context).list(FileManager.Companion.StorageType.INTERNAL, "routes")
            files.forEach { file ->
                val str: String = FileManager.getInstance(context).load(FileManager.Companion.StorageType.INTERNAL, "routes", file)
                try {
                    var dro = Gson().fromJson(str, DRO::class.java)
                    if(discRoutes.values.none { it.key == dro.key }){
                        discRoutes[file] = dro
                    }
                }catch (e: JsonSyntaxException){
                    println("Parse Error: ${e.localizedMessage} $str")
                }
            }
        }
        discRoutes.values.forEach { dro ->
            if(dro.regression == null){
                dro.consolidateNoReg(context)
            }else{
                dro.consolidate(context)
            }
        }
        val retList = discRoutes.values.filter { it.live }.toMutableList()

        retList.sortBy { it.distance }
        println("Nearby count: "+ retList.count())
        return retList
    }

    fun getDownloadedRoutes(context: Context): MutableList<DRO> {
        val retList: MutableList<DRO> = mutableListOf()
        // In this reload each new DRO is consolidated as it is parsed. DROs already held are not
        // consolidated again here.
        if(discRoutes.size <= 1){
            val files = FileManager.getInstance(context).list(FileManager.Companion.StorageType.INTERNAL, "routes")
            files.forEach { file ->
                val str: String = FileManager.getInstance(context).load(FileManager.Companion.StorageType.INTERNAL, "routes", file)
                try {
                    var dro = Gson().fromJson(str, DRO::class.java)
                    dro.consolidate(context)
                    if(discRoutes.values.none { it.key == dro.key }){

                        discRoutes[file] = dro
                    }
                }catch (e: JsonSyntaxException){
                    println("Parse Error: ${e.localizedMessage} $str")
                }
            }
        }
        discRoutes.values.forEach { dro ->
            if(Preferences(context).downloadedRoutes.contains(dro.key)){
                retList.add(dro)
            }
        }
        // Lists of zero or one item need no sort.
        if(retList.count() > 1) retList.sortBy { it.distance }
        return retList
    }

    /**
     * Always starts empty, so DROs from earlier calls and from initStorage are dropped.
     * consolidate runs before the live check, so live is read after consolidate.
     */
    fun refillDRO(context: Context){
        discRoutes.clear()

        val files = FileManager.getInstance(context).list(FileManager.Companion.StorageType.INTERNAL, "routes")
        files.forEach { file ->
            val str: String = FileManager.getInstance(context).load(FileManager.Companion.StorageType.INTERNAL, "routes", file)
            try {
                var dro = Gson().fromJson(str, DRO::class.java)
                dro.consolidate(context)
                if(discRoutes.values.none { it.key == dro.key } && dro.live){
                    discRoutes[file] = dro
                }
            }catch (e: JsonSyntaxException){
                println("Parse Error: ${e.localizedMessage} $str")
            }
        }
    }

    fun getFavoritedRoutes(baseActivity: BaseActivity): List<DRO> {
        // Unlike the other loaders, this reloads only when nothing at all is held.
        if(discRoutes.isEmpty()){
            val files = FileManager.getInstance(baseActivity).list(FileManager.Companion.StorageType.INTERNAL, "routes")
            files.forEach { file ->
                val str: String = FileManager.getInstance(baseActivity).load(FileManager.Companion.StorageType.INTERNAL, "routes", file)
                try {
                    var dro = Gson().fromJson(str, DRO::class.java)
                    if(discRoutes.values.none { it.key == dro.key }) discRoutes[file] = dro
                }catch (e: JsonSyntaxException){
                    println("Parse Error: ${e.localizedMessage} $str")
                }
            }
        }
        // Favorites are stored as one comma-separated string. Each piece is compared as a whole
        // key, so a key that is only part of a longer key does not match.
        val str = baseActivity.sharedPrefs().getString("favorites", "")!!.split(",")
        val list = discRoutes.values.filter { str.contains(it.key) }.toMutableList()
        list.sortBy { it.distance }
        return list
    }

    /**
     * Checks the given list, not the stored favorites string.
     */
    fun isFavorited(key: String, routes: List<DRO>): Boolean {
        return routes.any { key == it.key }
    }

    fun getAmountOfPurchasedTours(context: Context): Int{
        // refillDRO already consolidates each DRO, and the loop below consolidates each one a
        // second time.
        refillDRO(context)
        var amountOwned = 0
        discRoutes.values.forEach { dro ->
            dro.consolidate(context)
        }
        val finalList = discRoutes.values.toMutableList()
        val db = Preferences(context).retrieveDataManager()
        finalList.sortBy { it.distance }
        finalList.forEach { dro ->
            when(db?.let { Premium.getOwnership(it, dro.id) }){
                Ownership.OWNED -> {
                    amountOwned++
                }
                Ownership.EXPIRED -> {}
                null -> {}
                Ownership.NONE -> {}
            }
        }

        return amountOwned
    }

    fun getSortedRoutesPurchasedFirst(context: Context): MutableList<DRO> {


        refillDRO(context)


        discRoutes.values.forEach { dro ->
            dro.consolidate(context)
        }
        val db = Preferences(context).retrieveDataManager()
        // Owned means Premium.getOwnership returns OWNED. EXPIRED, NONE, or no data manager all
        // leave a DRO in the unpurchased group.
        val listPurchased = discRoutes.values.filter {
            db?.let { it1 -> Premium.getOwnership(it1, it.id) } == Ownership.OWNED
        }
        val retList: MutableList<DRO> = discRoutes.values.filter { !listPurchased.contains(it) }.toMutableList()
        retList.sortBy { it.distance }

        // Example: owned distances 5 and 2 are visited as 5 then 2. Each one is inserted at index
        // 0, giving 2, 5 at the front. So owned DROs come first in ascending distance, followed by
        // the rest in ascending distance.
        for(route in listPurchased.sortedByDescending { it.distance }){
            retList.add(0, route)
        }

        return retList
    }


    fun hasToDownloadInForeground(): Boolean {
        // Returns true on every call, with no condition.
        return true
    }

    companion object {

        /**
         * Maps pin codes 0 to 23 to drawable resources. get on any other code gives null.
         */
        val GEOTAG_PINS = mapOf(
            0 to R.drawable.pin_flag_red,
            1 to R.drawable.pin_default_green,
            2 to R.drawable.pin_default_lime,
            3 to R.drawable.pin_default_orange,
            4 to R.drawable.pin_default_teal,
            5 to R.drawable.pin_default_turq,
            6 to R.drawable.pin_green_bird,
            7 to R.drawable.pin_green_crab,
            8 to R.drawable.pin_green_dolphin,
            9 to R.drawable.pin_green_fish,
            10 to R.drawable.pin_green_palmtree,
            11 to R.drawable.pin_green_pelican,
            12 to R.drawable.pin_green_shell,
            13 to R.drawable.pin_green_turtle,
            14 to R.drawable.pin_green_turtlepatrol,
            15 to R.drawable.pin_red_bed,
            16 to R.drawable.pin_red_camera,
            17 to R.drawable.pin_red_forkknife,
            18 to R.drawable.pin_red_hikingboot,
            19 to R.drawable.pin_red_info,
            20 to R.drawable.pin_red_mountain,
            21 to R.drawable.pin_red_picnic,
            22 to R.drawable.pin_red_shoppingbag,
            23 to R.drawable.pin_red_tent
        )

        /**
         * Volatile makes a write from one thread visible to others, which the unlocked first read
         * in getInstance relies on.
         */
        @Volatile
        private var sharedInstance: Data? = null
        val instance: Data
            /**
             * Without this JvmName the property getter would take the JVM name getInstance and
             * clash with the getInstance function below.
             */
            @JvmName("instance") get() = getInstance()

        fun getInstance(): Data {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: buildData().also { sharedInstance = it }
            }
        }

        private fun buildData(): Data {
            return Data()
        }

        /**
         * Picks the first required asset of type custom_pin whose flags equal the pin number as
         * text, so pin 7 matches flags "7". It falls back to pin_default when there is no such
         * asset or FileManager has no path for it.
         */
        fun getIconFromRoute(context: Context, route: Route, pin: Int): BitmapDescriptor{
            val asset = route.assets.required.firstOrNull{
                it.type == "custom_pin" && it.flags == pin.toString()
            }
            asset?.let {
                return FileManager.getInstance(context).getPathOrNull(asset)
                    ?.let { it1 -> BitmapDescriptorFactory.fromPath(it1) }
                    ?: BitmapDescriptorFactory.fromResource(R.drawable.pin_default)
            }
            return BitmapDescriptorFactory.fromResource(R.drawable.pin_default)
        }

        /**
         * Returns the matching asset only when FileManager resolves a path for it, and null
         * otherwise.
         */
        fun getIconAssetFromRoute(context: Context, route: Route, pin: Int): Asset?{
            val asset = route.assets.required.firstOrNull{
                it.type == "custom_pin" && it.flags == pin.toString()
            }
            asset?.let {
                if (FileManager.getInstance(context).getPathOrNull(asset) != null) return asset
            }
            return null
        }
    }




}
