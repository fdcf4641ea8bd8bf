/*
 * Robolectric tests that drive the account screens through their real activities against the
 * in-process stub TourServer. Each test begins with Steps.start, which resets the app's singletons
 * and starts the server before MainActivity opens. Later steps type into fields, click, answer
 * dialogs and follow the activities the app starts. Assertions check three things together: the
 * visible texts or dialog texts, the stored Preferences user, and the server's users() and
 * purchases() lists.
 */
package com.valnonex.travelstorys

import android.app.Activity
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity
import com.valnonex.travelstoryssdk.ui.activities.LoginActivity
import com.valnonex.travelstoryssdk.ui.activities.LoginPasswordActivity
import com.valnonex.travelstoryssdk.ui.activities.LoginRegisterActivity
import com.valnonex.travelstoryssdk.ui.activities.MoreOptionsActivity
import com.valnonex.travelstoryssdk.ui.activities.PermissionsActivity
import com.valnonex.travelstoryssdk.ui.activities.SyncActivity
import com.valnonex.travelstoryssdk.ui.activities.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Steps the account and settings tests share. */
internal object Steps {
    /**
     * A getter, so every access reads the application of the current test.
     */
    val app get() = RuntimeEnvironment.getApplication()
    fun prefs() = PreferenceManager.getDefaultSharedPreferences(app)

    /** Starts the app on a device with an id, up to Permissions (first run) or Discovery ([returning] user). */
    fun start(returning: Boolean = false): Activity {
        // Reset comes first so no singleton keeps the previous test's context.
        AppHarness.reset()
        // A returning user skips the permissions and tutorial screens. commit writes the flags
        // synchronously, before MainActivity reads them.
        if (returning) prefs().edit().putBoolean("permissionsShown", true).putBoolean("tutorial", true).commit()
        // Touching the lazy server starts it and sets the API base property, so the app's calls
        // reach the stub.
        AppHarness.server
        return AppHarness.follow(AppHarness.open(MainActivity::class.java)) { it is PermissionsActivity || it is DiscoveryActivity }
    }

    /** Registers [email] with the app's own server call and keeps the user as the sign-in screens do. */
    fun signUp(email: String): User = TravelStorys.getInstance().register(email, "secret123", "Ann", "Lee", false)!!.also { Preferences(app).user = it }

    /**
     * Idling after the click lets the click's background work and started activities run before
     * the next step.
     */
    fun click(a: Activity, id: Int) { a.findViewById<View>(id)!!.performClick(); AppHarness.idle() }
    fun type(a: Activity, vararg f: Pair<Int, String>) = f.forEach { a.findViewById<TextView>(it.first)!!.text = it.second }

    /** Clicks the menu row that shows [text]. */
    fun clickRow(a: Activity, text: String) {
        // Depth-first search for the first TextView whose text equals the given text exactly.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v: View = find(a.window.decorView)!!
        // The label itself often has no click listener, so this climbs parents until one does.
        // Some ancestor must have a listener.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick(); AppHarness.idle()
    }

