/*
 * Shows the sign-in screen and hands the browser round-trip to LoginViewModel. The button passes
 * the launcher's launch function to startLogin. The activity result comes back to
 * handleLoginResult, which is given onLoggedIn to call. uiState decides between spinner and button
 * and supplies any error line.
 */
package dev.belvovik.eunomia.ui.auth

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.belvovik.eunomia.R

/** Sign-in through the browser; [onNotNow] leaves without signing in. */
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoggedIn: () -> Unit,
    onNotNow: () -> Unit,
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The launcher is registered during composition, before any click can launch it.
    // rememberLauncherForActivityResult keeps the same registration across recompositions.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        viewModel.handleLoginResult(result, onLoggedIn)
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The logo is decorative, so it has no content description.
        Image(painterResource(R.drawable.logo_mark), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(stringResource(R.string.login_message), textAlign = TextAlign.Center)
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center) }
        // While loading, the spinner replaces the button, so a second sign-in can't be started
        // mid-flight.
        if (state.isLoading) {
            CircularProgressIndicator()
        } else {
            Button(onClick = { viewModel.startLogin(launcher::launch) }) { Text(stringResource(R.string.login_sign_in)) }
        }
        // Not now stays available even while loading.
        TextButton(onClick = onNotNow) { Text(stringResource(R.string.login_not_now)) }
    }
}
