/*
 * Pairs a file's last-modified value with its size, both stored as Long.
 */
package com.valnonex.travelstoryssdk.data.model

data class FileHeaders(val lastModified: Long, val size: Long)
