/*
 * Serializable value holding one integer id, compared and copied as data.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class ApiUser(val id: Int) : Serializable
