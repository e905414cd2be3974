/*
 * Shows a full-screen dialog where the user picks a point and a radius on a MapLibre map, then
 * passes them to onApply. The chosen coordinates and radius live in saveable state. The map and
 * its loaded style live in plain remembered state, and an effect redraws the "pin" and "radius"
 * GeoJSON sources whenever the point, radius or style changes. NativePickerMap creates one
 * MapView, mirrors the host lifecycle onto it and calls onReady when the map is available. onReady
 * installs the style, layers and long-press listener, then publishes the style so drawing can
 * begin. A failure flag from tiles shows a retry button, which bumps a key that rebuilds the map.
 */
package dev.belvovik.eunomia.ui.locations

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import dev.belvovik.eunomia.EunomiaApplication
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.location.CoordinateParser
import dev.belvovik.eunomia.domain.location.GeoPoint
import dev.belvovik.eunomia.domain.location.RadiusSteps
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.Style
import org.maplibre.android.module.http.HttpRequestUtil
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LocationMapPicker(
    initialPoint: GeoPoint?,
    initialRadius: Int,
    onDismiss: () -> Unit,
    onApply: (GeoPoint, Int) -> Unit,
    tiles: NeptuneMapTiles =
        (LocalContext.current.applicationContext as EunomiaApplication).container.mapTiles,
    styleJson: String = NeptuneMapTiles.STYLE,
) {
    // Both coordinates start null when there is no initial point, and each survives recreation
    // through rememberSaveable.
    var latitude by rememberSaveable { mutableStateOf(initialPoint?.latitude) }
    var longitude by rememberSaveable { mutableStateOf(initialPoint?.longitude) }
    var radius by rememberSaveable { mutableIntStateOf(initialRadius) }
    // current is non-null only when both coordinates are set.
    val current = latitude?.let { lat ->
        longitude?.let { lng -> GeoPoint(lat, lng) }
    }
    // Neither map nor style is saveable. Both stay null until the style callback in onReady runs,
    // and the retry button resets them to null.
    val map = remember { mutableStateOf<MapLibreMap?>(null) }
    val style = remember { mutableStateOf<Style?>(null) }
    // Used as the key around the map, so incrementing it disposes the old MapView and builds a new
    // one.
    var mapGeneration by remember { mutableIntStateOf(0) }
    val mapFailed by tiles.failed.collectAsState()
    val context = LocalContext.current

    // Every selection passes through here, whether it comes from a long press or from the Center
    // button.
    fun select(selected: LatLng) {
        // For example, a longitude of 190 becomes (730 % 360) - 180 = -170, and 180 becomes -180.
        latitude = selected.latitude.coerceIn(-90.0, 90.0)
        // Wrap the longitude into [-180, 180).
        longitude = ((selected.longitude + 540) % 360) - 180
    }
    // The listeners are registered once, inside onReady. These holders let them read the latest
    // select function, point and radius instead of the values captured at first composition.
    val currentSelect = rememberUpdatedState(::select)
    val currentPoint = rememberUpdatedState(current)
    val currentRadius = rememberUpdatedState(radius)
    // Runs once when the dialog enters composition, so a failure left over from an earlier map is
    // not shown.
    LaunchedEffect(Unit) { tiles.failed.value = false }
    // Restarts on any change to the point, the radius or the loaded style. Nothing is drawn until
    // the style exists, because the sources are added only in the style callback.
    LaunchedEffect(current, radius, style.value) {
        val loaded = style.value ?: return@LaunchedEffect
        // An empty FeatureCollection clears the pin when there is no point.
        loaded.getSourceAs<GeoJsonSource>("pin")?.let { source ->
            if (current == null) source.setGeoJson(FeatureCollection.fromFeatures(emptyArray<Feature>()))
            else source.setGeoJson(Point.fromLngLat(current.longitude, current.latitude))
        }
        // The radius source gets a polygon with one ring built from the points that radiusBoundary
        // returns, or an empty collection when there is no point.
        loaded.getSourceAs<GeoJsonSource>("radius")?.let { source ->
            if (current == null) source.setGeoJson(FeatureCollection.fromFeatures(emptyArray<Feature>()))
            else source.setGeoJson(
                Polygon.fromLngLats(
                    listOf(radiusBoundary(current, radius).map { Point.fromLngLat(it.longitude, it.latitude) }),
                ),
            )
        }
    }

    // Turning off the platform default width lets the dialog use the full screen width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.location_map_title)) }, navigationIcon = { TextButton(onDismiss) { Text(stringResource(R.string.location_map_cancel)) } }) }) { padding ->
            Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
                Text(stringResource(R.string.location_map_help), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.location_map_privacy), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // The key wraps NativePickerMap, so a new generation creates a new map.
                key(mapGeneration) {
                    NativePickerMap(
                        modifier = Modifier.weight(1f).fillMaxWidth().padding(top = 8.dp).testTag("location-map"),
                        tiles = tiles,
                        onReady = { loaded ->
                            loaded.setStyle(Style.Builder().fromJson(styleJson)) { editor ->
                                editor.addSource(GeoJsonSource("radius"))
                                editor.addSource(GeoJsonSource("pin"))
                                // Layers draw in the order they are added: fill, then outline,
                                // then pin, which keeps the pin on top of the circle.
                                editor.addLayer(FillLayer("radius-fill", "radius").withProperties(PropertyFactory.fillColor("#2E6D91"), PropertyFactory.fillOpacity(0.18f)))
                                editor.addLayer(LineLayer("radius-line", "radius").withProperties(PropertyFactory.lineColor("#2E6D91"), PropertyFactory.lineWidth(2f)))
                                editor.addLayer(CircleLayer("pin-layer", "pin").withProperties(PropertyFactory.circleColor("#B3261E"), PropertyFactory.circleStrokeColor("#FFFFFF"), PropertyFactory.circleStrokeWidth(2f), PropertyFactory.circleRadius(8f)))
                                // The map is published only after the style has loaded, so the
                                // Center button stays disabled until then.
                                map.value = loaded
                                loaded.uiSettings.attributionGravity = Gravity.BOTTOM or Gravity.START
                                // Returning true marks the long press as consumed.
                                loaded.addOnMapLongClickListener { selected -> currentSelect.value(selected); true }
                                loaded.addOnMapClickListener { false }
                                // On first load, the camera moves to any point that already
                                // exists. Latitude is clamped to ±85 for the camera only, and the
                                // stored value is left unchanged.
                                currentPoint.value?.let { loaded.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude.coerceIn(-85.0, 85.0), it.longitude), radiusZoom(it, currentRadius.value))) }
                                // This is set last, which starts the drawing effect with the
                                // current point and radius.
                                style.value = editor
                            }
                        },
                    )
                }
                // runCatching keeps a failed startActivity, for example when no app can open the
                // link, from escaping the click handler.
                TextButton({ runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.openstreetmap.org/copyright"))) } }) { Text(stringResource(R.string.location_map_attribution)) }
                if (mapFailed) {
                    Text(stringResource(R.string.location_map_failed), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    // Clearing style and map before bumping the generation stops the drawing
                    // effect and the buttons from touching the discarded map.
                    TextButton({ tiles.failed.value = false; style.value = null; map.value = null; mapGeneration += 1 }) { Text(stringResource(R.string.location_map_retry)) }
                }
                Text(current?.let(CoordinateParser::format) ?: stringResource(R.string.location_map_empty), style = MaterialTheme.typography.bodySmall)
                Row(verticalAlignment = Alignment.Top) {
                    // Taking the camera target through select applies the same clamping and
                    // wrapping as a long press.
                    TextButton({ map.value?.cameraPosition?.target?.let(::select) }, enabled = map.value != null) { Text(stringResource(R.string.location_map_center)) }
                    // Moves the camera back to the selected point, using the same clamped latitude
                    // and radiusZoom as the first load.
                    TextButton({ current?.let { point -> map.value?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(point.latitude.coerceIn(-85.0, 85.0), point.longitude), radiusZoom(point, radius))) } }, enabled = current != null) { Text(stringResource(R.string.location_map_fit)) }
                }
                // The value that RadiusField reports is looked up in RadiusSteps.meters to get the
                // stored radius.
                RadiusField(radius) { radius = RadiusSteps.meters[it] }
                // Apply is enabled only when both coordinates are set.
                Button({ current?.let { onApply(it, radius) } }, Modifier.fillMaxWidth().padding(vertical = 8.dp), current != null) { Text(stringResource(R.string.location_map_apply)) }
            }
        }
    }
}

