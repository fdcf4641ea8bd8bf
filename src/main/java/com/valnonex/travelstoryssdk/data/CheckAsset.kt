package com.valnonex.travelstoryssdk.data

import android.content.Context
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Asset
import kotlin.jvm.internal.Ref

// Queues the asset for download when the remote copy is newer than the local one or its date is unknown
fun checkAsset(processed: Ref.IntRef, asset: Asset, context: Context, storys: TravelStorys, counter: (Int,Int)->Unit, total: Int){
    // processed counts every checked asset, whether or not it ends up queued.
    processed.element++
    val timeout = try{ HttpRequest(asset.url, client = DownloadManager.getInstance(context).httpClient).headers.lastModified }catch (e: Exception){ 0L }
    val last = FileManager.getInstance(context).lastModifiedAny("assets", asset.filename)
    // A zero remote date, which includes any request failure, always queues the asset.
    if( timeout == 0L || last < timeout){
        storys.downloadQueue.add(asset)
    }
    // Progress is reported for every asset, queued or skipped.
    counter(processed.element, total)
}
