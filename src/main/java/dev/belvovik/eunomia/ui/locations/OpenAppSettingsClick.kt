/*
 * Click handler that opens the app's settings through openAppSettings with the context captured at
 * construction.
 */
package dev.belvovik.eunomia.ui.locations

import android.content.Context

private class OpenAppSettingsClick(private val context: Context) : Function0<Unit> {
    override fun invoke() {
        openAppSettings(context)
    }
}
