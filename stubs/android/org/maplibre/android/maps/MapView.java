/* Stand-in for the MapLibre Android SDK (a native map renderer that cannot run on the JVM): only the members the app calls. */
package org.maplibre.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;

/** A plain view: the map's state and tile loading run, nothing is rendered. */
public class MapView extends View {
    private final MapLibreMap map = new MapLibreMap();
    private boolean destroyed;

    public MapView(Context context, MapLibreMapOptions options) {
        super(context);
        setBackgroundColor(Color.rgb(0xAA, 0xD3, 0xDF));
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {
        destroyed = true;
        map.cancelLoads();
    }

    /** Hands the map over on the main thread, as the real view does once it is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) callback.onMapReady(map);
        });
    }
}
