/*
 * A zero-argument action that opens the location settings using the context it holds.
 */
package dev.belvovik.eunomia.ui.locations

import android.content.Context

private class OpenLocationSettingsAction(
	private val context: Context
) : () -> Unit {
	override fun invoke() {
		openLocationSettings(context)
	}
}
