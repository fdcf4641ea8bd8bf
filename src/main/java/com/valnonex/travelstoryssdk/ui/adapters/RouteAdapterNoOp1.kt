package com.valnonex.travelstoryssdk.ui.adapters

// Intentionally does nothing.
internal suspend fun RouteAdapter.noOp1() {}
