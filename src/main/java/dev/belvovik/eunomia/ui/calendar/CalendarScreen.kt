/*
 * Draws a month calendar and the selected day's agenda from CalendarViewModel's uiState. The state
 * supplies the month, a flat list of grid days cut into rows of seven, the selected date and that
 * date's tasks. Taps on days, month arrows, the completed filter and agenda checkboxes go back to
 * the view model through small action objects. DayCell renders one grid square and AgendaTaskRow
 * one agenda line.
 */
package dev.belvovik.eunomia.ui.calendar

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.ui.theme.toComposeColor
import java.time.DayOfWeek
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/** The month grid (Mon-Sun weeks) with each day's tasks, and the selected day's agenda. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalendarScreen(
    viewModel: CalendarViewModel,
    onBack: () -> Unit,
    onTaskClick: (Task) -> Unit,
) {
    // The State object is kept alongside its delegated value, because ToggleShowCompletedAction is
    // given the holder rather than a snapshot.
    val stateHolder = viewModel.uiState.collectAsStateWithLifecycle()
    val state by stateHolder
    val darkTheme = isSystemInDarkTheme()
    // Maps category id to category for the agenda rows. When a row ends up with a null category,
    // AgendaTaskRow draws no colour bar and no name.
    val categoriesById = state.categories.associateBy { it.id }
    val agenda = state.selectedDateTasks
    val selectDate = SelectDateAction(viewModel)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.calendar_title)) },
                navigationIcon = { BackNavigationIcon(onBack) },
                actions = { TopBarActions(viewModel) },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = ShowPreviousMonthAction(viewModel)) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, stringResource(R.string.calendar_previous_month))
                }
                // LLLL is the standalone month name, the form some locales use when a month
                // appears without a day.
                Text(
                    state.month.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault())),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = ShowNextMonthAction(viewModel)) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, stringResource(R.string.calendar_next_month))
                }
            }
            Row(Modifier.fillMaxWidth()) {
                // DayOfWeek.entries runs Monday to Sunday whatever the locale's first day is,
                // matching the Mon-Sun rows below.
                DayOfWeek.entries.forEach {
                    Text(
                        it.getDisplayName(TextStyle.SHORT, Locale.getDefault()),
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.weight(1f).padding(2.dp),
                    )
                }
            }
            // chunked(7) expects days to hold whole Monday-first weeks. A count not divisible by 7
            // leaves a short last row.
            state.days.chunked(7).forEach { week ->
                Row(Modifier.fillMaxWidth()) {
                    // weight(1f) makes the seven cells share the row equally. The outline follows
                    // selectedDate, even on faded days from adjoining months.
                    week.forEach { day -> DayCell(day, day.date == state.selectedDate, { selectDate(day.date) }, Modifier.weight(1f)) }
                }
            }
            FilterChip(
                selected = state.showCompleted,
                onClick = ToggleShowCompletedAction(viewModel, stateHolder),
                label = { Text(stringResource(R.string.tasks_filter_show_completed)) },
                modifier = Modifier.padding(horizontal = 8.dp),
            )
            HorizontalDivider()
            // EEEE d MMMM gives the full weekday name, day number and month name in the device
            // locale.
            Text(
                state.selectedDate.format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.getDefault())),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(8.dp),
            )
            // The empty note is drawn above the LazyColumn, which is still composed with zero
            // items.
            if (agenda.isEmpty()) {
                Text(stringResource(R.string.calendar_no_tasks_due), modifier = Modifier.padding(horizontal = 8.dp))
            }
            val content = AgendaItemContent(agenda, darkTheme, categoriesById, onTaskClick, ToggleCompletedAction(viewModel))
            LazyColumn(Modifier.fillMaxSize()) {
                // The key lambda casts each item to Task, so agenda must hold only tasks. Keys
                // must also be unique, because LazyColumn rejects duplicate keys.
                items(
                    count = agenda.size,
                    key = ItemKeyLookup({ TaskIdSelector(it as Task) }, agenda),
                    contentType = ItemContentTypeLookup(NoContentType, agenda),
                ) { index -> content(this, index) }
            }
        }
    }
}

/** One grid day: its number (today circled, other months faded) and its tasks' titles. */
@Composable
private fun DayCell(day: CalendarDay, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    val colors = MaterialTheme.colorScheme
    // Modifier order matters here. The 1 dp padding leaves a gap between cells. The border and
    // click area cover what lies inside that gap. Alpha fades only what follows it, the number and
    // titles, not the selection border. The 2 dp padding insets the content.
    Column(
        modifier
            .height(64.dp)
            .padding(1.dp)
            .then(if (selected) Modifier.border(1.dp, colors.primary) else Modifier)
            .clickable(onClick = onClick)
            .alpha(if (day.inCurrentMonth) 1f else 0.4f)
            .padding(2.dp),
    ) {
        // Today's number sits on a primary-coloured circle with onPrimary text for contrast. Other
        // days get no background.
        Box(
            if (day.isToday) Modifier.background(colors.primary, CircleShape).padding(horizontal = 4.dp) else Modifier,
        ) {
            Text(
                day.date.dayOfMonth.toString(),
                style = MaterialTheme.typography.labelMedium,
                color = if (day.isToday) colors.onPrimary else colors.onSurface,
            )
        }
        // At most two titles fit in the 64 dp cell and the rest are counted, e.g. five tasks show
        // two titles and +3.
        day.tasks.take(2).forEach {
            Text(it.title, fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (day.tasks.size > 2) Text("+${day.tasks.size - 2}", fontSize = 9.sp)
    }
}

/** An agenda row: completion checkbox, category colour, title and category name. */
@Composable
fun AgendaTaskRow(
    task: Task,
    category: Category?,
    darkTheme: Boolean,
    onClick: () -> Unit,
    onToggleCompleted: () -> Unit,
) {
    // The whole row is clickable to open the task, while the checkbox takes its own taps to toggle
    // completion.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Checkbox(checked = task.completed, onCheckedChange = ToggleCompletedAdapter(onToggleCompleted))
        // A thin bar in the category's colour, chosen for the current theme by toComposeColor. It
        // is absent when there is no category.
        category?.let { Box(Modifier.width(4.dp).height(24.dp).background(it.color.toComposeColor(darkTheme))) }
        Column(Modifier.weight(1f)) {
            Text(task.title, textDecoration = if (task.completed) TextDecoration.LineThrough else null)
            category?.let { Text(it.name, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
