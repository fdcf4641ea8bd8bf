/*
 * Holds a raw response body and an error message, both empty by default.
 */
package com.valnonex.travelstoryssdk.data

data class NetworkResponse(val response: String = "", val error: String = "")
