/*
 * Gathers small Context, Activity and View helpers used across the SDK: app metadata and a device
 * identifier, color and toast shortcuts, runtime-permission checks, a suspending storage-choice
 * dialog, and soft-keyboard control. The helpers hold no state and do not depend on each other,
 * except that the permission helpers go through hasPermission or deniedPermission, which compare
 * ContextCompat.checkSelfPermission with one result constant. showStorageDialog turns a button
 * callback into a coroutine result, so callers can await the user's INTERNAL or EXTERNAL choice in
 * sequential code.
 */
package com.valnonex.travelstoryssdk.extensions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.databinding.DialogInputLayoutBinding
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

val pass get() = Unit
val Context.appName get() = this.getString(R.string.app_name)
/**
 * PackageInfo.versionName can be null, and then an empty string is returned.
 */
val Context.appVersion get() = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName ?: ""

/**
 * Reads the ANDROID_ID from Settings.Secure; when that lookup yields null, a value such as
 * EMULATOR_4821.37 is built from Math.random, so the fallback differs on every read.
 */
val Context.udid: String
    get() = Settings.Secure.getString(
        this.contentResolver,
        Settings.Secure.ANDROID_ID
    ) ?: "EMULATOR_${Math.random() * 10000}"

/**
 * The anonymous TypeToken subclass keeps the full generic type, so fromJson<List<String>>(json)
 * gives a typed list rather than the erased type a Class argument would give.
 */
inline fun <reified T> Gson.fromJson(json: String) =
    fromJson<T>(json, object: TypeToken<T>() {}.type)

fun Context.color(res: Int): Int = ContextCompat.getColor(this, res)

fun Context.toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Context.hasLocationPermission() =
    this.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * checkSelfPermission reports either granted or denied, so this is the opposite of
 * hasLocationPermission.
 */
fun Context.hasDeniedLocationPermission() =
    this.deniedPermission(Manifest.permission.ACCESS_FINE_LOCATION)

fun Context.hasExternalStoragePermission() =
    this.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun Context.hasPermission(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun Context.deniedPermission(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED

/**
 * Resumes only from the OK button; the dialog cannot be cancelled with back or an outside tap.
 */
suspend fun Activity.showStorageDialog(): FileManager.Companion.StorageType = suspendCoroutine {
    with(DialogInputLayoutBinding.inflate(LayoutInflater.from(this))) {
        AlertDialog.Builder(this@showStorageDialog)
            .setView(this.root)
            .setCancelable(false)
            // Adding the title
            .setTitle("Select Storage")
            // Adding the description message
            .setMessage("Please select where to store the files for this route:")
            // Set Positive Button
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val storageType = when (internal.isChecked) {
                    true -> FileManager.Companion.StorageType.INTERNAL
                    else -> FileManager.Companion.StorageType.EXTERNAL
                }
                // Tapping the positive button also dismisses the dialog, so the continuation is
                // resumed once.
                it.resume(storageType)
            }
            .create().show()
    }
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, 0)
}
