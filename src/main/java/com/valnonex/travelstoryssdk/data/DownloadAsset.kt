/*
 * Downloads one asset's bytes through the shared download client and saves them under "assets" in
 * the given storage type. A shared counter is reported through the callback whether the download
 * succeeds or fails.
 */
package com.valnonex.travelstoryssdk.data

import android.content.Context
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Asset
import kotlin.jvm.internal.Ref

fun downloadAsset(processed: Ref.IntRef, asset: Asset, context: Context, downloadType: FileManager.Companion.StorageType, counter: (Int,Int)->Unit, total: Int){
    // Counted before the request, so progress advances once per attempted asset, failed ones
    // included.
    processed.element++
    try {
        val data = HttpRequest(asset.url, client = DownloadManager.getInstance(context).httpClient).bytes
        FileManager.getInstance(context).save(downloadType, "assets", asset.filename, bytes = data)
        // Reached after a successful save; a failed asset reports progress in the catch below.
        counter(processed.element, total)
    }catch (e: Exception){
        print("ERROR: FILE TIMED OUT")
        counter(processed.element, total)
    }
}
