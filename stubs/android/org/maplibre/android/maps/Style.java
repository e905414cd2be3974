/* Stand-in for the MapLibre Android SDK (a native map renderer that cannot run on the JVM): only the members the app calls. */
package org.maplibre.android.maps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.Source;

/** A loaded style: its raster sources' tile templates, and the sources and layers added to it. */
public final class Style {
    public interface OnStyleLoaded { void onStyleLoaded(Style style); }

    public static final class Builder {
        private String json = "{}";

        public Builder fromJson(String json) {
            this.json = json;
            return this;
        }

        Style build() { return new Style(json); }
    }

    private final List<String> tileTemplates = new ArrayList<>();
    private int minZoom = 0;
    private int maxZoom = 22;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();

    private Style(String json) {
        try {
            JSONObject all = new JSONObject(json).optJSONObject("sources");
            if (all == null) return;
            for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
                JSONObject source = all.getJSONObject(it.next());
                JSONArray tiles = source.optJSONArray("tiles");
                if (tiles == null) continue;
                for (int i = 0; i < tiles.length(); i++) tileTemplates.add(tiles.getString(i));
                // One zoom range serves all templates, with the last source that has tiles setting
                // it; MapLibre keeps a range per source.
                minZoom = source.optInt("minzoom", minZoom);
                maxZoom = source.optInt("maxzoom", maxZoom);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid style", e);
        }
    }

    List<String> tileTemplates() { return tileTemplates; }

    int minZoom() { return minZoom; }

    int maxZoom() { return maxZoom; }

    /**
     * A second source with the same id replaces the first here; MapLibre throws instead.
     */
    public void addSource(Source source) { sources.put(source.getId(), source); }

    public void addLayer(Layer layer) { layers.add(layer); }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) { return (T) sources.get(id); }
}
