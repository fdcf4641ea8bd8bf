/*
 * The purchase states a route can be in, including having no purchase at all.
 */
package com.valnonex.travelstoryssdk.data

enum class Ownership {
    OWNED,
    EXPIRED,
    NONE
}
