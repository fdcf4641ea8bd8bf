/*
 * Runs the account registration screen. On create it picks a light or dark theme from the system
 * night mode and reads whether it was opened from login. On the register tap it checks the form
 * fields in order, then registers on the IO dispatcher and retries once if the server could not be
 * reached. After that it tries to assign a temporary id, saves the new user to Preferences and
 * dataManager, and opens SyncActivity. Coroutines run on Main plus masterJob, which is created in
 * onCreate and cancelled in onDestroy.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.LoginManager
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.data.model.api.ApiStatus
import com.valnonex.travelstoryssdk.databinding.ActivityLoginRegisterBinding
import com.valnonex.travelstoryssdk.extensions.setMarkdownText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext

/**
 * The activity is its own CoroutineScope, so the bare launch in buttonClick is bound to masterJob
 * and ends when the activity is destroyed.
 */
class LoginRegisterActivity : BaseActivity(), CoroutineScope {
    lateinit var binding : ActivityLoginRegisterBinding
    private var dark = false
    var fromLogin = false

    /**
     * Read on every launch; masterJob is lateinit, so any launch before onCreate assigns it would
     * throw.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob
    lateinit var masterJob: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        val uiMode = resources.configuration.uiMode
        // The theme is chosen before super.onCreate so the views inflated afterwards use it;
        // UI_MODE_NIGHT_UNDEFINED keeps the light theme and leaves dark false.
        when (uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
        }
        super.onCreate(savedInstanceState)

        masterJob = Job()

        binding = ActivityLoginRegisterBinding.inflate(layoutInflater);
        setContentView(binding.getRoot());
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar));

        supportActionBar?.setDisplayShowTitleEnabled(false)
        showLoginHeadsUpWhenNeeded()

        binding.firstText.clearFocus()
        sendScreen("LoginRegister")
        // Defaults to false when the extra is absent; it only decides whether SyncActivity is told
        // to close 2 or 3 parent screens.
        fromLogin = getBooleanParam(FROM_LOGIN,false)

        // In dark mode the back button gets a different drawable.
        if (dark) {
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
        }

        binding.ToS.setMarkdownText("By registering you agree to our [href=https://app.example/terms/]Terms of Service[/href]<br>and [href=https://app.example/privacy/]Privacy Policy[/href]<br>")
        binding.ToS.setMovementMethod(LinkMovementMethod.getInstance())
   }

    override fun onStart() {
        super.onStart()
        binding.firstText.requestFocus()
    }

    fun iconClick(view: View) {
        if (view.id == R.id.buttonBack) {
            back(RIGHT)
        }
    }

    /**
     * Called as soon as the register button is tapped, so repeat taps are blocked; every failed
     * check below must call enableForm before returning, or the button stays disabled.
     */
    private fun disableForm() {
        binding.registerButton.isEnabled = false
        showProgress("Logging in...")
    }

    private fun enableForm() {
        binding.registerButton.isEnabled = true
        hideProgress()
    }

    companion object {
        const val FROM_LOGIN = "from_login"
    }

