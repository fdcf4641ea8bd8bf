/*
 * Signs a user in with an email and password, then hands off to the sync screen. onCreate picks
 * the light or dark theme from the system night mode, and that same choice sets the back icon.
 * Submit runs the login on the IO dispatcher inside this activity's own coroutine scope. That
 * scope's job is created in onCreate and cancelled in onDestroy. After a successful login, the
 * code tries to move purchases made under a temporary id to the user, then stores the user and
 * opens SyncActivity.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.LoginManager
import com.valnonex.travelstoryssdk.data.model.api.ApiStatus
import com.valnonex.travelstoryssdk.databinding.ActivityLoginPasswordBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Implementing CoroutineScope makes a plain launch run on the main thread as a child of masterJob.
 */
class LoginPasswordActivity : BaseActivity(), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    lateinit var masterJob: Job

    lateinit var binding : ActivityLoginPasswordBinding

    private var dark : Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // Masking uiMode keeps only the night bits, so other flags set in uiMode do not stop a
        // match on UI_MODE_NIGHT_YES.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> {setTheme(R.style.AppTheme);dark = false}// Night mode is not active, we're using the light theme
            Configuration.UI_MODE_NIGHT_YES -> {setTheme(R.style.AppThemeDark);dark=true}// Night mode is active, we're using dark theme
            // An undefined night mode falls back to the light theme and leaves dark false.
            Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
        }
        // setTheme is called before super.onCreate so the theme is in place before any views are
        // built.
        super.onCreate(savedInstanceState)

        // This must be assigned before any launch, because coroutineContext reads masterJob and a
        // lateinit read would throw before then.
        masterJob = Job()

        binding = ActivityLoginPasswordBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        showLoginHeadsUpWhenNeeded()
        binding.loginText.clearFocus()
        if(dark)
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
        else
            binding.buttonBack.setImageResource(R.drawable.ic_back)

        sendScreen("LoginPassword")
    }

    override fun onStart() {
        super.onStart()
        // The email field gets focus each time the screen becomes visible.
        binding.loginText.requestFocus()
    }


    fun iconClick(view: View){
        when(view.id){
            R.id.buttonBack->{back(RIGHT)}
        }
    }

    fun buttonClick(view: View){
        when(view.id){
            R.id.registerButtonLogin->{openActivity(LoginRegisterActivity::class.java,extras= mapOf("from_login" to true))}

            R.id.submitButton->{
                // Both buttons are disabled while the request runs so a second tap cannot start a
                // parallel login; the failure path turns them back on.
                binding.submitButton.isEnabled = false
                binding.forgotPassword.isEnabled = false
                showProgress("Logging in...")
                launch {
                    val ts = TravelStorys.getInstance()
                    val user = withContext(Dispatchers.IO) {
                        var newUser = ts.login(binding.loginText.text.toString(),
                            binding.passwordText.text.toString(),dataManager.debugDb
                        )
                        // Retry once when the first attempt could not reach the server
                        if(newUser == null && ts.status == ApiStatus.NOT_CONNECTED) {
                            newUser = ts.login(binding.loginText.text.toString(),
                                binding.passwordText.text.toString(),dataManager.debugDb
                            )
                        }

                        newUser
                    } ?: run {
                        hideProgress()
                        showError("Login Failed", "Invalid email or password. Please try again")
                        binding.submitButton.isEnabled = true
                        binding.forgotPassword.isEnabled = true
                        return@launch
                    }

                    val purchasesTransferred = withContext(Dispatchers.IO) {
                         LoginManager.getInstance(this@LoginPasswordActivity).tryAssignTemporaryId(dataManager,user)
                    }

                    when(purchasesTransferred) {
                        true -> {
                            // On this branch the user is stored and SyncActivity opened only when
                            // the purchases-transferred notice invokes its callback.
                            showPurchasesTransferred {
                                Preferences(applicationContext).user = user
                                dataManager.user = user
                                hideProgress()
                                openActivity(SyncActivity::class.java,true,extras = mapOf("parents_to_close" to 2))
                            }
                        }

                        else ->  {
                            // The sign-in event is sent from GlobalScope, so cancelling masterJob
                            // does not stop it; it is reported only on the branch where no
                            // purchases were transferred.
                            GlobalScope.launch(Dispatchers.IO) {
                                TravelStorys.getInstance().reportEvent(event = "sign_in", dataProperty="email", dataPoint = binding.loginText.text.toString(), context = this@LoginPasswordActivity)
                            }
                            Preferences(applicationContext).user = user
                            dataManager.user = user
                            hideProgress()
                            openActivity(SyncActivity::class.java,true,extras = mapOf("parents_to_close" to 2))
                        }
                    }
                }
            }
            R.id.forgotPassword-> {
                // Forgot password opens its page in WebViewActivity instead of handling it on this
                // screen.
                openActivity(WebViewActivity::class.java, true, UP, mapOf("url" to "https://app.example/forgot"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling masterJob cancels every coroutine launched from this scope, including a login
        // still in flight, but not the GlobalScope event report.
        masterJob.cancel()
    }


}
