/*
 * Contract for Facebook sign-in: login starts from a LoginActivity, and onActivityResult takes the
 * returned result.
 */
package com.valnonex.travelstoryssdk.data.manager

import android.content.Intent

import com.valnonex.travelstoryssdk.ui.activities.LoginActivity

internal interface FacebookLoginManager {

    fun login(loginActivity: LoginActivity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

}
