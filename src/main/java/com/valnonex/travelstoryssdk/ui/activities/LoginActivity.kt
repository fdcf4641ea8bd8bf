/*
 * Runs the sign-in screen, which offers Google, Facebook, Apple, email-and-password login and
 * registration, and lets remote config and an intent extra decide whether the user may go back or
 * skip. Google sign-in goes from google() through the result launcher to handleGoogleResult, then
 * signInWithGoogle, which swaps the Google ID token for a Firebase credential. Facebook and Apple
 * first show a terms overlay, and the apple flag set by their buttons tells agreeBtn which
 * provider to start. Coroutines launched on the activity's own scope run under masterJob, created
 * in onCreate and cancelled in onDestroy. AppleWebViewClient reads Apple's redirect URL and sends
 * the token request.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.OAuthProvider
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.NetworkQuality
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.LoginManager
import com.valnonex.travelstoryssdk.databinding.ActivityLoginBinding
import com.valnonex.travelstoryssdk.extensions.setMarkdownText
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implementing CoroutineScope lets a bare launch run under Dispatchers.Main plus masterJob, so
 * those coroutines end when the activity is destroyed.
 */
class LoginActivity : BaseActivity(), CoroutineScope {
    lateinit var auth: FirebaseAuth
    lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var binding: ActivityLoginBinding
    private var dark = false
    /**
     * Set to false by facebookLoginButton and to true by sign_in_with_apple_button, then read by
     * agreeBtn to choose siwa() or the Facebook login.
     */
    private var apple = false
    lateinit var appleAuthURLFull: String
    lateinit var appleAuthCode: String
    lateinit var appledialog: Dialog
    lateinit var appleClientSecret: String
    /**
     * Being lateinit, it must be assigned before coroutineContext is read, or access throws;
     * onCreate assigns it before any launch on this scope.
     */
    lateinit var masterJob: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    // Result launcher for Google Sign In
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The returned task goes to handleGoogleResult, which checks whether it succeeded.
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            handleGoogleResult(task)
        } else {
            // Any non-OK result code, such as a cancelled picker, clears the progress indicator
            // that google() showed before starting the intent.
            hideProgress()
            // Show user-friendly error for failed sign-in
            showError(
                "Sign-in Failed",
                "Google sign-in was cancelled or failed. Please try again."
            )
        }
    }

    var token = ""
    /**
     * Set by AppleWebViewClient.handleUrl to the first_name query parameter when the redirect URL
     * contains "email".
     */
    var name = ""

    companion object {
        /**
         * Intent extra key; when the extra is present its boolean decides skipping ahead of the
         * "allow_account_skip" remote config value.
         */
        const val ACCOUNT_SKIP_PARAM = "accountSkip"
    }

    /**
     * Check if account skip is allowed - single source of truth
     * Priority: Intent parameter > Remote Config
     */
    private fun isAccountSkipAllowed(): Boolean {
        // Check intent parameter first
        val intentValue = if (intent.hasExtra(ACCOUNT_SKIP_PARAM)) {
            // hasExtra separates "absent" from "false". With the extra set to false, skipping is
            // off even if remote config allows it. With no extra, remote config decides.
            intent.getBooleanExtra(ACCOUNT_SKIP_PARAM, false)
        } else null

        // Use intent value if present, otherwise check Remote Config
        return intentValue ?: remoteConfig.getBoolean("allow_account_skip")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so inflated views use it. UNDEFINED keeps
        // dark at its initial false, and no other mode matches a branch.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                setTheme(R.style.AppTheme)
            }
        }
        super.onCreate(savedInstanceState)
        auth = FirebaseAuth.getInstance()
        // Created here, before any coroutine starts on this activity's scope.
        masterJob = Job()
        binding = ActivityLoginBinding.inflate (layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        sendScreen("Login")

        // With no Facebook manager the button is hidden, and agreeBtn's safe call also does
        // nothing.
        if (LoginManager.getInstance(this).facebookLoginManager == null) {
            binding.facebookLoginButton.visibility = View.GONE
        }

        // A new random state value each time the screen is created, placed in the Apple
        // authorization URL.
        val state = UUID.randomUUID().toString()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        // Builds the Apple authorization URL from string resources plus the state value above.
        appleAuthURLFull = getString(R.string.siwa_auth_url) + "?" +
                "response_type=code" +
                "&v=1.1.6" +
                "&response_mode=form_post" +
                "&client_id=" + getString(R.string.siwa_client_id) + // Get Client Id from values/strings.xml
                "&scope=name%20email" +
                "&state=" + state +
                "&redirect_uri=" + getString(R.string.siwa_redirect_uri) // Get Redirect Uri from values/strings.xml

        if (dark) binding.buttonBack.setImageResource(R.drawable.ic_back_w)

        val forcedLogin = remoteConfig.getBoolean("forced_log_in")
        val forcedAfterOnboarding = getBooleanParam("forced_after_onboarding", false)

        // The back button is hidden only under forced login outside the after-onboarding case. For
        // example, forced true with after-onboarding false hides it, and forced true with
        // after-onboarding true keeps it.
        if (forcedLogin && !forcedAfterOnboarding) {
            binding.buttonBack.visibility = View.GONE
        }

        // GlobalScope on IO, so this event report is not cancelled with masterJob.
        if(forcedLogin) GlobalScope.launch(Dispatchers.IO) {
            TravelStorys.getInstance().reportEvent("forced_log_in_shown", context = this@LoginActivity)
        }

        // Show/hide "Not now" button based on centralized logic
        if (isAccountSkipAllowed()) {
            binding.notNowButton.visibility = View.VISIBLE
        } else {
            binding.notNowButton.visibility = View.GONE
        }
    }

    /**
     * Back icon handler, which reads only remote config and ignores the intent extra. When
     * allow_account_skip is false and forced_log_in is true the click does nothing, and every
     * other combination calls back(DOWN).
     */
    fun iconClick(view: View) {
        when (view.id) {
            R.id.buttonBack -> {
                // If skip is disabled but forced login is on, don't allow back
                val allowSkip = remoteConfig.getBoolean("allow_account_skip")
                val forcedLogin = remoteConfig.getBoolean("forced_log_in")

                if (!allowSkip && forcedLogin) {
                    // Cannot go back - user must log in
                    return
                }

                if(remoteConfig.getBoolean("allow_account_skip") && forcedLogin) {
                    back(DOWN)
                }
                else {
                    back(DOWN)
                }
            }
        }
    }

    /**
     * Routes clicks by view id, and ids not listed are ignored.
     */
    fun buttonClick(view: View) {
        when (view.id) {
            R.id.signOutGoogle -> {
                googleSignInClient.signOut()
            }
            R.id.notNowButton -> {
                // Use centralized logic to check if skip is allowed
                if (isAccountSkipAllowed()) {
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance()
                            .reportEvent("account_skip", context = this@LoginActivity)
                    }
                    finish()
                }
            }
            R.id.googleButton -> {
                google()
            }
            // Closes the terms overlay and makes the login buttons reachable by accessibility
            // services again after the Apple path hid them.
            R.id.disagreeBtn -> {
                binding.tosAcknowledge.visibility = View.GONE
                binding.darkBg.visibility = View.GONE
                binding.LoginButtons.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            }
            // Closes the overlay, then starts whichever provider the apple flag selects.
            R.id.agreeBtn -> {
                this.binding.tosAcknowledge.visibility = View.GONE
                this.binding.darkBg.visibility = View.GONE
                binding.LoginButtons.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                if(apple) {
                    siwa()
                }
                    else {
                    // Facebook login runs inside this callback; the button is disabled and
                    // progress shown only when a Facebook manager exists.
                    showLoginHeadsUpWhenNeeded(true) {
                        val loginManager = LoginManager.getInstance(this)
                        val facebookLoginManager = loginManager.facebookLoginManager
                        facebookLoginManager?.let {
                            it.login(this)
                            this.binding.facebookLoginButton.isEnabled = false
                            showProgress("Logging in...")
                        }
                    }
                }
            }
            R.id.loginButton -> {
                openActivity(LoginPasswordActivity::class.java, true, LEFT)
            }
            // Does not log in directly: it clears apple and shows the terms overlay, so agreeBtn
            // later starts Facebook. Unlike the Apple path, it leaves accessibility on the buttons
            // unchanged.
            R.id.facebookLoginButton -> {
                this.apple = false
                this.binding.tosText.setMarkdownText("By signing in you agree to our [href=https://company.example/terms/]Terms of Service[/href] and [href=https://company.example/privacy/]Privacy Policy[/href]")
                this.binding.tosAcknowledge.visibility = View.VISIBLE
                this.binding.darkBg.visibility = View.VISIBLE
            }
            // Also hides the login buttons from accessibility and sends a focus event from the
            // overlay so assistive tools move to the terms.
            R.id.sign_in_with_apple_button -> {
                System.out.println("[SIGN IN PRESSED]")
                this.apple = true
                this.binding.tosText.setMarkdownText("By signing in you agree to our [href=https://company.example/terms/]Terms of Service[/href] and [href=https://company.example/privacy/]Privacy Policy[/href]")
                this.binding.tosAcknowledge.visibility = View.VISIBLE
                this.binding.darkBg.visibility = View.VISIBLE
                binding.LoginButtons.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO
                binding.tosAcknowledge.sendAccessibilityEvent(
                    AccessibilityEvent.TYPE_VIEW_FOCUSED
                )
            }
            R.id.registerButton -> {
                // Check network connectivity before proceeding with registration
                if (dataManager.network.quality != NetworkQuality.GOOD_QUALITY) {
                    showError(
                        "No Internet Connection",
                        "Registration requires an internet connection. Please check your connection and try again."
                    )
                    return
                }
                openActivity(LoginRegisterActivity::class.java, true, LEFT)
            }
        }
    }

    fun disableFacebookLoginButton() { this.binding.facebookLoginButton.isEnabled = false }
    fun enableFacebookLoginButton() { this.binding.facebookLoginButton.isEnabled = true }

    /**
     * On success, signInWithGoogle runs on IO within this activity's scope, so destroying the
     * activity cancels it. On failure, the exception is logged, progress is cleared and an error
     * shows.
     */
    private fun handleGoogleResult(completedTask: Task<GoogleSignInAccount>) {
        if (completedTask.isSuccessful) {
            val account = completedTask.result
            launch (Dispatchers.IO) {
                signInWithGoogle(account)
            }
        } else {
            println("Google sign in error ${completedTask.exception}")
            hideProgress()
            showError(
                "Sign-in Failed",
                "Failed to sign in with Google. Please try again."
            )
        }
    }

    /**
     * Returns right after adding the completion listener, and the remaining work happens in the
     * listener.
     */
    private suspend fun signInWithGoogle(account: GoogleSignInAccount?) {
        val credential = GoogleAuthProvider.getCredential(account?.idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener { task: Task<AuthResult> ->
                if (task.isSuccessful) {
                    println("Google sign in success. Firebase id: ${task.result.user?.uid}")
                    // A missing given name, family name or email becomes an empty string. uid!!
                    // expects a Firebase user on a successful result.
                    val firstName = account?.givenName
                    val lastName = account?.familyName
                    val email = account?.email
                    val uid = task.result.user?.uid

                    lifecycleScope.launch {
                        completeGoogleSignIn(uid!!, email ?: "", firstName ?: "", lastName ?: "")
                    }
                } else {
                    // A Firebase failure clears progress and shows an error.
                    println("[GOOGLE] Error signing into Firebase with credential. ${task.exception}")
                    hideProgress()
                    // Show user-friendly error for authentication failures
                    showError(
                        "Authentication Failed",
                        "Failed to authenticate with Google. Please try again."
                    )
                }
            }
    }

    private fun google() {
        // Check network connectivity before proceeding with sign-in
        if (dataManager.network.quality != NetworkQuality.GOOD_QUALITY) {
            showError(
                "No Internet Connection",
                "Please check your internet connection and try again."
            ) {
                hideProgress()
            }
            return
        }
        showProgress("Logging in...")
        // The result comes back through launcher, defined above.
        launcher.launch(googleSignInClient.signInIntent)
    }

    /**
     * Signs in through Firebase with the "apple.com" OAuth provider, asking for the email and name
     * scopes. Both branches pass the sub claim, email and split display name to
     * completeAppleSignIn.
     */
    private fun siwa() {
        showProgress("Logging in...")
        val provider = OAuthProvider.newBuilder("apple.com")
        provider.scopes = mutableListOf("email", "name")
        // A pending result exists when an earlier provider flow is still in progress. Both
        // branches complete the sign-in.
        val pending = auth.pendingAuthResult
        if (pending != null) {
            pending
                .addOnSuccessListener { authResult: AuthResult? ->
                    println("Auth Result: ${authResult?.user}")
                    println("Auth Result additional: ${authResult?.additionalUserInfo}")
                    // Splits on single spaces: "Ann Lee" gives first "Ann" and last "Lee", and a
                    // null name gives [""], so both parts are empty. A missing sub or email
                    // becomes the text "null" through toString.
                    val name = authResult?.user?.displayName.orEmpty().split(" ")
                    val sub = authResult?.additionalUserInfo?.profile?.get("sub").toString()
                    lifecycleScope.launch {
                        completeAppleSignIn(sub, authResult?.user?.email.toString(), name[0], name.getOrElse(1) { "" })
                    }
                }
                .addOnFailureListener { hideProgress() }
        } else {
            // With no pending result, Firebase opens its own sign-in activity for the provider.
            println("pending:null")
            auth
                .startActivityForSignInWithProvider(this, provider.build())
                .addOnSuccessListener { authResult: AuthResult ->
                    val user = authResult.user
                    // A missing display name or a one-word name leaves the missing parts empty.
                    // For example, "Mary Ann Smith" gives first
                    // "Mary" and last "Ann".
                    val name = user!!.displayName.orEmpty().split(" ")
                    val firstName = name[0]
                    val lastName = name.getOrElse(1) { "" }
                    val email = user.email.toString()
                    // additionalUserInfo!! expects provider info on success, and a missing sub
                    // becomes the text "null".
                    val sub = authResult.additionalUserInfo!!.profile?.get("sub").toString()
                    println("[SIWA]: $sub")
                    lifecycleScope.launch {
                        completeAppleSignIn(sub, email, firstName, lastName)
                    }
                }
                .addOnFailureListener { e: Exception ->
                    println("[SIWA] activitySignIn:onFailure $e")
                    // Failure is logged and progress hidden, with no error dialog.
                    hideProgress()
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels coroutines started on this activity's scope, such as the Google IO coroutine.
        // GlobalScope launches keep running.
        masterJob.cancel()
    }

    override fun onBackPressed() {
        // Under forced_log_in, system back is always ignored, whatever the skip settings;
        // iconClick instead still allows back when skipping is allowed.
        if(remoteConfig.getBoolean("forced_log_in")) return
        back(DOWN)
    }

    /**
     * Every result is also handed on to the Facebook sign-in, which takes only its own request's.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LoginManager.getInstance(this).facebookLoginManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Watches the Apple authorization page in a WebView, handles loads of the redirect URI and
     * resizes the view after each page.
     */
    inner class AppleWebViewClient : WebViewClient() {
        /**
         * This overload returns true for every request, so the WebView loads none of them itself.
         * Redirect URLs are parsed first.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request!!.url.toString().startsWith(getString(R.string.siwa_redirect_uri))) {
                handleUrl(request.url.toString())
                // Dismisses appledialog whenever "success=" appears, for both true and false.
                if (request.url.toString().contains("success=")) appledialog.dismiss()
                return true
            }
            return true
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // This overload returns false for other URLs, letting the WebView load them.
            if (url.startsWith(getString(R.string.siwa_redirect_uri))) {
                handleUrl(url)
                if (url.contains("success=")) appledialog.dismiss()
                return true
            }
            return false
        }

        /**
         * Sets the WebView height to 90% of the visible window; for example, a 2000 px visible
         * frame gives 1800 px.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // Get the visible frame of the screen
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)

            // Ensure layout params are not null to prevent crashes
            val layoutParams = view?.layoutParams
            if (layoutParams != null) {
                // Calculate 90% of the screen height
                val height = (rect.height() * 0.9f).toInt()
                layoutParams.height = height
            }

            // Set the layout parameters back to the view
            view?.layoutParams = layoutParams
        }

        /**
         * success=true reads code and client_secret, using an empty string when absent, and logs
         * only whether each arrived. success=false logs an error, and any other value is ignored.
         */
        private fun handleUrl(url: String) {
            val uri = Uri.parse(url)
            if (uri.getQueryParameter("success") == "true") {

                this@LoginActivity.appleAuthCode = uri.getQueryParameter("code") ?: ""
                Log.i("Apple Code: ", if (this@LoginActivity.appleAuthCode.isEmpty()) "missing" else "received")

                this@LoginActivity.appleClientSecret = uri.getQueryParameter("client_secret") ?: ""
                Log.i("Apple Client Secret: ", if (this@LoginActivity.appleClientSecret.isEmpty()) "missing" else "received")

                var userFirstName = ""
                var userLastName = ""
                var userEmail = ""
                // A substring test on the whole URL. When it passes, missing parameters become the
                // text "null" through toString. Otherwise names and email stay empty.
                if (url.contains("email")) {
                    userFirstName = uri.getQueryParameter("first_name").toString()
                    this@LoginActivity.name = userFirstName
                    Log.i("Apple User First Name: ", userFirstName)
                    val userMiddleName = uri.getQueryParameter("middle_name").toString()
                    Log.i("Apple User Middle Name: ", userMiddleName)
                    userLastName = uri.getQueryParameter("last_name").toString()
                    Log.i("Apple User Last Name: ", userLastName)
                    userEmail = uri.getQueryParameter("email").toString()
                    Log.i("Apple User Email: ", userEmail)


                }

                // Runs only on the success=true path, with the values collected above.
                requestForAccessToken(appleAuthCode, appleClientSecret, userFirstName, userLastName, userEmail)

            } else if (uri.getQueryParameter("success") == "false") {
                Log.e("ERROR", "We couldn't get the Auth Code")
            }
        }

        /**
         * Builds a form-encoded authorization_code request body from the code, the redirect URI
         * and client ID resources, and the client secret.
         */
        private fun requestForAccessToken(
            code: String,
            clientSecret: String,
            firstName: String,
            lastName: String,
            email: String,
        ) {
            // Starts empty and is passed in a new ObjectRef holding that empty string.
            var appleToken = ""
            val data =
                "grant_type=authorization_code&code=" + code + "&redirect_uri=" + getString(R.string.siwa_redirect_uri) +
                        "&client_id=" + getString(R.string.siwa_client_id) + "&client_secret=" + clientSecret

            GlobalScope.launch {
                // GlobalScope means onDestroy does not cancel this call.
                requestAppleAccessToken(this@LoginActivity, Ref.ObjectRef<String>().apply { element = appleToken }, data, email, firstName, lastName)
            }
        }
    }
}
