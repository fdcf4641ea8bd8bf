/*
 * Two-state connection status, either CONNECTED or NOT_CONNECTED.
 */
package com.valnonex.travelstoryssdk.data.model.api

enum class ApiStatus {
    CONNECTED,
    NOT_CONNECTED,
}
