/*
 * Declares a single top-level mutable route string, initially empty.
 */
package com.valnonex.travelstoryssdk.ui.activities

var deepLinkRoute: String = ""
