/*
 * Shows the title validation message only while the UI state flags a title error, and composes
 * nothing otherwise.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

internal class TaskEditTitleErrorText(
  private val state: State<TaskEditUiState>,
) {
  @Composable
  operator fun invoke() {
    if (state.value.titleError) {
      // The message comes from a string resource, so it follows the app's locale.
      Text(
        text = stringResource(
          dev.belvovik.eunomia.R.string.task_edit_field_title_error
        ),
      )
    }
  }
}
