/* Stand-in for the MapLibre Android SDK (a native map renderer that cannot run on the JVM): only the members the app calls. */
package org.maplibre.android.module.http;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** Holds the HTTP client every map loads its tiles through. */
public final class HttpRequestUtil {
    private static Call.Factory client = new OkHttpClient();

    private HttpRequestUtil() {}

    public static synchronized void setOkHttpClient(Call.Factory factory) { client = factory; }

    public static synchronized Call.Factory getClient() { return client; }
}
