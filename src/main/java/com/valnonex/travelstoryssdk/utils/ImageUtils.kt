/*
 * Loads a route's image into an ImageView with Picasso, preferring a locally stored copy resolved
 * through FileManager over the remote URL and returning whether a load was started.
 */
package com.valnonex.travelstoryssdk.utils

import android.widget.ImageView

import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Route

object ImageUtils {

    fun fromAssetTypeIntoView(route: Route, assetType: String, view: ImageView): Boolean {
        val asset = route.assets.required.find { it.type == assetType } ?: route.assets.route.find {
            it.type == assetType
        }

        // A local match whose file has no URI returns false without falling back to ondemand
        // assets.
        if (asset != null) {
            val uri = FileManager.getInstance(view.context).getUriOrNull(asset)
            if (uri != null) {
                Picasso.get().load(uri).into(view)
                return true
            }
            return false
        }

        // Ondemand assets are only ever loaded remotely from their url.
        val ondemand = route.assets.ondemand.find { it.type == assetType }
        if (ondemand != null) {
            Picasso.get().load(ondemand.url).into(view)
            return true
        }

        return false
    }

    fun fromUrlIntoView(route: Route, url: String, view: ImageView): Boolean {
        val asset =
            route.assets.required.find { it.url == url } ?: route.assets.route.find { it.url == url }

        if (asset != null) {
            val uri = FileManager.getInstance(view.context).getUriOrNull(asset)
            if (uri != null) {
                Picasso.get().load(uri).into(view)
                return true
            }
            return false
        }

        // Any URL not found among required or route assets is loaded directly, so this path always
        // returns true.
        Picasso.get().load(url).into(view)
        return true
    }

}
