/*
 * Defines a suspending tick handler with an empty body.
 */
package com.valnonex.travelstoryssdk.ui.activities

suspend fun onReceiveTick() {
}
