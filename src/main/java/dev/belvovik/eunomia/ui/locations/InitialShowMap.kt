/*
 * Creates a fresh observable flag that starts false, so the map stays hidden until ShowMapClick
 * sets it to true.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object InitialShowMap : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
