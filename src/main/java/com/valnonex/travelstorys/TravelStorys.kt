/*
 * Application class that, at process start, enables Branch logging and then creates Branch's
 * automatic instance.
 */
package com.valnonex.travelstorys

import android.app.Application
import io.branch.referral.Branch

class TravelStorys : Application() {
    override fun onCreate() {
        super.onCreate()

        // Branch object initialization
        Branch.enableLogging()
        Branch.getAutoInstance(this)
    }
}
