package dev.candelaria.sdk.android.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens the authorization URL in the browser and waits for the redirect. The redirect URI's
 * intent filter (in the app's manifest) routes the callback back to this singleTask activity,
 * which finishes with RESULT_OK and the callback URI as its data. Coming back without a callback
 * finishes with RESULT_CANCELED.
 */
class AuthorizationManagementActivity : Activity() {
    private var browserOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        browserOpened = savedInstanceState?.getBoolean(KEY_BROWSER_OPENED) ?: false
        // A callback that started a fresh instance is delivered at once.
        intent?.data?.let(::finishWithCallback)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let(::finishWithCallback)
    }

    override fun onResume() {
        super.onResume()
        if (isFinishing) return
        if (!browserOpened) {
            val url = intent.getStringExtra(EXTRA_URL) ?: return finishCanceled()
            browserOpened = true
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE))
        } else {
            // Back from the browser without a callback: the user left the login.
            finishCanceled()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_BROWSER_OPENED, browserOpened)
    }

    private fun finishWithCallback(uri: Uri) {
        setResult(RESULT_OK, Intent().setData(uri))
        finish()
    }

    private fun finishCanceled() {
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        private const val EXTRA_URL = "dev.candelaria.sdk.AUTHORIZATION_URL"
        private const val KEY_BROWSER_OPENED = "browserOpened"

        fun createStartIntent(context: Context, url: String): Intent =
            Intent(context, AuthorizationManagementActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
