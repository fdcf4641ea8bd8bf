package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.NetworkQuality
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiscoveryActivity: BaseActivity(), CoroutineScope {

    // ****************************************
    // DECLARATIONS
    // ****************************************
    lateinit var binding: ActivityDiscoveryBinding

    // ****************************************
    // FUNCTIONS
    // ****************************************
    private fun showAccount() {
        // Disabled while the coroutine runs so repeated taps cannot start overlapping session and
        // token requests.
        binding.buttonAccount.isEnabled = false
        launch() {
            withContext(Dispatchers.IO) {
                prepareAccountSession(this@DiscoveryActivity)
            }
            if (dataManager.network.quality != NetworkQuality.GOOD_QUALITY) {
                showError("Unable to manage account", "Please connect to the internet to manage your account.")
                return@launch
            }
            val token = withContext(Dispatchers.IO) {
                fetchAccountToken(this@DiscoveryActivity)
            }
            // An empty token opens no page, but the button below is still re-enabled, so the user
            // can tap again.
            if (token.isNotEmpty()) {
                val redirectScheme = getString(R.string.deep_link_scheme)
                // Token "abc" with scheme "tsapp" gives "/my/oauth/?token=abc&ssc=0&rkey=tsapp".
                val accountPath = "/my/oauth/?token=$token&ssc=0&rkey=$redirectScheme"
                val accountUrl = "https://app.example" + accountPath
                openActivity(
                    WebViewActivity::class.java, true, 0,
                    mapOf("url" to accountUrl)
                )
            }
            // The no-network path above returns without re-enabling the button.
            binding.buttonAccount.isEnabled = true
        }
    }

}
