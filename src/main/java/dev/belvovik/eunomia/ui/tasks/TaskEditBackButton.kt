/*
 * Draws a back-arrow icon button that calls the supplied callback when tapped.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TaskEditBackButton(
  private val onDone: () -> Unit,
) {
  @Composable
  operator fun invoke() {
    IconButton(
      onClick = onDone,
    ) {
      // The auto-mirrored arrow flips direction in right-to-left layouts.
      Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
  }
}
