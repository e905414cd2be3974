/* Stand-in for the MapLibre Android SDK (a native map renderer that cannot run on the JVM): only the members the app calls. */
package org.maplibre.android.maps;

import android.content.Context;

public final class MapLibreMapOptions {
    private boolean textureMode;

    public static MapLibreMapOptions createFromAttributes(Context context) { return new MapLibreMapOptions(); }

    public MapLibreMapOptions textureMode(boolean textureMode) {
        this.textureMode = textureMode;
        return this;
    }
}
