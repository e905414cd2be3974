package dev.belvovik.eunomia.ui.locations

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.stringResource
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.location.GeoPoint
import java.util.Locale
import kotlin.math.roundToInt

// The location editor's top bar, field texts and system hand-offs, built on the editor's own pieces.

/** The outcome of the last "use current location", shown under the coordinates. */
sealed interface FixFeedback {
    data class Found(val accuracyMeters: Float?) : FixFeedback
    data object PermissionDenied : FixFeedback
    data object LocationOff : FixFeedback
    data object Unavailable : FixFeedback
}

/** The icons the editor's top bar shows. */
internal object LocationEditIcons {
    val back: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.task_edit_back))
    }
    val delete: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.location_edit_delete))
    }
}

/** Asks for fine and coarse location; [onResult] hears whether either was granted. */
@Composable
internal fun rememberLocationPermissionRequest(onResult: (Boolean) -> Unit): () -> Unit {
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        onResult(grants.values.any { it })
    }
    return { launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) }
}

@Composable
internal fun LocationEditTitle(state: LocationEditUiState) = EditTitleText(rememberUpdatedState(state))()

@Composable
internal fun LocationEditNavigationIcon(onDone: () -> Unit) = DoneIconButton(onDone)()

@Composable
internal fun RowScope.LocationEditActions(viewModel: LocationEditViewModel, state: LocationEditUiState) =
    with(DeleteActionContent(viewModel, rememberUpdatedState(state))) { invoke() }

@Composable
internal fun NameSupportingText(state: LocationEditUiState) = NameErrorText(rememberUpdatedState(state))()

@Composable
internal fun CoordinatesSupportingText(state: LocationEditUiState) = CoordinatesHintText(rememberUpdatedState(state))()

@Composable
internal fun RowScope.LocateButtonContent(state: LocationEditUiState) =
    with(UseCurrentLocationContent(rememberUpdatedState(state))) { invoke() }

/** Opens [point] in a maps app, labelled [label]; false when no app can show it. */
internal fun openInMaps(context: Context, point: GeoPoint, label: String): Boolean {
    val coordinates = String.format(Locale.ROOT, "%f,%f", point.latitude, point.longitude)
    val uri = Uri.parse("geo:$coordinates?q=$coordinates(${Uri.encode(label)})")
    return try {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
}

/** This app's page in the system settings, where its permissions are changed. */
internal fun openAppSettings(context: Context) {
    context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}

/** The system's location switch. */
internal fun openLocationSettings(context: Context) {
    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Meters below 1 km, one decimal of km below 10 km, whole km above. */
@Composable
fun formatDistance(meters: Number): String {
    val value = meters.toDouble()
    return when {
        value < 1_000 -> stringResource(R.string.distance_meters, value.roundToInt())
        value < 10_000 -> stringResource(R.string.distance_kilometers_decimal, value / 1_000)
        else -> stringResource(R.string.distance_kilometers, (value / 1_000).roundToInt())
    }
}
