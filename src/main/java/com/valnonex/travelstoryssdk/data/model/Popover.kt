/*
 * Serializable holder for popover content with start and end strings.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Popover(
    val content: String,
    val start: String,
    val end: String
) : Serializable
