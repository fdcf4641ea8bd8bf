/*
 * Serializable record of one organization: its address and contacts, social profile links, a logo,
 * and the texts, link and number behind donation prompts. All fields but the integer id and the
 * live flag are non-null strings.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Organization(
        val id: Int,
        val live: Boolean,
        val name: String,
        val type: String,
        val address: String,
        val address2: String,
        val city: String,
        val state: String,
        val zip: String,
        val phone: String,
        val email: String,
        val website: String,
        val donateLink: String,
        val donateTextNumber: String,
        val donateTextPhrase: String,
        val donateMessage: String,
        val donatePrompt: String,
        val donateRecipient: String,
        val donateTitle: String,
        val learnText: String,
        val logo: String,
        val facebook: String,
        val twitter: String,
        val youtube: String,
        val instagram: String,
        val pinterest: String
) : Serializable
