/*
 * Compose screens for the category list and the category editor. CategoryListScreen only reads
 * CategoryListViewModel and reports taps through onAdd and onEdit. CategoryEditScreen sends each
 * name edit, colour choice, save and delete to CategoryEditViewModel. It leaves through onDone
 * once the state reports a save or a delete. Both screens use BackButton, whose label reuses the
 * task editor's back string.
 */
package dev.belvovik.eunomia.ui.categories

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.model.CategoryColor
import dev.belvovik.eunomia.ui.tasks.CategoryDot
import dev.belvovik.eunomia.ui.theme.toComposeColor

@Composable
private fun BackButton(onBack: () -> Unit) = IconButton(onClick = onBack) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.task_edit_back))
}

/** The categories by name with their colours; a tap edits one, the add button creates one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryListScreen(
    viewModel: CategoryListViewModel,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (String) -> Unit,
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val darkTheme = isSystemInDarkTheme()
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.categories_title)) }, navigationIcon = { BackButton(onBack) }) },
        floatingActionButton = {
            FloatingActionButton(onClick = onAdd) { Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.categories_add)) }
        },
    ) { padding ->
        if (!state.isLoading && state.categories.isEmpty()) {
            // The empty message waits until loading has finished, so it doesn't flash before the
            // first emission. The LazyColumn is still composed on top, with no items.
            Box(Modifier.fillMaxSize().padding(padding).padding(16.dp)) { Text(stringResource(R.string.categories_empty_state)) }
        }
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // Category ids are the keys, so rows keep their identity when the name sort reorders
            // them. Ids must be unique or LazyColumn throws.
            items(state.categories, key = { it.id }) { category ->
                ListItem(
                    headlineContent = { Text(category.name) },
                    leadingContent = { CategoryDot(category.color.toComposeColor(darkTheme)) },
                    modifier = Modifier.clickable { onEdit(category.id) },
                )
            }
        }
    }
}

/** Name (required) and colour of a new or existing category; delete when editing. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryEditScreen(viewModel: CategoryEditViewModel, onDone: () -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on both flags, the effect reruns when either changes and calls onDone when one is
    // true. The screen therefore leaves once the view model reports a finished save or delete, not
    // on the click itself.
    LaunchedEffect(state.isSaved, state.isDeleted) {
        if (state.isSaved || state.isDeleted) onDone()
    }
    // Nothing is drawn while loading, so the fields only ever appear with the loaded state.
    if (state.isLoading) return
    val darkTheme = isSystemInDarkTheme()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (state.isEditing) R.string.category_edit_title_edit else R.string.category_edit_title_new)) },
                navigationIcon = { BackButton(onDone) },
                actions = {
                    if (state.isEditing) {
                        // Delete appears only when editing an existing category, since a new one
                        // has nothing to delete.
                        IconButton(onClick = viewModel::delete) {
                            Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.category_edit_delete))
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The field is driven entirely by state.name. Each keystroke goes to updateName and
            // appears only once the new state comes back.
            OutlinedTextField(
                value = state.name,
                onValueChange = viewModel::updateName,
                label = { Text(stringResource(R.string.category_edit_field_name)) },
                isError = state.nameError,
                supportingText = { if (state.nameError) Text(stringResource(R.string.category_edit_field_name_error)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(stringResource(R.string.category_edit_color_label), style = MaterialTheme.typography.labelLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One swatch per CategoryColor, in declaration order. The selected one gets an
                // onSurface ring so it stands out on any swatch colour.
                CategoryColor.entries.forEach { color ->
                    val selected = color == state.color
                    Box(
                        Modifier
                            .size(36.dp)
                            .background(color.toComposeColor(darkTheme), CircleShape)
                            .then(if (selected) Modifier.border(3.dp, MaterialTheme.colorScheme.onSurface, CircleShape) else Modifier)
                            .clickable { viewModel.selectColor(color) }
                            .semantics {
                                // The swatches are plain boxes, so semantics gives screen readers
                                // the enum constant name, e.g. BLUE, and the selected state.
                                contentDescription = color.name
                                this.selected = selected
                            },
                    )
                }
            }
            // Save reuses the task editor's save label. Leaving waits for isSaved through the
            // effect above.
            Button(onClick = viewModel::save, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.task_edit_save)) }
        }
    }
}
