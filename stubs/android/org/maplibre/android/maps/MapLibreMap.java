/* Stand-in for the MapLibre Android SDK (a native map renderer that cannot run on the JVM): only the members the app calls. */
package org.maplibre.android.maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.module.http.HttpRequestUtil;

/**
 * The map's camera, style and listeners. Each time the style or the camera changes, the raster
 * tile under the camera's centre is requested through {@link HttpRequestUtil}'s client.
 */
public final class MapLibreMap {
    public interface OnMapLongClickListener { boolean onMapLongClick(LatLng point); }

    public interface OnMapClickListener { boolean onMapClick(LatLng point); }

    private final UiSettings uiSettings = new UiSettings();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<Call> loads = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private Style style;

    public UiSettings getUiSettings() { return uiSettings; }

    public CameraPosition getCameraPosition() { return camera; }

    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        style = builder.build();
        // The callback runs at once, inside this call; MapLibre loads the style in the background
        // and calls it later.
        callback.onStyleLoaded(style);
        loadTiles();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.getCameraPosition();
        loadTiles();
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) { longClickListeners.add(listener); }

    /**
     * Never called here, unlike in MapLibre, which calls these on a tap.
     */
    public void addOnMapClickListener(OnMapClickListener listener) { clickListeners.add(listener); }

    /** A long press at [point], as the user's finger would give it. */
    public void performLongClick(LatLng point) {
        for (OnMapLongClickListener listener : longClickListeners) if (listener.onMapLongClick(point)) return;
    }

    synchronized void cancelLoads() {
        for (Call call : loads) call.cancel();
        loads.clear();
    }

    private synchronized void loadTiles() {
        if (style == null) return;
        LatLng target = camera.target;
        // Only the tile under the camera centre is fetched per template, and its body is dropped;
        // MapLibre fetches and draws every tile in view.
        for (String template : style.tileTemplates()) {
            int z = (int) Math.max(style.minZoom(), Math.min(style.maxZoom(), Math.floor(camera.zoom)));
            int n = 1 << z;
            double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, target.getLatitude())));
            int x = Math.min(n - 1, (int) Math.floor((target.getLongitude() + 180) / 360 * n));
            int y = Math.min(n - 1, (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n));
            String url = template.replace("{z}", String.valueOf(z)).replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y));
            Call call = HttpRequestUtil.getClient().newCall(new Request.Builder().url(url).build());
            loads.add(call);
            call.enqueue(new Callback() {
                @Override public void onFailure(Call c, IOException e) {}

                @Override public void onResponse(Call c, Response response) { response.close(); }
            });
        }
    }
}
