/*
 * Builds a storage screen that lists downloaded routes with their sizes, lets the user delete a
 * route, chooses whether downloads go to the memory card, and shows free space for each storage.
 * The activity is its own coroutine scope on the main dispatcher, tied to a job that is created in
 * onCreate and cancelled in onDestroy. Each onStart calls refresh, which reads download states on
 * the IO dispatcher and then rebuilds the content panel on the main thread. Deleting a route
 * clears its preference keys and files in the background, then calls refresh again to redraw the
 * list.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.manager.FileManager.Companion.StorageType
import com.valnonex.travelstoryssdk.data.model.DownloadStatus
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.databinding.ActivityManageStorageBinding
import com.valnonex.travelstoryssdk.databinding.ItemMemoryCardSelectorBinding
import com.valnonex.travelstoryssdk.databinding.ItemMessageBinding
import com.valnonex.travelstoryssdk.databinding.ItemStorageBinding
import com.valnonex.travelstoryssdk.databinding.ItemStorageSpaceBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class ManageStorageActivity : BaseActivity(), CoroutineScope {
    /**
     * Parent job of every coroutine launched here; coroutineContext reads it, so it must exist
     * before refresh runs, which holds because onCreate comes before onStart.
     */
    private lateinit var masterJob: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    private lateinit var binding: ActivityManageStorageBinding
    private var dark = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the views inflated below use it; in the
        // undefined mode dark stays false.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark); dark = true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme); dark = false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
        }

        super.onCreate(savedInstanceState)
        masterJob = Job()

        binding = ActivityManageStorageBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        val myToolbar = findViewById<View>(R.id.toolbar) as Toolbar?
        setSupportActionBar(myToolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        sendScreen("ManageStorage")

        // Picks the back icon variant that matches the theme chosen above.
        if (dark) binding.buttonBack.setImageResource(R.drawable.ic_back_w) else binding.buttonBack.setImageResource(R.drawable.ic_back)

    }

    override fun onStart() {
        super.onStart()
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        masterJob.cancel()
    }

    override fun refresh() {
        // Runs on the main dispatcher through coroutineContext, so cancelling masterJob in
        // onDestroy stops an unfinished refresh.
        launch(){
            showProgress("Checking Routes...")
            super.refresh()

            // Clears the panel first so that repeated refreshes, from onStart or after a delete,
            // do not stack duplicate rows.
            binding.contentPanel.removeAllViews();

            val downloadManager = DownloadManager.getInstance(this@ManageStorageActivity)

            val downloadStates = arrayListOf<Pair<Route, DownloadStatus>>()

            withContext(Dispatchers.IO) {
                Data.getInstance().routes.values.forEach { route ->
                    val state = downloadManager.checkDownloadStatus(route.routeKey)
                    // Outside developer mode a route is listed only when it is fully downloaded
                    // and its key is in downloadedRoutes; developer mode lists every route,
                    // including partial downloads.
                    if (dataManager.developerMode || (state.isFullyDownloaded && Preferences(this@ManageStorageActivity).downloadedRoutes.contains(route.routeKey)))  // only include partial downloads in developer mode
                        downloadStates.add(Pair(route, state))
                }

                // Sort by download size
                if (downloadStates.size > 1) {
                    // Largest first, so a 300 MB route comes before a 12 MB one.
                    downloadStates.sortByDescending { it.second.total.total.downloadSize }
                }
            }

            withContext(Dispatchers.Main) {
                // Routes whose total download size is zero get no row.
                downloadStates.filter { it.second.total.total.downloadSize > 0 }.forEach { entry ->
                    addStorageItem(entry.first, entry.second)
                }

                // Add message when no routes downloaded
                if (downloadStates.size == 0) {
                    addMessageItem("No downloaded routes")
                }

                // The rows after the routes always follow this order: memory card switch, internal
                // free space, then external free space.
                addSaveOnMemoryCardItem()
                addFreeSpaceItem(StorageType.INTERNAL)
                addFreeSpaceItem(StorageType.EXTERNAL)
                hideProgress()
            }
        }
    }

    fun iconClick(view: View) {
        when (view.id) {
            R.id.buttonBack -> back(RIGHT)
        }
    }

    private fun addMessageItem(message: String) {
        val inflater = LayoutInflater.from(this);
        val itemBinding = ItemMessageBinding.inflate(inflater, binding.contentPanel, false)
        itemBinding.itemMessage.text = message
        binding.contentPanel.addView(itemBinding.root);
    }

    private fun addFreeSpaceItem(type: StorageType) {

        // The external free space row is only added when external memory is available.
        if (type == StorageType.EXTERNAL && !FileManager.getInstance(this).isExternalMemoryAvailable())
            return

        val inflater = LayoutInflater.from(this);
        val itemBinding = ItemStorageSpaceBinding.inflate(inflater, binding.contentPanel, false)

        val icon = if (type == StorageType.EXTERNAL) R.drawable.ic_sd_storage else R.drawable.ic_memory
        itemBinding.storageType.setImageResource(icon)
        itemBinding.itemTitle.text = if (type == StorageType.EXTERNAL) getString(R.string.external_storage) + " free space" else getString(R.string.internal_storage) + " free space"
        itemBinding.itemSize.text = formatMB(FileManager.getInstance(this).getFreeSpace(type))
        binding.contentPanel.addView(itemBinding.root);
    }

    private fun addSaveOnMemoryCardItem() {

        // The memory card switch only appears when external memory is available.
        if (!FileManager.getInstance(this).isExternalMemoryAvailable())
            return

        val inflater = LayoutInflater.from(this);
        val itemBinding = ItemMemoryCardSelectorBinding.inflate(inflater, binding.contentPanel, false)

        // The switch starts from the stored storage type, and each toggle writes the new type to
        // Preferences straight away.
        itemBinding.switchSDCard.isChecked = Preferences(this).storageType  == StorageType.EXTERNAL
        itemBinding.switchSDCard.setOnCheckedChangeListener { buttonView, isChecked ->
            Preferences(this).storageType = if (isChecked) StorageType.EXTERNAL else StorageType.INTERNAL
        }

        binding.contentPanel.addView(itemBinding.root);
    }

    private fun formatMB(size: Long) : CharSequence {
        // Divides by 1048576 (1024 × 1024), so 5242880 bytes gives "5.00 MB"; String.format uses
        // the default locale, so the decimal separator can be a comma.
        val mb = String.format("%.2f", size / 1048576.0f)
        return "$mb MB"
    }

    private fun addStorageItem(route: Route, downloadStatus: DownloadStatus) {

        val inflater = LayoutInflater.from(this);
        val itemBinding = ItemStorageBinding.inflate(inflater, binding.contentPanel, false)
        itemBinding.itemTitle.text = route.route.title

        itemBinding.itemSize.text = formatMB(downloadStatus.total.total.downloadSize)

        itemBinding.deleteButton.setOnClickListener {
            // The progress bar is shown on the main thread before the background work starts.
            showProgressBar("Deleting Route...")
            launch(Dispatchers.IO) {
                // Clears this route's preference keys: the intro flag for each track, the
                // auto-track entry and the "-DL" entry; each commit writes synchronously, which is
                // why this runs on IO.
                route.tracks.forEach { track -> editor.remove("intro_played_" + track.id).commit() }
                editor.remove("auto_track_" + route.routeKey).commit()
                editor.remove(route.routeKey + "-DL").commit()

                val downloadManager = DownloadManager.getInstance(this@ManageStorageActivity)
                // Passes every known route along with the one being deleted; the reported
                // percentage is truncated to an Int for the progress bar.
                downloadManager.deleteRoute(route, Data.getInstance().routes.values) { percentDone-> updateProgressBar(percentDone.toInt()) }

                // After the download manager finishes, the route's entry under "routes-full" is
                // removed.
                FileManager.getInstance(this@ManageStorageActivity).delete("routes-full", route.routeKey)

                // Back on the main thread, the list is rebuilt and the progress bar is hidden.
                withContext(Dispatchers.Main) {
                    refresh()
                    hideProgressBar()
                }

                // event: delete_tour
                TravelStorys.getInstance().reportEventWithLocation("delete_tour",route, this@ManageStorageActivity,
                    "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org);
            }
        }

        // In developer mode the row also shows the route and required asset download status as
        // text.
        if (dataManager.developerMode) {
            itemBinding.debugData.visibility = View.VISIBLE
            itemBinding.routeAssetsDownloaded.text = downloadStatus.route.toString()
            itemBinding.requiredAssetsDownloaded.text = downloadStatus.required.toString()
        } else {
            itemBinding.debugData.visibility = View.GONE
        }

        binding.contentPanel.addView(itemBinding.root);
    }
}