    /** Presses a button of the dialog on screen. */
    fun answer(button: Int = AlertDialog.BUTTON_POSITIVE) { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick(); AppHarness.idle() }
}

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private val app get() = Steps.app

    /**
     * follow returns at once if the given activity is already the registration screen. The same
     * password goes into both password fields.
     */
    private fun register(from: Activity, email: String): LoginRegisterActivity {
        val reg = AppHarness.follow(from) { it is LoginRegisterActivity } as LoginRegisterActivity
        Steps.type(reg, R.id.firstText to "Ann", R.id.lastText to "Lee", R.id.loginText to email, R.id.passwordText to "secret123", R.id.confirmPasswordText to "secret123")
        Steps.click(reg, R.id.registerButton)
        return reg
    }

    @Test
    fun registerSignsInAndRefusesTheSameEmailAgain() {
        Steps.start()
        val login = AppHarness.open(LoginActivity::class.java)
        Steps.click(login, R.id.registerButton)
        val reg = register(login, "ann@example.com")
        // follow returns its last activity even on timeout, so the type check is the real
        // assertion.
        assertTrue(AppHarness.follow(reg, 10000) { it is SyncActivity } is SyncActivity)
        // The stored user must carry the uid the server assigned and the logged-in type.
        assertEquals(User(AppHarness.server.users().single { it.email() == "ann@example.com" }.uid(), User.LOGGED_IN_TRAVELSTORYS, "ann@example.com"), Preferences(app).user)

        register(AppHarness.open(LoginRegisterActivity::class.java), "ann@example.com")
        // Gives the server time to reply before the dialog is read.
        AppHarness.idle(1000)
        assertTrue(AppHarness.dialogTexts().contains("Registration Failed"))
        // A count of one shows the duplicate was refused on the server, not only on screen.
        assertEquals(1, AppHarness.server.users().count { it.email() == "ann@example.com" })
    }

    @Test
    fun registerFieldChecksStopBeforeTheServer() {
        Steps.start()
        // Each case breaks one rule: blank first name, email without a domain suffix, mismatched
        // confirmation, and a 7-character password where 8 are required.
        val cases = listOf(
            listOf("", "bo@example.com", "secret123", "secret123") to R.id.firstTextLayout,
            listOf("Bo", "bo@example", "secret123", "secret123") to R.id.loginTextLayout,
            listOf("Bo", "bo@example.com", "secret123", "secret124") to R.id.confirmPasswordTextLayout,
            listOf("Bo", "bo@example.com", "secret1", "secret1") to R.id.passwordTextLayout)
        // A fresh activity per case keeps an earlier error from showing in a later case.
        val errors = cases.map { (f, layout) ->
            val reg = AppHarness.open(LoginRegisterActivity::class.java)
            Steps.type(reg, R.id.firstText to f[0], R.id.loginText to f[1], R.id.passwordText to f[2], R.id.confirmPasswordText to f[3])
            Steps.click(reg, R.id.registerButton)
            // An enabled button means no request was started.
            assertTrue(reg.findViewById<View>(R.id.registerButton)!!.isEnabled)
            reg.findViewById<TextInputLayout>(layout)!!.error.toString()
        }
        // Errors come back in the order of the cases list.
        assertEquals(listOf("Field cannot be blank", "Invalid email address", "Passwords do not match", "Password must be at least 8 characters long"), errors)
        assertTrue(AppHarness.dialogTexts().isEmpty())
        // No dialog and no server user confirm the checks stopped on the device.
        assertTrue(AppHarness.server.users().none { it.email() == "bo@example.com" })
    }

    @Test
    fun signInWithPasswordAndForgotPassword() {
        Steps.start()
        Steps.signUp("cy@example.com")
        // The account now exists on the server while the app is signed out.
        Preferences(app).user = User.NONE
        val login = AppHarness.open(LoginActivity::class.java)
        Steps.click(login, R.id.loginButton)
        val pw = AppHarness.follow(login) { it is LoginPasswordActivity }
        Steps.type(pw, R.id.loginText to "cy@example.com", R.id.passwordText to "wrong-pass")
        Steps.click(pw, R.id.submitButton)
        AppHarness.idle(1000)
        assertTrue(AppHarness.dialogTexts().contains("Invalid email or password. Please try again"))
        // A rejected password leaves the app signed out.
        assertEquals(User.NONE, Preferences(app).user)
        // Dismisses the error dialog before the second attempt.
        Steps.answer()

        Steps.type(pw, R.id.passwordText to "secret123")
        Steps.click(pw, R.id.submitButton)
        assertTrue(AppHarness.follow(pw, 10000) { it is SyncActivity } is SyncActivity)
        assertEquals("cy@example.com", Preferences(app).user.userEmail)
        assertTrue(Preferences(app).user.isLoggedIn)

        // follow has already consumed the earlier started intents, so the next one comes from this
        // click.
        Steps.click(pw, R.id.forgotPassword)
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://app.example/forgot", web.getStringExtra("url"))
    }

    @Test
    fun googleSignInAttemptEndsInTheAppsMessage() {
        Steps.start()
        val login = AppHarness.open(LoginActivity::class.java)
        Steps.click(login, R.id.googleButton)
        // Returns RESULT_OK with no data to the request the button started, so sign-in cannot
        // complete.
        val asked = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, null)
        AppHarness.idle()
        // The dialog texts come as title, message, then button.
        assertEquals(listOf("Sign-in Failed", "Failed to sign in with Google. Please try again.", "OK"), AppHarness.dialogTexts())
        assertEquals(User.NONE, Preferences(app).user)
    }

    @Test
    fun facebookSignInAttemptEndsInTheAppsMessage() {
        Steps.start()
        val login = AppHarness.open(LoginActivity::class.java)
        val button = login.findViewById<View>(R.id.facebookLoginButton)!!
        assertEquals(View.VISIBLE, button.visibility)
        Steps.click(login, R.id.facebookLoginButton)
        // The Facebook flow first shows the terms acknowledgement. The request starts only after
        // agreeing.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.tosAcknowledge)!!.visibility)
        Steps.click(login, R.id.agreeBtn)
        // The button stays disabled while the login request is open.
        assertFalse(button.isEnabled)
        val asked = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        AppHarness.idle()
        assertEquals(listOf("Login Cancelled", "Login with Facebook not completed. Please try again", "OK"), AppHarness.dialogTexts())
        // A cancelled result enables the button again.
        assertTrue(button.isEnabled)
    }

    @Test
    fun temporaryProfilePurchasesMoveOnSignIn() {
        // The stored branch string makes start produce a temporary user, which the next assert
        // checks.
        Steps.prefs().edit().putString("branch", "https://tours.example/?cmd=temp,gg&opdata=hotel=501,iap=gift-1/source=Harbor Inn/style=gold").commit()
        Steps.start(returning = true)
        val temp = Preferences(app).user
        assertTrue(temp.isLoggedTemporary)
        // the purchase the app records after a completed store purchase
        assertTrue(TravelStorys.getInstance().sendPurchaseInfo(temp, app, "2102", "tour_102", 499))

        // Opening registration with a temporary user shows a warning that must be answered before
        // typing.
        val reg = AppHarness.open(LoginRegisterActivity::class.java)
        assertTrue(AppHarness.dialogTexts().contains("Just a Heads Up"))
        Steps.answer()
        register(reg, "dee@example.com")
        AppHarness.idle(1000)
        assertTrue(AppHarness.dialogTexts().contains("Purchases Transferred"))
        Steps.answer()
        assertTrue(AppHarness.follow(reg, 10000) { it is SyncActivity } is SyncActivity)
        val uid = AppHarness.server.users().single { it.email() == "dee@example.com" }.uid()
        // The purchase made under the temporary uid now belongs to the new account only.
        assertEquals(listOf(2102), AppHarness.server.purchases().filter { it.uid() == uid }.map { it.product() })
        assertTrue(AppHarness.server.purchases().none { it.uid() == temp.uid })
        assertEquals(uid, Preferences(app).user.uid)
    }

    @Test
    fun startValidatesTheAccountThenManageAccountAndLogOut() {
        // The server does not know this uid, so start clears the stored user.
        Preferences(app).user = User(4242, User.LOGGED_IN_TRAVELSTORYS, "ghost@example.com")
        Steps.start(returning = true)
        assertEquals(User.NONE, Preferences(app).user)
        val known = Steps.signUp("gus@example.com")
        // The second start resets the singletons again. The user stored in preferences is kept
        // because the server knows it.
        val discovery = Steps.start(returning = true)
        assertEquals(known, Preferences(app).user)

        Steps.click(discovery, R.id.buttonAccount)
        val page = AppHarness.follow(discovery, 10000) { it is WebViewActivity }
        // Takes the hex token between "token=" and the next "&". The non-null assertions fail the
        // test if none is there.
        val token = Regex("token=([0-9a-f]+)&").find(page.intent.getStringExtra("url")!!)!!.groupValues[1]
        // Asks the server whether the token is valid for this uid.
        assertTrue(TravelStorys.getInstance().verifyAuth(token, known.uid.toString(), false))

        Steps.click(discovery, R.id.buttonMore)
        val more = AppHarness.follow(discovery) { it is MoreOptionsActivity }
        Steps.clickRow(more, "Log Out")
        // Answering the first dialog leads to the "Are you sure?" confirmation, which the second
        // answer accepts.
        Steps.answer()
        assertTrue(AppHarness.dialogTexts().contains("Are you sure?"))
        Steps.answer()
        assertEquals(User.NONE, Preferences(app).user)
        // After logout the menu offers Login in place of Log Out.
        assertTrue(AppHarness.texts(more).contains("Login"))
        assertFalse(AppHarness.texts(more).contains("Log Out"))
    }
}
