package com.valnonex.travelstorys

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import com.valnonex.travelstoryssdk.data.cache.CacheDatabase
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.manager.LoginManager
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tourserver.TourServer
import okhttp3.OkHttpClient
import java.io.IOException
import java.time.Duration

/** Runs the app the way Android does under Robolectric: the stub tour server in-process, activities followed as started. */
object AppHarness {
    val server: TourServer by lazy { TourServer.start().also { System.setProperty("travelstorys.api.base", it.baseUrl()) } }

    /** Starts the stub server and gives [ts] the app's own API keys, as the data-layer tests call it directly. */
    fun apiKeys(ts: TravelStorys) {
        server
        val ctx = RuntimeEnvironment.getApplication()
        ts.publicKey = ctx.getString(R.string.api_key)
        ts.privateKey = ctx.getString(R.string.api_secret)
    }

    /** Lets the main looper and the app's background threads run for [ms] milliseconds. */
    fun idle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Forgets the app's singletons: they keep the context of the test that made them, while Robolectric gives every
     * test a new application. Call it before each test, as a new process would start.
     */
    fun reset() {
        listOf(TravelStorys::class.java to "sharedInstance", Data::class.java to "sharedInstance",
            LoginManager::class.java to "sharedInstance", FileManager::class.java to "instance",
            DownloadManager::class.java to "instance", AudioManager::class.java to "instance",
            CacheDatabase::class.java to "instance").forEach { (cls, name) ->
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // Android creates the manifest's content providers when the process starts; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Images load from the stub server only: the app names one outside image (the tutorial's sample tour)
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null,
            Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(OkHttp3Downloader(OkHttpClient.Builder().addInterceptor {
                if (it.request().url.host == "127.0.0.1") it.proceed(it.request()) else throw IOException("not loopback") }.build())).build())
        // A device has a stable ANDROID_ID (the app's udid); Robolectric's is unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
    }

    /** The permissions that Android grants at install time; the others are asked for at run time. */
    fun grantInstallPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.FOREGROUND_SERVICE)

    /** Runs the app until [cond] holds or [ms] milliseconds pass; answers whether it holds. */
    fun waitFor(ms: Long = 20000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!cond() && System.currentTimeMillis() < end) idle(100)
        return cond()
    }

    /** Builds the activity that [intent] names, as Android would on startActivity. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
        grantInstallPermissions()
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Opens the activities the app starts, one after another, until [until] holds or [timeoutMs] runs out. */
    fun follow(first: Activity, timeoutMs: Long = 30000, report: (Activity) -> Unit = {}, until: (Activity) -> Boolean): Activity {
        var current = first
        report(current)
        val end = System.currentTimeMillis() + timeoutMs
        while (!until(current) && System.currentTimeMillis() < end) {
            idle(100)
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: continue
            @Suppress("UNCHECKED_CAST")
            current = open(Class.forName(next.component!!.className) as Class<Activity>, next)
            report(current)
        }
        return current
    }

    /** The texts that the visible views of [view] show, in order. */
    fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.let { texts(it.window?.decorView) } ?: emptyList()
}