/**
 * Hosts a native MapView inside Compose, keeps its lifecycle callbacks paired with the host
 * lifecycle, and calls onReady once the map is available.
 */
@Composable
private fun NativePickerMap(
    modifier: Modifier,
    tiles: NeptuneMapTiles,
    onReady: (MapLibreMap) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Created once per composition of this subtree. MapLibre is initialised and the HTTP client is
    // set before the MapView exists, so its requests go through tiles.client. onCreate gets null
    // because no saved view state is kept.
    val mapView = remember {
        MapLibre.getInstance(context.applicationContext)
        HttpRequestUtil.setOkHttpClient(tiles.client)
        MapView(
            context,
            MapLibreMapOptions.createFromAttributes(context).textureMode(true),
        ).also { it.onCreate(null) }
    }
    DisposableEffect(mapView, lifecycleOwner.lifecycle) {
        // These flags record which callbacks have already been sent, so each onStart or onResume
        // is matched by exactly one onStop or onPause.
        var started = false
        var resumed = false
        // Mirror the host lifecycle onto the MapView.
        fun sync() {
            val state = lifecycleOwner.lifecycle.currentState
            val wantsStart = state.isAtLeast(Lifecycle.State.STARTED)
            val wantsResume = state.isAtLeast(Lifecycle.State.RESUMED)
            // Start is sent before resume on the way up, and pause before stop on the way down.
            // For example, going from RESUMED to CREATED sends onPause and then onStop.
            if (wantsStart && !started) {
                mapView.onStart()
                started = true
            }
            if (wantsResume && !resumed) {
                mapView.onResume()
                resumed = true
            } else if (!wantsResume && resumed) {
                mapView.onPause()
                resumed = false
            }
            if (!wantsStart && started) {
                mapView.onStop()
                started = false
            }
        }
        val observer = LifecycleEventObserver { _, _ -> sync() }
        lifecycleOwner.lifecycle.addObserver(observer)
        // This covers the current state right away. If the observer's catch-up events have already
        // synced, the flags turn this call into a no-op.
        sync()
        // Runs when the generation key changes, when the dialog leaves composition, or when the
        // lifecycle owner changes. Any open pause or stop is sent before onDestroy.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            if (resumed) mapView.onPause()
            if (started) mapView.onStop()
            mapView.onDestroy()
        }
    }
    // The factory returns the remembered view and asks it for the map, and onReady runs when the
    // map is ready.
    AndroidView(
        factory = { mapView.apply { getMapAsync(onReady) } },
        modifier = modifier,
    )
}
