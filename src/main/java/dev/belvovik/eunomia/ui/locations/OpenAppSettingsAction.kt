/*
 * A zero-argument action that opens the app settings using the context it holds.
 */
package dev.belvovik.eunomia.ui.locations

import android.content.Context

private class OpenAppSettingsAction(
	private val context: Context
) : () -> Unit {
	override fun invoke() {
		openAppSettings(context)
	}
}
