/*
 * Shows a searchable list of tour route summaries as cards and turns taps on them into preview,
 * download, play, purchase or passcode flows. The full list in values is never shown directly: the
 * Filter scores it, publishResults stores the ranked subset in visibleValues, and getItemCount and
 * onBindViewHolder read only that subset, so nothing appears until a filter has run. Binding a
 * card decides what its round action button does and stores that as a string tag, which the
 * button's click listener reads back later to pick the flow. State shared across cards lives in
 * default shared preferences (favorites, entered passcodes, hotel styling, per-route download
 * timestamps), in the DownloadManager singleton's active-download flag and in masterJob, which
 * each tour-card bind replaces.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.NetworkQuality
import com.valnonex.travelstoryssdk.data.Ownership
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.Premium
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DataManager
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.TourAlert
import com.valnonex.travelstoryssdk.data.model.Track
import com.valnonex.travelstoryssdk.databinding.ListItemRouteBinding
import com.valnonex.travelstoryssdk.extensions.getUsState
import com.valnonex.travelstoryssdk.ui.activities.BaseActivity
import com.valnonex.travelstoryssdk.ui.activities.PasscodeActivity
import com.valnonex.travelstoryssdk.ui.activities.PreviewActivity
import com.valnonex.travelstoryssdk.ui.activities.PurchaseActivity
import com.valnonex.travelstoryssdk.ui.activities.TourMapActivity
import com.valnonex.travelstoryssdk.ui.activities.TourTrackSelectActivity
import com.valnonex.travelstoryssdk.ui.listeners.DownloadListener
import java.io.Serializable
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Implements Filterable so a search box can drive getFilter, and CoroutineScope on the main
 * dispatcher so launch blocks started from click listeners run on the UI thread. baseActivity
 * supplies the context, dialogs and screen navigation for every flow.
 */
