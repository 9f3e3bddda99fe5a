/*
 * Builds the sign-in form, colours it from LoginSettings, and on the login button posts the
 * trimmed username and the password to the site's app/login address through one shared OkHttp
 * client. The answer arrives off the main thread and is passed through runOnUiThread to
 * onLoginAnswered. That method either shows a message or stores the token as the authorization
 * header, refreshes loaded pages and finishes with RESULT_OK. A flag set when registration is
 * opened lets onResume close this screen once the user is signed in there.
 */
package com.zalverel.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import com.hebbarskitchen.android.R
import com.zalverel.config.LoginSettings
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.Utils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException

/**
 * The sign-in screen: a username/password form checked by the site. Subclasses reuse the layout
 * and may replace what the login button does.
 */
open class BaseLoginActivity : AppCompatActivity() {

    /**
     * Subclasses can read the button, but only this class assigns it, in onCreate. Being lateinit,
     * reading it before onCreate throws.
     */
    protected lateinit var loginButton: Button
        private set

    private lateinit var messageView: TextView

    /**
     * Set when registration was opened from here, so a sign-in made there closes this screen too.
     */
    private var registrationOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        loginButton = findViewById(R.id.login_button)
        messageView = findViewById(R.id.login_message)
        val registration = findViewById<TextView>(R.id.registration)
        val forgottenPassword = findViewById<TextView>(R.id.forgotten_password_text)

        // Each colour goes through safeParseColor with its own fallback: white for the background,
        // the registration text's current colour for links, and gray for the button tint.
        val settings = LoginSettings.instance()
        findViewById<View>(R.id.login_background)
            .setBackgroundColor(Utils.safeParseColor(settings.backgroundColor, Color.WHITE))
        val linksColor = Utils.safeParseColor(settings.linksColor, registration.currentTextColor)
        registration.setTextColor(linksColor)
        forgottenPassword.setTextColor(linksColor)
        // The tint is replaced only when a button colour is configured. With a null or empty
        // setting the button keeps its theme tint.
        if (!settings.submitButtonBackgroundColor.isNullOrEmpty()) {
            ViewCompat.setBackgroundTintList(
                loginButton,
                ColorStateList.valueOf(Utils.safeParseColor(settings.submitButtonBackgroundColor, Color.GRAY))
            )
        }

        loginButton.setOnClickListener { login() }
        registration.setOnClickListener { showRegistration(it) }

        // A screen that sent the user here may say why (e.g. the page needs a subscriber).
        intent.getStringExtra("message")?.let { showMessage(it) }
    }

    /**
     * With the flag set and the user now authorized, this screen closes with RESULT_OK, so the
     * opener sees a completed sign-in.
     */
    override fun onResume() {
        super.onResume()
        if (registrationOpened && AuthorizeFunctions.isAuthorized()) {
            closeWithPositiveResult(true)
        }
    }

    /**
     * Sign-in can be skipped only when the opener allowed it; otherwise back leaves the app.
     */
    override fun onBackPressed() {
        // A missing extra reads as false, so by default finishAffinity closes this screen together
        // with the activities below it in the task.
        if (intent.getBooleanExtra(EXTRA_CAN_BACK, false)) {
            closeWithPositiveResult(false)
        } else {
            finishAffinity()
        }
    }

    /**
     * A true positive gives RESULT_OK and a false one gives RESULT_CANCELED; the activity finishes
     * in both cases.
     */
    protected fun closeWithPositiveResult(positive: Boolean) {
        setResult(if (positive) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    /**
     * Takes a View so its shape fits a click handler; the view itself is ignored.
     */
    @Suppress("UNUSED_PARAMETER")
    fun showRegistration(view: View) {
        registrationOpened = true
        startActivity(Intent(this, RegistrationActivity::class.java))
    }

    /**
     * An empty message leaves the message view as it was. The view is made visible here and is
     * never hidden again by this class.
     */
    private fun showMessage(message: String) {
        if (message.isEmpty()) return
        messageView.text = message
        messageView.visibility = View.VISIBLE
    }

    /**
     * Posts the form to the site. 200 answers {"token": …}, 401 answers {"message": …}, which is
     * shown as it is.
     */
    private fun login() {
        // The username is trimmed but the password is not, so spaces in a password are sent as
        // typed. If either field is empty, no request is made.
        val username = findViewById<EditText>(R.id.login_username).text.toString().trim()
        val password = findViewById<EditText>(R.id.login_password).text.toString()
        if (username.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.login_fields_empty))
            return
        }
        if (!CommonFunctions.hasInternet()) {
            showMessage(getString(R.string.error_internet))
            return
        }

        // Stays disabled until onLoginAnswered, so a second tap cannot send another request while
        // this one is pending.
        loginButton.isEnabled = false
        val request = Request.Builder()
            .url(SettingsUtils.getRootUrl() + "app/login")
            .post(FormBody.Builder().add("username", username).add("password", password).build())
            .build()
        // OkHttp calls back on a worker thread, so both outcomes go through runOnUiThread before
        // they touch views.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { onLoginAnswered(null, getString(R.string.error_internet)) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response. A missing body becomes an empty string, and a body that
                // is not a JSON object becomes an empty object, so the opt calls below return
                // empty strings instead of throwing.
                val body = response.use { it.body?.string().orEmpty() }
                val json = try {
                    JSONObject(body)
                } catch (e: JSONException) {
                    JSONObject()
                }
                // The token only counts on a 2xx answer. For example, a 401 with {"message":"Wrong
                // password"} gives the token "" and that message, while a 200 without a token
                // gives a null token and the generic login_failed text.
                val token = if (response.isSuccessful) json.optString("token") else ""
                val message = json.optString("message").ifEmpty { getString(R.string.login_failed) }
                runOnUiThread { onLoginAnswered(token.ifEmpty { null }, message) }
            }
        })
    }

    private fun onLoginAnswered(token: String?, message: String) {
        // If the user has already left, the late answer is dropped and the button is not touched.
        if (isFinishing) return
        loginButton.isEnabled = true
        if (token == null) {
            showMessage(message)
            return
        }
        AuthorizeFunctions.setAuthorizationHeader(token)
        CommonFunctions.updatingLoadedPages()
        closeWithPositiveResult(true)
    }

    companion object {
        const val EXTRA_CAN_BACK = "EXTRA_CAN_BACK"

        /**
         * One client serves every instance and is created on the first login. Kotlin's lazy is
         * synchronized by default, so concurrent first uses still share a single client.
         */
        private val httpClient: OkHttpClient by lazy { OkHttpClient() }
    }
}
