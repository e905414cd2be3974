/*
 * Click handler that opens the location settings through openLocationSettings with the captured
 * context.
 */
package dev.belvovik.eunomia.ui.locations

import android.content.Context

private class OpenLocationSettingsClick(private val context: Context) : Function0<Unit> {
    override fun invoke() {
        openLocationSettings(context)
    }
}
