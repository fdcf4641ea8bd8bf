package com.valnonex.travelstoryssdk.extensions

import android.content.Context
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * Lowercase hex MD5 of the UTF-8 bytes; local file names are built from it.
 */
fun String.md5(): String = MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * Lowercase hex SHA-256 of the UTF-8 bytes.
 */
fun String.sha256(): String = MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }

@JvmName("md5Of")
fun md5(text: String): String = text.md5()

/**
 * Form encoding: a space becomes "+".
 */
fun String.urlEncode(): String = URLEncoder.encode(this, "UTF-8")

/**
 * Full name of a US state or territory from its two-letter code, or null when the code is unknown.
 */
fun String.getUsState(): String? = US_STATES[trim().uppercase()]

@JvmName("usStateOf")
fun getUsState(state: String): String? = state.getUsState()

fun getUdid(context: Context): String = context.udid

private val US_STATES = ("AL Alabama|AK Alaska|AZ Arizona|AR Arkansas|CA California|CO Colorado|CT Connecticut|" +
        "DE Delaware|DC District of Columbia|FL Florida|GA Georgia|HI Hawaii|ID Idaho|IL Illinois|IN Indiana|IA Iowa|" +
        "KS Kansas|KY Kentucky|LA Louisiana|ME Maine|MD Maryland|MA Massachusetts|MI Michigan|MN Minnesota|" +
        "MS Mississippi|MO Missouri|MT Montana|NE Nebraska|NV Nevada|NH New Hampshire|NJ New Jersey|NM New Mexico|" +
        "NY New York|NC North Carolina|ND North Dakota|OH Ohio|OK Oklahoma|OR Oregon|PA Pennsylvania|RI Rhode Island|" +
        "SC South Carolina|SD South Dakota|TN Tennessee|TX Texas|UT Utah|VT Vermont|VA Virginia|WA Washington|" +
        "WV West Virginia|WI Wisconsin|WY Wyoming|AS American Samoa|GU Guam|MP Northern Mariana Islands|" +
        "PR Puerto Rico|VI U.S. Virgin Islands").split("|").associate { it.substring(0, 2) to it.substring(3) }
