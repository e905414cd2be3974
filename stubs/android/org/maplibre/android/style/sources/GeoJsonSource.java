/* Stand-in for the MapLibre Android SDK (a native map renderer that cannot run on the JVM): only the members the app calls. */
package org.maplibre.android.style.sources;

import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;

/** Holds the GeoJSON last set on it. */
public class GeoJsonSource extends Source {
    private String json;

    public GeoJsonSource(String id) { super(id); }

    public void setGeoJson(FeatureCollection features) { json = features.toJson(); }

    public void setGeoJson(Geometry geometry) { json = geometry.toJson(); }

    public String getGeoJson() { return json; }
}
