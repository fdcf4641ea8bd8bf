/*
 * Groups assets into required, route and ondemand lists, serializable as one unit.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class AssetList(
    val required: List<Asset>,
    val route: List<Asset>,
    val ondemand: List<Asset>
) : Serializable
