package dev.belvovik.eunomia.ui.tasks

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.model.TaskPriority

/** The app's icon sizes. */
enum class EunomiaIconSize(val dp: Dp) { Sm(16.dp), Md(24.dp), Lg(32.dp) }

/** A drawable icon in its own colours. */
@Composable
fun EunomiaIcon(@DrawableRes resId: Int, contentDescription: String, size: EunomiaIconSize) =
    Icon(painterResource(resId), contentDescription, Modifier.size(size.dp), tint = Color.Unspecified)

/** One icon per priority; the same art serves both themes. */
@DrawableRes
fun priorityIconRes(priority: TaskPriority, darkTheme: Boolean): Int = when (priority) {
    TaskPriority.NONE -> R.drawable.ic_priority_none
    TaskPriority.LOW -> R.drawable.ic_priority_low
    TaskPriority.MEDIUM -> R.drawable.ic_priority_medium
    TaskPriority.HIGH -> R.drawable.ic_priority_high
}

@Composable
fun priorityDisplayName(priority: TaskPriority): String = priorityLabel(priority)

/** The priority's name cut to three letters, for narrow chips. */
@Composable
fun priorityShortLabel(priority: TaskPriority): String = priorityLabel(priority).take(3)
