package com.valnonex.travelstoryssdk.ui.activities

import kotlinx.coroutines.CoroutineScope

/** Coroutine block launched from onCreate that does nothing. */
internal val TOUR_MAP_ON_CREATE_EMPTY: suspend CoroutineScope.() -> Unit = {}
