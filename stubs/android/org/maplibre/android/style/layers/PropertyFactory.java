/* Stand-in for the MapLibre Android SDK (a native map renderer that cannot run on the JVM): only the members the app calls. */
package org.maplibre.android.style.layers;

/**
 * Pairs each MapLibre style property name with its value; MapLibre also offers color-int and
 * expression overloads, absent here.
 */
public final class PropertyFactory {
    private PropertyFactory() {}

    public static PropertyValue<String> fillColor(String value) { return new PropertyValue<>("fill-color", value); }

    public static PropertyValue<Float> fillOpacity(Float value) { return new PropertyValue<>("fill-opacity", value); }

    public static PropertyValue<String> lineColor(String value) { return new PropertyValue<>("line-color", value); }

    public static PropertyValue<Float> lineWidth(Float value) { return new PropertyValue<>("line-width", value); }

    public static PropertyValue<String> circleColor(String value) { return new PropertyValue<>("circle-color", value); }

    public static PropertyValue<String> circleStrokeColor(String value) { return new PropertyValue<>("circle-stroke-color", value); }

    public static PropertyValue<Float> circleStrokeWidth(Float value) { return new PropertyValue<>("circle-stroke-width", value); }

    public static PropertyValue<Float> circleRadius(Float value) { return new PropertyValue<>("circle-radius", value); }
}
