package com.valnonex.travelstorys

import android.app.Activity
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity
import com.valnonex.travelstoryssdk.ui.activities.PermissionsActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start: MainActivity under Robolectric against the stub tour server, printing each screen it reaches
 * with the texts it shows. Run alone with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppHarness.reset()
        println("Tour server: " + AppHarness.server.baseUrl())
        val last = AppHarness.follow(AppHarness.open(MainActivity::class.java), report = ::print) {
            it is DiscoveryActivity || it is PermissionsActivity
        }
        AppHarness.idle(2000)
        print(last)
        assertTrue(last is DiscoveryActivity || last is PermissionsActivity)
    }

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        AppHarness.texts(activity).forEach { println("   $it") }
        AppHarness.dialogTexts().forEach { println("   [dialog] $it") }
    }
}
