/*
 * Single-method callback that hands over a completed pass code string.
 */
package com.valnonex.travelstoryssdk.ui.listeners

fun interface OnPassCodeListener {
    fun onComplete(passCode: String)
}
