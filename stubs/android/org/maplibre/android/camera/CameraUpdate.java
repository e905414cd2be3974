/* Stand-in for the MapLibre Android SDK (a native map renderer that cannot run on the JVM): only the members the app calls. */
package org.maplibre.android.camera;

/** A camera move: the position it ends at. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) { this.position = position; }

    public CameraPosition getCameraPosition() { return position; }
}
