package com.valnonex.travelstorys

import android.app.Activity
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity
import com.valnonex.travelstoryssdk.ui.activities.PreviewActivity
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import com.squareup.picasso.PicassoProvider
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TourScreensTest {
    private fun discovery(): DiscoveryActivity {
        AppHarness.server
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("permissionsShown", true).putBoolean("tutorial", true).commit()
        return AppHarness.follow(AppHarness.open(MainActivity::class.java)) { it is DiscoveryActivity } as DiscoveryActivity
    }

    private fun find(v: View, text: String): View? = when (v) {
        is TextView -> v.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun tapCard(a: Activity, title: String) {
        var v: View = find(a.window.decorView, title)!!
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
    }

    @Before
    fun host() { Robolectric.setupContentProvider(PicassoProvider::class.java) }

    @Test
    fun preview() {
        val d = discovery()
        AppHarness.idle(500)
        println("DISC: " + AppHarness.texts(d))
        tapCard(d, "River Walk")
        val p = AppHarness.follow(d) { it is PreviewActivity && "River Walk" in AppHarness.texts(it) }
        AppHarness.idle(3000)
        println("PREV: " + AppHarness.texts(p) + " " + AppHarness.dialogTexts())
    }
}