class RouteAdapter(val baseActivity: BaseActivity, private val values: List<DRO>, val dataManager: DataManager) : RecyclerView.Adapter<RouteAdapter.RouteAdapterHolder>(),
    Filterable, CoroutineScope {

    /**
     * Read by coroutineContext, so any launch throws UninitializedPropertyAccessException until
     * onBindViewHolder has bound at least one tour card. Each such bind assigns a new Job, so the
     * scope uses the most recent one.
     */
    lateinit var masterJob: Job
    /**
     * Each bind unregisters the previous receiver before registering a new one for the "step3"
     * action, so at most one receiver from this adapter is registered at a time.
     */
    private lateinit var mMessageReceiver: BroadcastReceiver

    /**
     * The getter runs on every access, so a launch picks up whichever masterJob the latest
     * tour-card bind created.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    /**
     * Holds only the generated binding. Every view in a card is reached through binding, and all
     * per-row state is reapplied in onBindViewHolder.
     */
    class RouteAdapterHolder(val binding: ListItemRouteBinding) : RecyclerView.ViewHolder(binding.root) {

    }

    /**
     * The rows actually displayed. It starts empty and is replaced only by publishResults, so
     * getItemCount returns 0 until a filter has completed, even one with an empty query.
     */
    var visibleValues: List<DRO> = ArrayList()

    /**
     * Uses the row's own id, which is negative for the section and hotel header rows (-1, -2, -3),
     * so those rows produce negative item ids.
     */
    override fun getItemId(position: Int): Long {
        return visibleValues[position].id.toLong()
    }

    /**
     * Each call builds a new Filter. Android's Filter runs performFiltering on a worker thread and
     * then publishResults on the UI thread, so only publishResults touches visibleValues and the
     * views.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Two modes: an empty query keeps every titled route in its original order, while any
             * other query scores each route and keeps those scoring at least 0.65, best first.
             */
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                val filterResults = FilterResults()

                // Maps each kept route to its relevance. A LinkedHashMap keeps insertion order,
                // which is the result order in the empty-query case. Routes that are equal under
                // DRO's equals share a single entry.
                val relevanceMap: LinkedHashMap<DRO, Float> = LinkedHashMap()

                val str = constraint.toString().lowercase(Locale.ROOT)

                // Routes without a title are dropped in both modes, before title is lowercased
                // below.
                val narrowedValues = values.filter { route -> route.title != null }
                val currentString = str
                val filterPattern = currentString
                // With an empty query, contains("") is true for every route, so each titled route
                // is kept with score 0 and the 0.65 threshold below is never applied.
                if(str == ""){
                    //not filtering
                    for(route in narrowedValues){
                        val filteringData = route.filteringData().lowercase(Locale.ROOT)
                        val contains = filteringData.contains(str)
                        if(contains) {
                            relevanceMap[route] =
                                0F
                        }

                    }
                    val finalfilteredList = ArrayList<DRO>()
                    finalfilteredList.addAll(relevanceMap.keys)
                    filterResults.count = finalfilteredList.size
                    filterResults.values = finalfilteredList
                    return filterResults
                }

                // Each route gets three scores from fuzzyStringEvaluation: title and state name at
                // full weight and keywords at 0.65 weight. The largest of the three becomes its
                // relevance.
                for(route in narrowedValues){
                    val fullData = route.filteringData().lowercase(Locale.ROOT) //full blob
                    fuzzyStringEvaluation(fullData, filterPattern)
                    val titleData = route.title.lowercase(Locale.ROOT)
                    val fTitle = fuzzyStringEvaluation(titleData, filterPattern) * 1F
                    // getUsState can return null for a code it does not map, which leaves fState
                    // null. It is still put into the map below.
                    val fState: Float? = getUsState(route.state)?.lowercase(Locale.ROOT)?.let {
                        fuzzyStringEvaluation(
                            it,
                            filterPattern
                        )
                    }?.times(1F)
                    // The 0.65 weight equals the cut-off below, so keywords alone keep a route
                    // only with a perfect 1.0 score. For example, a keyword score of 0.9 gives
                    // 0.585 and is dropped.
                    val fKeywords =
                        fuzzyStringEvaluation(route.keywords.lowercase(Locale.ROOT), filterPattern) * .65F
                    // Sorting the three entries by value descending and rebuilding a LinkedHashMap
                    // puts the largest value first. Kotlin orders null below any number, so a null
                    // fState sorts last. Title and keyword scores are never null, so first() is
                    // never null.
                    val fMap = mapOf("title" to fTitle, "state" to fState, "keywords" to fKeywords).toList().sortedByDescending { (_, value) -> value }.toMap()
                    System.out.println("[SEARCH] "+route.title+" - "+fMap.values.first()+": $fTitle , "+fState+", "+fKeywords )
                    // The !! holds because of the ordering above.
                    val maxFValue = fMap.values.first()!!
                    relevanceMap[route] =
                        maxFValue
                }
                // sortedByDescending is stable, so routes with equal relevance keep the order they
                // had in values.
                val sortedMap = relevanceMap.toList().sortedByDescending { (_, value) -> value}.toMap()
                val finalFilteredList = ArrayList<DRO>()
                for (item in sortedMap) {
                    // Example: a route whose best score is 0.7 is kept, and one at 0.6 is dropped.
                    // A one-character query scores 0 against everything, because runFuzzyString
                    // needs at least two characters to match anything. Such a query therefore
                    // yields an empty list.
                    if(item.value>=.65F) {
                        finalFilteredList.add(item.key)

                        System.out.println("[SEARCH ARRAY] "+item.key.title+" - "+item.value)
                    }
                }
                filterResults.count = finalFilteredList.size
                filterResults.values = finalFilteredList

                return filterResults
            }

            /**
             * A null results.values becomes an empty list; otherwise the list built in
             * performFiltering is used as is. notifyDataSetChanged then rebinds every visible
             * card.
             */
            override fun publishResults(
                constraint: CharSequence,
                results: Filter.FilterResults
            ) {
                visibleValues = if(results.values == null) {
                    ArrayList()
                } else {
                    results.values as MutableList<DRO>
                }
                notifyDataSetChanged()
            }
        }
    }
    /**
     * Counts routes whose filteringData contains the query as a plain lowercase substring. It
     * scans all values, including routes without a title, and ignores the fuzzy scores. Its count
     * can therefore differ from the number of rows the filter shows.
     */
    fun getCountOfResults(constraint: CharSequence): Int {
        val finalFilteredList = ArrayList<DRO>()

        val filterPattern = constraint.toString().lowercase(Locale.ROOT)

        for (route in values) {
            val filteringData = route.filteringData().lowercase(Locale.ROOT)
            if (filteringData.contains(filterPattern)) {
                finalFilteredList.add(route)
            }

        }
        return finalFilteredList.size
    }
    /**
     * runFuzzyString walks only its first argument, so the two directions give different scores.
     * Taking the larger one makes a query that appears whole inside the text score 1.0. Example:
     * ("abxy", "ab") gives 0.5 one way and 1.0 the other, so the result is 1.0.
     */
    fun fuzzyStringEvaluation(s: String, r: String): Float{

        return maxOf(runFuzzyString(s, r), runFuzzyString(r, s))
    }

    // Walks s with a growing window and scores the parts found in r, weighted by fibonacci(window length)
    fun runFuzzyString(s: String, r: String): Float{
        // windowLength is the length of the current run, either matched (state 1) or unmatched
        // (state 2). sum collects the weights of matched runs and max the weights of all runs, so
        // the result is the matched share, between 0 and 1.
        var windowLength = 2
        var sum = 0f
        var max = 0
        // State 0 only classifies the first pair of characters. After that the walk alternates
        // between state 1 (inside a run found in r) and state 2 (inside a run not found in r).
        var state = 0
        var i = 0
        // An empty s scores 0. A one-character s never enters the loop, leaves sum and max at 0,
        // and is turned into 0 by the NaN check below.
        if(s == "")
            return 0f
        // The guard keeps i + 2 within s, so the first substring is always valid. The later states
        // check their own end before taking a longer substring.
        while(i+1 < s.length){
            if (state == 0){
                val set = s.substring(i, i + windowLength)
                // The comparison ignores case, although the callers in this adapter already pass
                // lowercased strings.
                if(r.contains(set, ignoreCase = true)){
                    state = 1
                }else{
                    state = 2
                }
                continue
            }
            if(state == 1){
                // At the end of s, the current matched run is counted as found and the walk stops.
                // Example: s = "abc", r = "abc": the pair "ab" matches, then 0 + 2 + 1 >= 3, so
                // sum and max both gain 2 and the result is 1.0.
                if(i + windowLength+1 >= s.length){
                    val fibMax = fibonacci(windowLength)
                    sum += fibMax
                    max += fibMax
                    break
                }
                val set = s.substring(i, i + windowLength + 1)
                // A matching longer window grows the run by one. A miss closes the run, credits
                // its weight to both sum and max, jumps i past it and starts an unmatched run of
                // length 2. Example: s = "abxy", r = "ab": "abx" misses, so sum = max = 2, i = 2
                // and the state becomes 2.
                if(r.contains(set, ignoreCase = true)){
                    windowLength++
                }else{
                    val fibMax = fibonacci(windowLength)
                    sum += fibMax
                    max += fibMax
                    i += windowLength
                    windowLength = 2
                    state = 2
                }
                continue
            }
            if(state == 2){
                // At the end of s, the current unmatched run adds only to max. Continuing the
                // example above, 2 + 2 + 1 >= 4, so max becomes 4 and the score is 2 / 4 = 0.5.
                if(i + windowLength + 1 >= s.length){
                    val fibMax = fibonacci(windowLength)
                    max += fibMax
                    break
                }
                // Tests the pair made of the run's last character and the next one. A hit closes
                // the unmatched run, charging it to max only, and starts a matched run at the
                // run's end; a miss extends the unmatched run. Example: s = "abcde", r = "zzz":
                // "bc" and "cd" miss, then the end check adds 4 to max and the score is 0.
                val set = s.substring((i + windowLength - 1), i + windowLength + 1)
                if(r.contains(set, ignoreCase = true)){
                    max += fibonacci(windowLength)
                    i+= windowLength
                    windowLength = 2
                    state = 1
                }else{
                    windowLength++
                }
                continue
            }
        }
        // max stays 0 only when the loop never ran, which makes 0 / 0 NaN; that case is reported
        // as 0.
        val returnval = sum/max
        if(returnval.isNaN())
            return 0f
        return returnval
    }
    /**
     * Each step updates only a (for even numb) or only b (for odd numb), while the other stays 1.
     * So c grows by one per step, and the result equals numb for every numb of 1 or more; 4 goes
     * 2, 3, 4. Zero returns 0 and negative input returns 1, so a run's weight equals its length.
     */
    fun fibonacci(numb: Int): Int{
        if(numb == 0) return 0
        var a = 1
        var b = 1
        var c = 1
        var i = numb
        while(i > 1){
            c = a+b
            if(numb%2 == 0) a = c
            else b = c
            i--
        }
        return c
    }

    override fun getItemCount(): Int {
        return visibleValues.size
    }

    /**
     * The row is inflated without attaching it to parent; RecyclerView attaches it itself when it
     * lays out the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteAdapterHolder {
        val binding = ListItemRouteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RouteAdapterHolder(binding)
    }

    /**
     * Resets shared parts of the recycled card, then picks one of three layouts by route.id. -3 is
     * the hotel header, -1 and -2 are section rows titled with route.title, and every other id is
     * a tour card. Tour cards get colors, favorite state, a tap handler, texts, type icons, an
     * image, availability, an action tag and click handlers. The other two kinds hide the tour
     * parts and are marked not recyclable.
     */
    override fun onBindViewHolder(holder: RouteAdapterHolder, position: Int) {
        holder.binding.blip.visibility = View.GONE
        // Because every bind replaces the receiver, at most one receiver from this adapter is
        // registered with LocalBroadcastManager at any time.
        if (::mMessageReceiver.isInitialized) LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(mMessageReceiver)
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
            }
        }
        LocalBroadcastManager.getInstance(baseActivity)
            .registerReceiver(mMessageReceiver, IntentFilter("step3"))

        val route = visibleValues[position]
        val downloadManager = DownloadManager.getInstance(baseActivity)
        // Spoken label for accessibility services, built as title, subtitle, distance and the
        // words "miles away."
        holder.binding.root.contentDescription = route.title +": "+ route.subtitle+" "+route.distance.toString()+" miles away."
        holder.binding.favorite.contentDescription = "Favorite "+route.title


        //PRESENTED BY
        val hotelRoutes: String? = sharedPrefs().getString("hotelRoutes", "")
        // hotelRoutes is a comma-separated list of route keys. An empty value skips all of the
        // styling below.
        val hotelRouteList = hotelRoutes?.run { split(",") }
        // Scans the keys in list order: each non-matching key resets the card to transparent, and
        // the first matching key applies the hotel colors and stops the scan. A listed route
        // therefore always ends up colored.
        if(hotelRoutes != null && hotelRoutes.isNotEmpty()) {
            if (hotelRouteList != null) {
                for (routeKey in hotelRouteList) {
                    if (routeKey == route.key) {
                        val hexBackgroundColor =
                            sharedPrefs().getString("hotelBackgroundColor", "")
                        val hexTextColor =
                            sharedPrefs().getString("hotelTextColor", "")

                        // Color.parseColor needs hotelBackgroundColor and hotelTextColor to hold
                        // valid color strings such as "#RRGGBB". It throws
                        // IllegalArgumentException otherwise, including for the "" default.
                        holder.binding.routeCard.setBackgroundColor(Color.parseColor(hexBackgroundColor))
                        holder.binding.presentedBy.setBackgroundColor(Color.parseColor(hexBackgroundColor))
                        holder.binding.presentedBy.setTextColor(Color.parseColor(hexTextColor))
                        val hotelName = sharedPrefs().getString("hotelName", "")
                        val mappedName = "$hotelName Presents"
                        holder.binding.presentedBy.text = mappedName
                        holder.binding.presentedBy.visibility = View.GONE

                        break
                    } else if (routeKey != route.key) {
                        //also set the background to normal
                        holder.binding.presentedBy.visibility = View.GONE
                        // "#00000000" is fully transparent in the #AARRGGBB form.
                        holder.binding.routeCard.setBackgroundColor(Color.parseColor("#00000000"))
                    }
                }
            }
        }
        // setup returns whether the language view could be filled for this route; only true makes
        // the view visible here.
        var setupsuccess = holder.binding.languageView.setup(route)
        if(setupsuccess){
            println("[LANG] success")
            holder.binding.languageView.visibility = View.VISIBLE
        }else{
            setupsuccess = holder.binding.languageView.setup(route)
        }
        // The popover flag shows only when the route has at least one popover whose end has not
        // passed (see checkIfExpired). Otherwise both popover views are hidden.
        if(route.popovers != null) {
            if (route.popovers!!.isNotEmpty()) {
                if (!checkIfExpired(route.popovers!![0].end)){
                    // Both views get a top margin of 32 dp for non-premium routes and 64 dp for
                    // premium ones, converted with the system display density. For example, a
                    // density of 2.0 gives 64 px or 128 px.
                    if (!route.premium) {
                        val popovertextmargin = holder.binding.popoverText.layoutParams as ViewGroup.MarginLayoutParams
                        val popovermargin = holder.binding.popover.layoutParams as ViewGroup.MarginLayoutParams
                        val scale = Resources.getSystem().displayMetrics.density
                        popovertextmargin.setMargins(popovertextmargin.leftMargin, (32 * scale).toInt(), popovertextmargin.rightMargin, popovertextmargin.bottomMargin)
                        popovermargin.setMargins(popovermargin.leftMargin, (32 * scale).toInt(), popovermargin.rightMargin, popovermargin.bottomMargin)

                    } else {

                        val popovertextmargin = holder.binding.popoverText.layoutParams as ViewGroup.MarginLayoutParams
                        val popovermargin = holder.binding.popover.layoutParams as ViewGroup.MarginLayoutParams
                        val scale = Resources.getSystem().displayMetrics.density
                        popovertextmargin.setMargins(popovertextmargin.leftMargin, (64 * scale).toInt(), popovertextmargin.rightMargin, popovertextmargin.bottomMargin)
                        popovermargin.setMargins(popovermargin.leftMargin, (64 * scale).toInt(), popovermargin.rightMargin, popovermargin.bottomMargin)


                    }
                    holder.binding.popover.setImageResource(R.drawable.ic_flag_teal)
                    holder.binding.popover.visibility = View.VISIBLE
                    // Only the first popover is shown; any later entries are not used here.
                    holder.binding.popoverText.setText(route.popovers!![0].content)
                    holder.binding.popoverText.visibility = View.VISIBLE
                }
                else{
                    holder.binding.popover.visibility = View.GONE
                    holder.binding.popoverText.visibility = View.GONE
                }
            }
            else{
                holder.binding.popover.visibility = View.GONE
                holder.binding.popoverText.visibility = View.GONE
            }
        }
        else {
            holder.binding.popover.visibility = View.GONE
            holder.binding.popoverText.visibility = View.GONE

        }
        // The divider is hidden on every row first and shown again only for section rows, in the
        // else branch at the end.
        holder.binding.tourDivider.visibility = View.GONE
        // Ids -1 and -2 go to the section-row layout at the end; -3 is handled as the hotel header
        // just below.
        if (route.id != -1 && route.id != -2) {
            if(route.id == -3){
                //hotel listing item
                holder.binding.presentedByDivider.visibility = View.VISIBLE
                val hotelName = sharedPrefs().getString("hotelName", "")
                holder.binding.hotelName.text = hotelName
                holder.binding.routeHeader.visibility = View.GONE
                holder.binding.routeBody.visibility = View.GONE
                holder.binding.comingSoon.visibility = View.GONE
                holder.binding.premiumBg.visibility = View.GONE
                holder.binding.premiumLabel.visibility = View.GONE
                holder.binding.favorite.visibility = View.GONE
                val hotelType = sharedPrefs().getString("hotelType", "")
                // For hotelType "retail" the first line gets the retail wording. A non-empty
                // presentedBy preference then overrides it.
                if(hotelType=="retail")
                    holder.binding.hotelsLine1.setText("These tours are provided for the customers of")
                val displayName = sharedPrefs().getString("presentedBy","")
                if(displayName != "")
                    holder.binding.hotelsLine1.setText(displayName)
                val hexBackgroundColor =
                    sharedPrefs().getString("hotelBackgroundColor", "")
                val hexTextColor =
                    sharedPrefs().getString("hotelTextColor", "")
                holder.binding.routeCard.setBackgroundColor(Color.parseColor(hexBackgroundColor))
                holder.binding.hotelName.setTextColor(Color.parseColor(hexTextColor))
                holder.binding.hotelsLine1.setTextColor(Color.parseColor(hexTextColor))

                // The logo loads only when a URL is stored; Picasso shows route_placeholder until
                // it arrives.
                val imageUrl = sharedPrefs().getString("hotelLogoUrl", "")
                if(imageUrl != null && imageUrl.isNotEmpty()){
                    Picasso.get().load(imageUrl).placeholder(R.drawable.route_placeholder).into(holder.binding.hotelLogo)
                }

                // Marking the holder non-recyclable keeps RecyclerView from reusing this header
                // for a tour card. The tour-card bind never makes routeHeader or routeBody visible
                // again, so a reused header would lose them.
                holder.setIsRecyclable(false)
                return
            }
            // Day and night mode differ only in the text color resource and the rounded_bottom
            // background variant.
            if (!baseActivity.currentNightMode) {
                val textColor = ContextCompat.getColor(baseActivity, R.color.textColor)
                holder.binding.routeTitle.setTextColor(textColor)
                holder.binding.routeSubtitle.setTextColor(textColor)
                holder.binding.routeState.setTextColor(textColor)
                holder.binding.routeDistance.setTextColor(textColor)
                holder.binding.routeHeader.setBackgroundResource(R.drawable.rounded_bottom)
                holder.binding.progressTitle.setTextColor(textColor)
                holder.binding.progressDownloading.setTextColor(textColor)
                holder.binding.progressStatus.setTextColor(textColor)
                holder.binding.progressLayout.setBackgroundResource(R.drawable.rounded_bottom)
            } else {
                val textColor = ContextCompat.getColor(baseActivity, R.color.textColorDark)
                holder.binding.routeTitle.setTextColor(textColor)
                holder.binding.routeSubtitle.setTextColor(textColor)
                holder.binding.routeState.setTextColor(textColor)
                holder.binding.routeDistance.setTextColor(textColor)
                holder.binding.routeHeader.setBackgroundResource(R.drawable.rounded_bottom_dark)
                holder.binding.progressTitle.setTextColor(textColor)
                holder.binding.progressDownloading.setTextColor(textColor)
                holder.binding.progressStatus.setTextColor(textColor)
                holder.binding.progressLayout.setBackgroundResource(R.drawable.rounded_bottom_dark)
            }

            // A new job is created on every tour-card bind; the launch in the card tap handler
            // uses whichever job is current when the tap happens.
            masterJob = Job()
            // A route waiting in the download queue shows the loading overlay with the text
            // "Queued".
            if(downloadManager.checkIfQueued(route.key)) {
                holder.binding.overlayProgressTitle2.setText("Queued")
                holder.binding.loadingDownload.visibility = View.VISIBLE
            }

            for(route1 in Data.getInstance().getFavoritedRoutes(baseActivity)) {
                if(route.key == route1.key)
                    holder.binding.favorite.setImageResource(R.drawable.ic_favorite_shadow_fill)
                else
                    holder.binding.favorite.setImageResource(R.drawable.ic_favorite_shadow)
            }
            // The final favorite icon comes from isFavorited, checked against the same
            // favorited-routes list, whatever the loop above left.
            val favorited = Data.getInstance().isFavorited(route.key, Data.getInstance().getFavoritedRoutes(baseActivity))
            if(favorited) holder.binding.favorite.setImageResource(
                R.drawable.ic_favorite_shadow_fill
            ) else holder.binding.favorite.setImageResource(R.drawable.ic_favorite_shadow)
            // Because && binds tighter than ||, the preview opens in two cases: a link-enabled,
            // non-private route with an id other than 0 on a good connection, or any route whose
            // full data is already in Data.routes, whatever the network. The listener first
            // removes itself, so repeated taps cannot open the preview twice; only a rebind
            // restores it.
            holder.binding.root.setOnClickListener {
                println("NETWORK QUALITY: " + dataManager.network.quality)
                downloadManager.checkDownloadStatus(route.key)
                if(route.linkEnabled() && !route.private && route.id != 0 && dataManager.network.quality == NetworkQuality.GOOD_QUALITY || Data.getInstance().routes[route.key] != null) {
                    holder.binding.root.setOnClickListener(null)
                    launch {
                        loadPreview(route)
                    }
                } else if (route.id != 0 && route.linkEnabled()) {
                    // A link-enabled route with an id other than 0 that missed the first branch
                    // gets a warning on a slow connection, and the preview opens from the dialog's
                    // OK callback. Otherwise it gets the no-connection message. Routes with id 0,
                    // or without a link, do nothing on tap unless they are cached.
                    if (dataManager.network.quality == NetworkQuality.LOW_QUALITY) {
                        baseActivity.showError(
                            "Slow Internet Connection",
                            "You may have trouble viewing this tour with your current network connection.",
                            null,
                            baseActivity.getString(android.R.string.ok),
                            {
                                loadPreview(route)
                            }
                        )
                    } else {
                        baseActivity.showError(
                            "No Internet Connection",
                            "Please connect to the internet to view this tour."
                        )
                    }
                }
            }
            holder.binding.routeTitle.text = route.title
            holder.binding.routeSubtitle.text = route.subtitle
            holder.binding.routeState.text = getUsState(route.state)
            holder.binding.progressLayout.visibility = View.GONE
            // A positive distance is shown with its unit, e.g. "3.2 mi"; zero or a negative value
            // shows "-- mi".
            holder.binding.routeDistance.text = if (route.distance > 0) {
                "${route.distance} mi"
            } else {
                "-- mi"
            }
            println(route.type.toString())
            if(!baseActivity.currentNightMode) {
                // Maps route.type to one or two mode icons; only "drive/walk" and "walk/cycle"
                // show the second icon. An unknown type clears the main icon and leaves routeType2
                // as it was. Night mode uses the _w drawables, except for bus, which uses the same
                // drawable in both modes.
                when (route.type) {
                    "walk" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_walk)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "drive" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_drive)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "cycle" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_bike)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "paddle" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_paddle)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "bus" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_bus)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "train" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_train)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "drive/walk" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_drive)
                        holder.binding.routeType2.setImageResource(R.drawable.ic_type_walk)
                        holder.binding.routeType2.visibility = View.VISIBLE
                    }
                    "walk/cycle" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_walk)
                        holder.binding.routeType2.setImageResource(R.drawable.ic_type_bike)
                        holder.binding.routeType2.visibility = View.VISIBLE
                    }
                    else -> {
                        holder.binding.routeType.setImageBitmap(null)
                    }
                }
            }else{
                when(route.type) {
                    "walk" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_walk_w)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "drive" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_drive_w)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "cycle" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_bike_w)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "paddle" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_paddle_w)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "bus" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_bus)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "train" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_train_w)
                        holder.binding.routeType2.visibility = View.GONE
                    }
                    "drive/walk" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_drive_w)
                        holder.binding.routeType2.setImageResource(R.drawable.ic_type_walk_w)
                        holder.binding.routeType2.visibility = View.VISIBLE
                    }
                    "walk/cycle" -> {
                        holder.binding.routeType.setImageResource(R.drawable.ic_type_walk_w)
                        holder.binding.routeType2.setImageResource(R.drawable.ic_type_bike_w)
                        holder.binding.routeType2.visibility = View.VISIBLE
                    }
                    else -> {
                        holder.binding.routeType.setImageBitmap(null)
                    }
                }
            }
            print("Loading image ")
            println(route.discoveryImage)
            // Picasso shows route_placeholder until discoveryImage has loaded into the card.
            Picasso.get().load(route.discoveryImage).placeholder(R.drawable.route_placeholder)
                .into(holder.binding.routeImage)
            // The image is clipped to the top outline. The coming-soon overlay reuses the same
            // provider and clipping, so it is clipped to the same shape.
            holder.binding.routeImage.outlineProvider = RouteAdapterTopOutline()
            holder.binding.routeImage.clipToOutline = true
            holder.binding.routeHeader.outlineProvider = RouteAdapterBottomOutline()
            holder.binding.comingSoon.outlineProvider =
                holder.binding.routeImage.outlineProvider
            holder.binding.comingSoon.clipToOutline =
                true
            // Compares the text just set from route.subtitle, so an empty subtitle hides the line.
            if(holder.binding.routeSubtitle.text == ""){
                holder.binding.routeSubtitle.visibility = View.GONE
            } else {
                holder.binding.routeSubtitle.visibility = View.VISIBLE
            }
            //checking if view passcode
            val codedRoutes = baseActivity.sharedPrefs().getString("entered_passcodes", "")
            // entered_passcodes holds comma-separated route keys. enteredPasscode is true only
            // when this route's key is one of them; an empty preference means no route has a
            // passcode entered.
            var routes: MutableList<String> = mutableListOf()
            if (codedRoutes != "") {
                routes = codedRoutes!!.split(",").toMutableList()
            }
            var enteredPasscode = false
            if (codedRoutes != "") {
                enteredPasscode = routes.contains(route.key)
            } else if (codedRoutes == "") {
                enteredPasscode = false
            }


            // A route with no link and no entered passcode shows the coming-soon overlay, with the
            // action button hidden and disabled. An entered passcode makes the button available
            // even without a link.
            if (!route.linkEnabled() && !enteredPasscode) {
                holder.binding.actionButton.visibility = View.GONE
                holder.binding.actionButton.isEnabled = false
                holder.binding.progressCircle.visibility = View.GONE
                holder.binding.progressLine.visibility = View.GONE
                holder.binding.comingSoon.visibility = View.VISIBLE
            } else {
                holder.binding.actionButton.visibility = View.VISIBLE
                holder.binding.actionButton.isEnabled = true
                holder.binding.comingSoon.visibility = View.GONE

            }
            // Later branches can overwrite this tag. A premium route always gets an
            // ownership-based tag, and a downloaded non-premium route switches to ACTION_PLAY.
            if (route.private) {
                holder.binding.actionButton.setImageResource(R.drawable.ic_private)
                holder.binding.actionButton.tag = "ACTION_CODE"
            }

            // Premium routes choose the button by ownership: owned routes play or download, while
            // expired or never-owned routes show the buy button. initialize runs before
            // getOwnership and getDuration read from dataManager.
            if (route.premium) {
                dataManager.initialize(baseActivity)
                when (Premium.getOwnership(dataManager,route.id)) {
                    Ownership.OWNED -> {
                        holder.binding.premiumLabel.text = Premium.getDuration(dataManager,route.id)
                        holder.binding.premiumLabel.visibility = View.VISIBLE
                        holder.binding.premiumBg.setImageResource(R.drawable.ic_flag_lime)
                        holder.binding.premiumBg.visibility =
                            View.VISIBLE
                        val downloadStatus =
                            downloadManager.checkDownloadStatus(route.key)
                        // Membership in downloadedRoutes alone decides downloaded here, because
                        // the second check sets it whatever the download status says.
                        var downloaded = false
                        if (downloadStatus != null) {
                            if (downloadStatus.isFullyDownloaded && Preferences(
                                    baseActivity
                                ).downloadedRoutes.contains(route.key)
                            ) {
                                downloaded = true
                            }
                        }
                        if (Preferences(baseActivity).downloadedRoutes.contains(route.key))
                            downloaded = true

                        if (downloaded) {
                            holder.binding.actionButton.setImageResource(R.drawable.action_button_play)
                            holder.binding.actionButton.tag = "ACTION_PLAY"
                            holder.binding.actionButton.contentDescription = "Play " + route.title
                        } else {
                            holder.binding.actionButton.setImageResource(R.drawable.action_button_download)
                            holder.binding.actionButton.tag = "ACTION_DOWNLOAD"
                            holder.binding.actionButton.contentDescription =
                                "Download " + route.title
                        }
                    }
                    Ownership.EXPIRED -> {

                        holder.binding.premiumLabel.visibility = View.INVISIBLE
                        holder.binding.premiumBg.setImageResource(R.drawable.ic_flag_lime)
                        holder.binding.premiumBg.visibility =
                            View.VISIBLE
                        holder.binding.actionButton.setImageResource(R.drawable.ic_buylarge)
                        holder.binding.actionButton.tag = "ACTION_BUY"
                        holder.binding.actionButton.contentDescription = "Purchase " + route.title
                    }
                    Ownership.NONE -> {

                        holder.binding.premiumLabel.visibility = View.VISIBLE
                        holder.binding.premiumLabel.text = "PREMIUM"
                        holder.binding.premiumBg.setImageResource(R.drawable.ic_flag_lime)
                        holder.binding.premiumBg.visibility =
                            View.VISIBLE
                        holder.binding.actionButton.setImageResource(R.drawable.ic_buylarge)
                        holder.binding.actionButton.tag = "ACTION_BUY"
                        holder.binding.actionButton.contentDescription = "Purchase " + route.title
                    }
                }

            } else {
                // Non-premium routes hide the premium flag, unless the private branch below shows
                // it as PRIVATE.
                holder.binding.premiumLabel.visibility = View.INVISIBLE
                holder.binding.premiumBg.visibility = View.INVISIBLE

                // downloaded becomes true in two cases. The manager reports the route fully
                // downloaded, it is in downloadedRoutes and its "<key>-DL" timestamp is not older
                // than route.mod. Or the manager has no status for it but it is in
                // downloadedRoutes.
                var downloaded = false
                val downloadStatus = downloadManager.checkDownloadStatus(route.key)
                val download = baseActivity.sharedPrefs().getString(route.key + "-DL", "")
                if (downloadStatus != null) {
                    if (downloadStatus.isFullyDownloaded && Preferences(
                            baseActivity
                        ).downloadedRoutes.contains(route.key)
                    )
                        if (!checkIfUpdated(route.mod, download!!)) {
                            downloaded = true
                        }
                } else if (Preferences(baseActivity).downloadedRoutes.contains(route.key)) {
                    downloaded = true
                }

                // Id 0 is never treated as downloaded, so its button gets a download tag unless
                // the route is private. The click handler turns that tag into the simulated
                // download.
                if (route.id == 0) {
                    downloaded = false
                }
                var canUpdate = false
                // The stored "<key>-DL" value is written when a download is started; if it is
                // older than route.mod, the button offers an update. Example: mod "2000" and a
                // stored "1000" set canUpdate to true. An empty stored value never does.
                if (checkIfUpdated(route.mod, download!!)) {
                    holder.binding.actionButton.setImageResource(R.drawable.ic_updatelarge)
                    canUpdate = true
                    downloaded = false
                }
                // Priority is play, then passcode for private routes, then update, then download.
                // Because canUpdate forces downloaded to false above, an update wins over play,
                // while a private route still shows the passcode action.
                if (downloaded) {
                    holder.binding.actionButton.setImageResource(R.drawable.action_button_play)
                    holder.binding.actionButton.tag = "ACTION_PLAY"
                    holder.binding.actionButton.contentDescription = "Play " + route.title
                } else if (route.private) {
                    holder.binding.actionButton.setImageResource(R.drawable.ic_private)
                    holder.binding.premiumBg.visibility =
                        View.VISIBLE
                    holder.binding.premiumLabel.visibility = View.VISIBLE
                    holder.binding.premiumBg.setImageResource(R.drawable.ic_flag_cyan)
                    holder.binding.premiumLabel.text = "PRIVATE"
                    holder.binding.actionButton.tag = "ACTION_CODE"
                    holder.binding.actionButton.contentDescription = "Unlock " + route.title
                } else if (canUpdate) {
                    holder.binding.actionButton.setImageResource(R.drawable.ic_updatelarge)
                    holder.binding.actionButton.tag = "ACTION_DOWNLOAD"
                    holder.binding.actionButton.contentDescription = "Update " + route.title
                } else {
                    holder.binding.actionButton.setImageResource(R.drawable.action_button_download)
                    holder.binding.actionButton.tag = "ACTION_DOWNLOAD"
                    holder.binding.actionButton.contentDescription = "Download " + route.title
                }
            }


            // A listener tied to this route and holder is created on every bind. It is handed to
            // the download manager only when a download actually starts.
            val downloadListener = RouteAdapterDownloadListener(route, holder, this)

            // The loading overlay is shown before any other check is made.
            holder.binding.actionButton.setOnClickListener { view ->
                holder.binding.loadingDownload.visibility = View.VISIBLE
                var tourAlert: TourAlert? = null
                // A tour alert applies only when it targets this route's id and the current time
                // lies strictly between its start and end (showBasedOnDate). Otherwise tourAlert
                // ends up null.
                if(route.tourAlerts.isNotEmpty()) {
                    val localAlerts = route.tourAlerts
                    tourAlert = localAlerts.filter { ta -> ta.route == route.id }.firstOrNull()
                    if(tourAlert != null)
                        if(!showBasedOnDate(tourAlert.startDate, tourAlert.endDate))
                            tourAlert = null
                }
                // With an active alert, the tag dispatch runs only from the dialog's OK callback;
                // without one it runs at once in the else branch below. The two dispatch blocks
                // are copies of each other, so a change to one has to be made in both.
                if(tourAlert != null) {
                    if (showBasedOnDate(tourAlert.startDate, tourAlert.endDate)){
                        baseActivity.showError("Tour Alert", tourAlert.content, null, baseActivity.getString(android.R.string.ok), {
                            // isEnabled is false for coming-soon routes and after a download start
                            // has disabled the button, so those taps do nothing.
                            if (view.isEnabled) {
                                println("IT IS: " + view.tag)
                                if (view.tag == "ACTION_DOWNLOAD") {
                                    // Id 0 only simulates a download. It broadcasts "review" with
                                    // tutorialStep2 and steps the progress bar to 25, 50, 75 and
                                    // 100 percent at 0, 1, 2 and 3 seconds.
                                    if (route.id == 0) {
                                        val mMessageReceiver = Intent("review")
                                        mMessageReceiver.putExtra("tutorialStep2", true)
                                        LocalBroadcastManager.getInstance(baseActivity)
                                            .sendBroadcast(mMessageReceiver)
                                        holder.binding.progressTitle.text = route.title
                                        holder.binding.progressDownloading.text =
                                            "Simulating Download..."
                                        holder.binding.progressStatus.text =
                                            "0%"
                                        holder.binding.progressLayout.visibility =
                                            View.VISIBLE
                                        Handler()
                                            .postDelayed({
                                                holder.binding.progressBar.progress =
                                                    25
                                                holder.binding.progressStatus.text =
                                                    "25%"
                                            }, 0)
                                        Handler()
                                            .postDelayed({
                                                holder.binding.progressBar.progress =
                                                    50
                                                holder.binding.progressStatus.text =
                                                    "50%"
                                            }, 1000)
                                        Handler()
                                            .postDelayed({
                                                holder.binding.progressBar.progress =
                                                    75
                                                holder.binding.progressStatus.text =
                                                    "75%"
                                            }, 2000)
                                        Handler()
                                            .postDelayed({
                                                holder.binding.progressBar.progress =
                                                    100
                                                holder.binding.progressStatus.text =
                                                    "100%"
                                            }, 3000)
                                    } else {
                                        holder.binding.overlayProgressTitle2.setText("Preparing Download...")
                                        // DownloadManager's active flag allows one download at a
                                        // time. It is set here and cleared again on a failed
                                        // start; a tap while it is set only reports a download in
                                        // progress.
                                        if (!downloadManager.checkIfDownloadActive()) {
                                            downloadManager.setActiveDownload(true)
                                            holder.binding.actionButton.isEnabled = false
                                            if (holder.binding.loadingDownload.visibility != View.GONE) {
                                                // Mirrors the cache handling commented in the direct
                                                // branch below; keep the two copies in step.
                                                val storedRouteJson = FileManager.getInstance(
                                                    baseActivity
                                                )
                                                    .load(
                                                        FileManager.Companion.StorageType.INTERNAL,
                                                        "routes-full",
                                                        route.key
                                                    )
                                                if (storedRouteJson != "") {
                                                    val mRoute = Gson().fromJson(
                                                        storedRouteJson,
                                                        Route::class.java
                                                    )
                                                    FileManager.getInstance(
                                                        baseActivity
                                                    ).delete("routes-full", route.key)
                                                    Data.getInstance().routes.remove(route.key)
                                                    val mgr = DownloadManager.getInstance(baseActivity)
                                                    mgr.deleteRoute(mRoute, Data.getInstance().routes.values)
                                                }
                                                var fullRoute: Route? = null
                                                if (storedRouteJson != "") {
                                                    val storedRoute = Gson().fromJson(
                                                        storedRouteJson,
                                                        Route::class.java
                                                    )
                                                    if (storedRoute.routeKey == route.key) {
                                                        fullRoute = storedRoute
                                                    }
                                                } else {
                                                    // With no stored copy, the route is fetched through
                                                    // getRoute, and runBlocking makes this callback wait
                                                    // until the fetch returns.
                                                    runBlocking {
                                                        fullRoute = getRoute(route.key)
                                                    }
                                                }
                                                if (fullRoute != null) {
                                                    GlobalScope.launch(
                                                        Dispatchers.IO
                                                    ) {
                                                    }
                                                    //sign this route as downloading
                                                    val currentTime = System.currentTimeMillis()
                                                    // commit writes synchronously, so the "-DL"
                                                    // timestamp that checkIfUpdated compares with
                                                    // route.mod is stored before startDownloadingRoute
                                                    // runs.
                                                    baseActivity.editor.putString(
                                                        "${fullRoute?.routeKey}-DL",
                                                        currentTime.toString()
                                                    )
                                                        .commit()
                                                    holder.binding.updateRequired.visibility =
                                                        View.GONE
                                                    fullRoute?.let { it1 ->
                                                        startDownloadingRoute(
                                                            it1,
                                                            downloadListener
                                                        )
                                                    }
                                                }
                                                else {
                                                    // A failed fetch shows an error, re-enables the
                                                    // button, hides the overlay and clears the active
                                                    // flag so another download can start.
                                                    baseActivity.showError("Error Starting Download", "Please try again later.")
                                                    baseActivity.runOnUiThread {
                                                        holder.binding.loadingDownload.visibility = View.GONE
                                                        holder.binding.actionButton.isEnabled = true
                                                    }
                                                    downloadManager.setActiveDownload(false)
                                                }
                                            }
                                        } else {
                                            baseActivity.showError("Download In Progress", "There is already a download in progress.")
                                            baseActivity.runOnUiThread {
                                                holder.binding.loadingDownload.visibility = View.GONE
                                            }
                                        }
                                    }
                                } else if (view.tag == "ACTION_PLAY") {
                                        // The overlay is hidden before startPlayingRoute, which
                                        // itself waits while it loads the full route.
                                        holder.binding.overlayProgressTitle2.setText("Loading..")
                                        baseActivity.runOnUiThread {
                                            holder.binding.loadingDownload.visibility = View.GONE
                                        }
                                    startPlayingRoute(route.key)
                                } else if (view.tag == "ACTION_BUY") {
                                    holder.binding.overlayProgressTitle2.setText("Loading..")
                                    // A purchase goes ahead at once on a good connection, after
                                    // the warning's OK on a slow one, and is refused with no
                                    // connection.
                                    if(dataManager.network.quality == NetworkQuality.GOOD_QUALITY) {
                                        buyRoute(route.key, downloadManager)
                                    } else if(dataManager.network.quality == NetworkQuality.LOW_QUALITY) {
                                        baseActivity.showError("Slow Internet Connection", "You may have trouble buying this tour with your current network connection.", null, baseActivity.getString(android.R.string.ok), {
                                            buyRoute(route.key, downloadManager)
                                        })
                                        holder.binding.loadingDownload.visibility = View.GONE
                                    } else {
                                        baseActivity.showError("No Internet Connection", "Please connect to the internet to buy this tour.")
                                        baseActivity.runOnUiThread {
                                            holder.binding.loadingDownload.visibility = View.GONE
                                        }
                                    }
                                } else if (view.tag == "ACTION_CODE") {
                                    holder.binding.overlayProgressTitle2.setText("Loading..")
                                    baseActivity.runOnUiThread {
                                        holder.binding.loadingDownload.visibility = View.GONE
                                    }
                                    codeRoute(route.key)
                                } else if (view.tag == "PLAY_FAKE") {
                                    // PLAY_FAKE only sends the "review" broadcast with
                                    // playTutorial set.
                                    val mMessageReceiver = Intent("review")
                                    mMessageReceiver.putExtra("playTutorial", true)
                                    LocalBroadcastManager.getInstance(baseActivity)
                                        .sendBroadcast(mMessageReceiver)
                                }
                            }
                        })
                    }
                }
                else{
                    // Copy of the dispatch inside the alert dialog above; it runs when no alert
                    // applies.
                    if (view.isEnabled) {
                        println("IT IS: " + view.tag)
                        if (view.tag == "ACTION_DOWNLOAD") {
                            // The same simulated download as in the alert branch. Here Handler()
                            // uses the main looper, since click listeners run on the UI thread,
                            // and postDelayed with 0 still runs only after this click handler
                            // returns.
                            if (route.id == 0) {
                                val mMessageReceiver = Intent("review")
                                mMessageReceiver.putExtra("tutorialStep2", true)
                                LocalBroadcastManager.getInstance(baseActivity)
                                    .sendBroadcast(mMessageReceiver)
                                holder.binding.progressTitle.text = route.title
                                holder.binding.progressDownloading.text =
                                    "Simulating Download..."
                                holder.binding.progressStatus.text = "0%"
                                holder.binding.progressLayout.visibility = View.VISIBLE
                                Handler()
                                    .postDelayed({
                                        holder.binding.progressBar.progress = 25
                                        holder.binding.progressStatus.text = "25%"
                                    }, 0)
                                Handler()
                                    .postDelayed({
                                        holder.binding.progressBar.progress = 50
                                        holder.binding.progressStatus.text = "50%"
                                    }, 1000)
                                Handler()
                                    .postDelayed({
                                        holder.binding.progressBar.progress = 75
                                        holder.binding.progressStatus.text = "75%"
                                    }, 2000)
                                Handler()
                                    .postDelayed({
                                        holder.binding.progressBar.progress = 100
                                        holder.binding.progressStatus.text = "100%"
                                    }, 3000)
                            } else {
                                holder.binding.overlayProgressTitle2.setText("Preparing Download...")
                                if (!downloadManager.checkIfDownloadActive()) {
                                    downloadManager.setActiveDownload(true)
                                    holder.binding.actionButton.isEnabled = false
                                    if (holder.binding.loadingDownload.visibility != View.GONE) {
                                        // A cached full route for this key is wiped from disk,
                                        // from Data.routes and through deleteRoute. Its JSON stays
                                        // in storedRouteJson and is reused below if its routeKey matches.
                                        val storedRouteJson = FileManager.getInstance(baseActivity)
                                            .load(
                                                FileManager.Companion.StorageType.INTERNAL,
                                                "routes-full",
                                                route.key
                                            )
                                        if (storedRouteJson != "") {
                                            val mRoute = Gson().fromJson(
                                                storedRouteJson,
                                                Route::class.java
                                            )
                                            FileManager.getInstance(
                                                baseActivity
                                            ).delete("routes-full", route.key)
                                            Data.getInstance().routes.remove(route.key)
                                            val mgr = DownloadManager.getInstance(baseActivity)
                                            mgr.deleteRoute(mRoute, Data.getInstance().routes.values)
                                        }
                                        var fullRoute: Route? = null
                                        if (storedRouteJson != "") {
                                            val storedRoute = Gson().fromJson(
                                                storedRouteJson,
                                                Route::class.java
                                            )
                                            if (storedRoute.routeKey == route.key) {
                                                fullRoute = storedRoute
                                            }
                                        } else {
                                            // runBlocking holds the UI thread until getRoute,
                                            // including its loadRouteInBackground call, has
                                            // finished.
                                            runBlocking {
                                                fullRoute = getRoute(route.key)
                                            }
                                        }
                                        if (fullRoute != null) {
                                            GlobalScope.launch(
                                                Dispatchers.IO
                                            ) {
                                            }
                                            //sign this route as downloading
                                            val currentTime = System.currentTimeMillis()
                                            // Only a successful fetch writes the timestamp. A
                                            // failed start leaves the previous "-DL" value, and so
                                            // the update check, unchanged.
                                            baseActivity.editor.putString(
                                                "${fullRoute?.routeKey}-DL",
                                                currentTime.toString()
                                            )
                                                .commit()
                                            holder.binding.updateRequired.visibility = View.GONE
                                            fullRoute?.let { it1 ->
                                                startDownloadingRoute(
                                                    it1,
                                                    downloadListener
                                                )
                                            }
                                        }
                                        else {
                                            baseActivity.showError("Error Starting Download", "Please try again later.")
                                            baseActivity.runOnUiThread {
                                                holder.binding.loadingDownload.visibility = View.GONE
                                                holder.binding.actionButton.isEnabled = true
                                            }
                                            downloadManager.setActiveDownload(false)
                                        }
                                    }
                                } else {
                                    baseActivity.showError("Download In Progress", "There is already a download in progress.")
                                    baseActivity.runOnUiThread {
                                        holder.binding.loadingDownload.visibility = View.GONE
                                    }
                                }
                            }
                        } else if (view.tag == "ACTION_PLAY") {
                            holder.binding.overlayProgressTitle2.setText("Loading..")
                            baseActivity.runOnUiThread {
                                holder.binding.loadingDownload.visibility = View.GONE
                            }
                            startPlayingRoute(route.key)
                        } else if (view.tag == "ACTION_BUY") {
                            holder.binding.overlayProgressTitle2.setText("Loading..")
                            if(dataManager.network.quality == NetworkQuality.GOOD_QUALITY) {
                                buyRoute(route.key, downloadManager)
                            } else if(dataManager.network.quality == NetworkQuality.LOW_QUALITY) {
                                baseActivity.showError("Slow Internet Connection", "You may have trouble buying this tour with your current network connection.", null, baseActivity.getString(android.R.string.ok), {
                                    buyRoute(route.key, downloadManager)
                                })
                                holder.binding.loadingDownload.visibility = View.GONE
                            } else {
                                baseActivity.showError("No Internet Connection", "Please connect to the internet to buy this tour.")
                                baseActivity.runOnUiThread {
                                    holder.binding.loadingDownload.visibility = View.GONE
                                }
                            }
                        } else if (view.tag == "ACTION_CODE") {
                            holder.binding.overlayProgressTitle2.setText("Loading..")
                            baseActivity.runOnUiThread {
                                holder.binding.loadingDownload.visibility = View.GONE
                            }
                            codeRoute(route.key)
                        } else if (view.tag == "PLAY_FAKE") {
                            val mMessageReceiver = Intent("review")
                            mMessageReceiver.putExtra("playTutorial", true)
                            LocalBroadcastManager.getInstance(baseActivity)
                                .sendBroadcast(mMessageReceiver)
                        }

                    }

                }

            }
            // Toggles the route key in the comma-separated "favorites" preference
            holder.binding.favorite.setOnClickListener { view ->
                GlobalScope.launch(
                    Dispatchers.IO
                ) {
                    // Reporting runs on the IO dispatcher in GlobalScope, detached from masterJob.
                    // The preference update below happens at once on the UI thread.
                    reportFavoriteTour(route)
                }
                val favorites = baseActivity.sharedPrefs().getString(
                    "favorites",
                    ""
                )
                // Examples: "" becomes "k"; "a,b" with key "c" becomes "a,b,c"; "a,b" with key "b"
                // becomes "a". Removing the only key stores "", so the next tap takes this empty
                // branch again.
                if (favorites == "") {
                    baseActivity.sharedPrefs().edit().putString(
                        "favorites",
                        route.key
                    ).apply()
                    holder.binding.favorite.setImageResource(R.drawable.ic_favorite_shadow_fill)
                    holder.binding.favorite.contentDescription = "Unfavorite " + route.title
                } else {
                    val favoritesArray = favorites!!.split(",").toMutableList()
                    var matchedFavorite = ""
                    // If the key occurs more than once, remove below drops only the first
                    // occurrence, so the route stays listed.
                    for (favorite in favoritesArray) {
                        if (route.key == favorite) {
                            holder.binding.favorite.setImageResource(R.drawable.ic_favorite_shadow)
                            matchedFavorite = favorite
                        }
                    }
                    if (matchedFavorite == "") {
                        val favString = "$favorites,${route.key}"
                        baseActivity.sharedPrefs().edit().putString(
                            "favorites",
                            favString
                        ).apply()
                        holder.binding.favorite.setImageResource(R.drawable.ic_favorite_shadow_fill)
                        holder.binding.favorite.contentDescription = "Unfavorite " + route.title
                    } else {
                        favoritesArray.remove(matchedFavorite)
                        holder.binding.favorite.setImageResource(R.drawable.ic_favorite_shadow)
                        val favString = favoritesArray.joinToString(separator = ",")
                        baseActivity.sharedPrefs().edit().putString(
                            "favorites",
                            favString
                        ).apply()
                        holder.binding.favorite.contentDescription = "Favorite " + route.title
                    }
                }
            }
            // The card root is re-enabled on every tour-card bind.
            holder.binding.root.isEnabled = true
        } else {
            //if tour or popular then seperate
            holder.binding.tourDivider.visibility = View.VISIBLE
            // Section rows reuse the card layout but show only the divider with route.title and
            // hide the tour parts. setIsRecyclable(false) keeps this stripped layout from being
            // reused for a tour card.
            holder.binding.sectionTitle.text = route.title
            holder.binding.routeHeader.visibility = View.GONE
            holder.binding.routeBody.visibility = View.GONE
            holder.binding.comingSoon.visibility = View.GONE
            holder.binding.premiumBg.visibility = View.GONE
            holder.binding.premiumLabel.visibility = View.GONE
            holder.binding.favorite.visibility = View.GONE
            holder.setIsRecyclable(false)
        }
    }



    /**
     * Looks for a stored full route first; a stored copy whose routeKey differs from key gives
     * null. With no stored copy, it calls loadRouteInBackground. When the ref's element comes back
     * true, it reads the file again and checks the key the same way. Every other outcome returns
     * null, which the callers here treat as failure.
     */
    suspend fun getRoute(key: String): Route? {
        val fileManager = FileManager.getInstance(baseActivity)
        val route = fileManager.load(
            FileManager.Companion.StorageType.INTERNAL,
            "routes-full",
            key
        )
        val fullRoute: Route
        if (route != "") {
            val mRoute = Gson().fromJson(
                route,
                Route::class.java
            )
            if (mRoute.routeKey == key) {
                fullRoute = mRoute
            } else return null
        } else {
            var netRouteResp = false
            // runBlocking waits for loadRouteInBackground even inside this suspend function, so
            // the calling thread stays busy until it returns.
            runBlocking {
                netRouteResp = Ref.BooleanRef().also { loadRouteInBackground(it, key) }.element
            }
            // On true the stored file is read again and its routeKey must equal key, just as for a
            // copy found on the first read.
            if (netRouteResp) {
                val routeJson = FileManager.getInstance(baseActivity)
                    .load(
                        FileManager.Companion.StorageType.INTERNAL,
                        "routes-full",
                        key
                    )
                val loadedRoute = Gson().fromJson(
                    routeJson,
                    Route::class.java
                )
                if (loadedRoute.routeKey == key) {
                    fullRoute = loadedRoute
                } else return null
            } else {
                return null
            }
        }
        return fullRoute
    }

    /**
     * Both values are millisecond timestamps parsed with toLong, so each must be numeric or a
     * NumberFormatException is thrown. An empty download date means no download time is stored,
     * and the route is never reported as out of date. Example: modified 2000 and downloaded 1000
     * gives true; equal values give false.
     */
    private fun checkIfUpdated(modifiedDate: String, downloadDate: String): Boolean {
        if (downloadDate == "") {
            return false
        }
        val modified = Date(modifiedDate.toLong())
        val downloaded = Date(downloadDate.toLong())
        if (downloaded.before(modified)) {
            FirebaseCrashlytics.getInstance().log("Route is out of date.")
            Log.d("UPDATED", "Route is out of date. Download date: $downloaded, Modified date: $modified")
            return true
        }
        return false
    }

    /**
     * Both times are cut to whole seconds before they are compared, and an end time equal to now
     * counts as expired. Example: an end of 5999 ms and a current time of 5000 ms both become 5,
     * so the popover already counts as expired. An empty end date also counts as expired.
     */
    private fun checkIfExpired(endDate: String): Boolean {
        val currentTime = System.currentTimeMillis() / 1000
        println("CURRENT DATE/TIME: $currentTime")
        if (endDate == "") {
            return true
        }
        val endTime = endDate.toLong() / 1000
        return endTime <= currentTime
    }

    /**
     * Both bounds are exclusive, so at exactly startDate or endDate the alert is not shown. Both
     * dates are milliseconds since the epoch.
     */
    private fun showBasedOnDate(startDate: Long, endDate: Long): Boolean {
        val oldStartDate: Date = Date(startDate)
        val oldEndDate: Date = Date(endDate)
        val newDate: Date = Date(Date().time) //current date in millis

        if (newDate.before(oldEndDate) && newDate.after(oldStartDate)) {
            return true
        }
        else{
            return false
        }
    }
    /**
     * Opens the preview screen with the route key and distance as extras; the unchecked cast
     * treats both values as Serializable.
     */
    fun loadPreview(route: DRO) {
        baseActivity.openActivity(PreviewActivity::class.java, true, BaseActivity.UP, mapOf("routeKey" to route.key, "distance" to route.distance) as Map<String, Serializable>)
    }

    /**
     * A route flagged "large" while the device is not on Wi-Fi waits for the dialog's Ok before it
     * attaches the listener and reports the start; otherwise both happen at once. The report runs
     * in GlobalScope on IO, so it outlives masterJob and any rebind.
     */
    private fun startDownloadingRoute(route: Route, listener: DownloadListener){
        val storage = Preferences(baseActivity).storageType
        if(route.route.flags == "large" && !baseActivity.checkWifiOnAndConnected()) {

            baseActivity.showError("Large Tour", "This is a very large tour, and will take some time to download. We have started the download, but recommend you download this tour over Wifi.", null, "Ok", {
                val mgr = DownloadManager.getInstance(baseActivity)
                mgr.attachListener(listener)
                GlobalScope.launch(
                    Dispatchers.IO
                ) {
                    reportDownloadStartedSecond(mgr, storage, route, this@RouteAdapter)
                }
            })

        }else {
            val mgr = DownloadManager.getInstance(baseActivity)
            mgr.attachListener(listener)
            GlobalScope.launch(Dispatchers.IO) {
                reportDownloadStarted(mgr, storage, route, this@RouteAdapter)
            }
        }
    }

    /**
     * Loads the full route with runBlocking, so the caller waits for it. A null route ends the
     * method after the Crashlytics breadcrumbs, with no message shown. Otherwise it calls
     * reportPlayStarted with the hotel id when a non-blank id is stored and hotelExpired is false,
     * or reportPlayStartedNoHotel otherwise, and then opens the tracks.
     */
    private fun startPlayingRoute(key: String){
        println("startPlayingRoute")
        val route = runBlocking {
            val route1 = getRoute(key)
            route1 }
        FirebaseCrashlytics.getInstance().log("-- PLAY ROUTE --")
        FirebaseCrashlytics.getInstance().log("Route Key: $key")
        if(route != null) {
            val hotelId = sharedPrefs().getString("hotelId", "")
            val hotelExpired = sharedPrefs().getBoolean("hotelExpired", false)
            if (hotelId!!.isNotBlank() && !hotelExpired) {
                //play as hotel
                GlobalScope.launch(
                    Dispatchers.IO
                ) {
                    reportPlayStarted(route, this@RouteAdapter, hotelId)
                }
            } else {
                //play as normal
                GlobalScope.launch(
                    Dispatchers.IO
                ) {
                    reportPlayStartedNoHotel(route, this@RouteAdapter)
                }
            }
            // A route with a non-empty uuid prompts for Bluetooth when the device has an adapter
            // that is off. Both dialog buttons, and every other path, end in openTracksIfNeeded. A
            // device without an adapter skips the prompt.
            if (route.route.uuid.isNotEmpty()) {
                val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
                if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
                    baseActivity.showError("Bluetooth Recommended", "This tour uses Bluetooth beacons to tell you stories but we are unable to offer this functionality at this time. Please enable Bluetooth permissions. If this message persists, your device may not support this feature.", "No Thanks", "Enable", {
                        bluetoothAdapter.enable()
                        openTracksIfNeeded(route)
                    }) {
                        println("User Denied Bluetooth Permissions")
                        openTracksIfNeeded(route)
                    }
                } else {
                    openTracksIfNeeded(route)
                }
            } else {
                openTracksIfNeeded(route)
            }
        }
    }

    /**
     * Only tracks that are live and pass checkDates count. More than one opens the track picker
     * with the UP transition; zero or one opens the map with FLIP. Example: three tracks, of which
     * two are live and in date, open the picker.
     */
    private fun openTracksIfNeeded(route: Route) {
        val routeTracks = route.tracks.filter { track: Track ->
           track.live && track.checkDates()
        }
        if(routeTracks.size > 1) {
            baseActivity.openActivity(TourTrackSelectActivity::class.java, true, BaseActivity.UP, mapOf("routeKey" to route.routeKey))
        }else{
            baseActivity.openActivity(TourMapActivity::class.java, true, BaseActivity.FLIP, mapOf("routeKey" to route.routeKey))
        }
    }

    /**
     * The "cart_tour" event is reported in GlobalScope on IO while the purchase screen opens at
     * once. The screen waits neither for baseActivity.getRoute nor for the report.
     */
    private fun buyRoute(key: String, dm: DownloadManager) {
        GlobalScope.launch(
            Dispatchers.IO
        ) {
            val route = baseActivity.getRoute(key)
            if(route != null)
                TravelStorys.getInstance().reportEventWithLocation("cart_tour", route, baseActivity, "tour_id", route.route.id.toString(), "tour_title", route.route.title)
        }
        baseActivity.openActivity(PurchaseActivity::class.java, true, BaseActivity.UP, mapOf("routeKey" to key))
    }
    /**
     * The passcode screen receives the key under "route_key", while the other screens opened here
     * use "routeKey".
     */
    private fun codeRoute(key: String) {
        baseActivity.openActivity(PasscodeActivity::class.java, true, BaseActivity.UP, mapOf("route_key" to key))
    }
    /**
     * Fetched again on every call. The hotel styling keys, hotelId and hotelExpired used above are
     * read through it.
     */
    fun sharedPrefs(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(baseActivity)

    }
}
