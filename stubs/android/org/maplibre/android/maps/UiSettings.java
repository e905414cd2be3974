/* Stand-in for the MapLibre Android SDK (a native map renderer that cannot run on the JVM): only the members the app calls. */
package org.maplibre.android.maps;

public final class UiSettings {
    private int attributionGravity;

    public int getAttributionGravity() { return attributionGravity; }

    public void setAttributionGravity(int gravity) { attributionGravity = gravity; }
}
