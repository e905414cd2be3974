/*
 * Maps a location section to the name of its location, for use as display text.
 */
package dev.belvovik.eunomia.ui.locations

private object LocationNameSelector : (LocationSection) -> CharSequence {
	override fun invoke(section: LocationSection): CharSequence {
		return section.location.name
	}
}