    fun buttonClick(view: View) {
        if (view.id == R.id.registerButton) {
            disableForm()
            // The checks run in a fixed order and stop at the first failure, so errors on later
            // fields are not cleared until a later attempt reaches them.
            if (binding.firstText.text!!.length == 0) {
                binding.firstTextLayout.error = "Field cannot be blank"
                enableForm()
                return
            }else{
                binding.firstTextLayout.error = null
            }

            val emailPattern: Pattern = Patterns.EMAIL_ADDRESS
            if (!emailPattern.matcher(binding.loginText.text.toString()).matches()) {
                binding.loginTextLayout.error = "Invalid email address"
                enableForm()
                return
            }else{
                binding.loginTextLayout.error = null
            }
            // Matching is checked before length: "abc" against "abd" reports a mismatch, while
            // "abc" typed twice reports the 8-character rule.
            if(binding.passwordText.text.toString() !=binding.confirmPasswordText.text.toString()) {
                binding.confirmPasswordTextLayout.error = "Passwords do not match"
                enableForm()
                return
            }else{
                binding.confirmPasswordTextLayout.error = null
            }

            if (binding.passwordText.text!!.length < 8) {
                binding.passwordTextLayout.error = "Password must be at least 8 characters long"
                enableForm()
                return
            }else{
                binding.passwordTextLayout.error = null
            }

            // Starts on the Main dispatcher and moves only the network calls to IO, then returns
            // to Main to update the UI.
            launch {
                val ts = TravelStorys.getInstance()
                var user:User? = null
                withContext(Dispatchers.IO) {
                    user = ts.register(
                        binding.loginText.text.toString(),
                        binding.passwordText.text.toString(),
                        binding.firstText.text.toString(),
                        binding.lastText.text.toString(),
                        dataManager.debugDb
                    )

                    // Retry once when the first attempt could not reach the server
                    if (user==null ){
                        // Retries only when the failure status is NOT_CONNECTED, so an address
                        // that is already in use is not tried again; register runs at most twice.
                        if (ts.status == ApiStatus.NOT_CONNECTED) {
                            user = ts.register(
                                binding.loginText.text.toString(),
                                binding.passwordText.text.toString(),
                                binding.firstText.text.toString(),
                                binding.lastText.text.toString(),
                                dataManager.debugDb
                            )
                        }
                    }
                }
                // A null user after the possible retry re-enables the form and shows one generic
                // error that covers both a duplicate address and a connection failure.
                if (user == null) {
                    enableForm()
                    showError(
                        "Registration Failed",
                        "We were unable to register an account. The email address may have already been used or there was a communication error."
                    )
                    return@launch
                } else {
                    // tryAssignTemporaryId runs on IO; when it returns true, the user is saved
                    // only inside the showPurchasesTransferred callback, after that dialog step.
                    var assigned:Boolean = false
                    withContext(Dispatchers.IO) {
                         assigned = LoginManager.getInstance(this@LoginRegisterActivity).tryAssignTemporaryId(dataManager, user!!)
                    }

                    if (assigned) {
                        showPurchasesTransferred {
                            val prefs = Preferences(applicationContext)
                            prefs.user = user!!
                            dataManager.user = user!!
                            hideProgress()
                            if (!fromLogin) {
                                openActivity(
                                    SyncActivity::class.java,
                                    true,
                                    params = mapOf("parents_to_close" to 2)
                                )
                            } else {
                                openActivity(
                                    SyncActivity::class.java,
                                    true,
                                    params = mapOf("parents_to_close" to 3)
                                )
                            }
                        }
                    }else{
                        // The sign_up event is reported only in this branch, with no wait for its
                        // result; it runs on GlobalScope, so cancelling masterJob does not stop
                        // it.
                        GlobalScope.launch(Dispatchers.IO) {
                            TravelStorys.getInstance().reportEvent("sign_up", "email",binding.loginText.text.toString(), context = this@LoginRegisterActivity)
                        }
                        // The user must be saved to Preferences and dataManager before
                        // SyncActivity opens, so the next screen finds a signed-in user.
                        val prefs = Preferences(applicationContext)
                        prefs.user = user!!
                        dataManager.user = user!!
                        hideProgress()
                        // Both branches open SyncActivity; only the parents_to_close count
                        // changes: 2 normally, and 3 when the screen was reached from login.
                        if (!fromLogin) {
                            openActivity(
                                SyncActivity::class.java,
                                true,
                                params = mapOf("parents_to_close" to 2)
                            )
                        } else {
                            openActivity(
                                SyncActivity::class.java,
                                true,
                                params = mapOf("parents_to_close" to 3)
                            )
                        }
                    }
                }
            }
        }
        }

    /**
     * Cancelling masterJob stops a registration coroutine that is still pending, so it cannot
     * touch views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        masterJob.cancel()
    }
}
