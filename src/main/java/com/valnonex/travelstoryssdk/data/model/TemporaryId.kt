package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

/**
 *     Class used to work with user IDs that are temporarily assigned.
 */
data class TemporaryId(val assigned: Boolean = false, val tid: Int, val uid: Int): Serializable
