/*
 * Holds the text, image, colours, optional permission and context for one permissions screen page.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import android.content.Context

data class PermissionsPage(val title: String, val subtitle: String, val rationale: String, val firstButtonText: String, val secondButtonText: String?, val image: Int, val backgroundColor: Int, val permission: String? = null, val context: Context)
