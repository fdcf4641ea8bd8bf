/*
 * Backs Kotlin properties with the private "default" SharedPreferences file. preference captures
 * T's full generic type with a reified TypeToken and hands it to Preference. Preference's getValue
 * and setValue then pick native Int or Boolean storage, or a Gson JSON string.
 */
package com.valnonex.travelstoryssdk.extensions

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object DelegatesExt {
    /**
     * A property stored in the "default" shared preferences under name. Int and Boolean are kept
     * natively, anything else (objects, lists, enums) as Gson JSON of T.
     */
    inline fun <reified T> preference(context: Context, name: String, default: T): ReadWriteProperty<Any?, T> =
        Preference(context, name, default, object : TypeToken<T>() {}.type)
}

class Preference<T>(private val context: Context, private val name: String, private val default: T, private val type: Type) :
    ReadWriteProperty<Any?, T> {

    /**
     * Opened on first property access, not when the delegate is created.
     */
    private val prefs by lazy { context.getSharedPreferences("default", Context.MODE_PRIVATE) }

    /**
     * The branch follows the runtime type of default, so a null default always reads through the
     * JSON path; a missing key returns default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Int -> prefs.getInt(name, default) as T
        is Boolean -> prefs.getBoolean(name, default) as T
        else -> prefs.getString(name, null)?.let { Gson().fromJson<T>(it, type) } ?: default
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(prefs.edit()) {
            when (value) {
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                else -> putString(name, Gson().toJson(value, type))
            }
        }.apply()
    }
}
