package dev.belvovik.eunomia.ui.theme

import androidx.compose.ui.graphics.Color
import dev.belvovik.eunomia.domain.model.CategoryColor
import dev.belvovik.eunomia.domain.model.TaskPriority

// Brand palette, used by the light/dark colour schemes.

val EunomiaPrimary         = Color(0xFF00695C)  // light theme primary
/**
 * Same value as the dark TEAL category swatch.
 */
val EunomiaPrimaryDark     = Color(0xFF4DB6AC)  // dark theme primary
val EunomiaSecondary       = Color(0xFF37474F)
val EunomiaAccentGold      = Color(0xFFC9A24B)
val EunomiaAccentGoldDark  = Color(0xFFDDBE72)

/** Per-category accent colours — one per [CategoryColor] enum entry. */
fun CategoryColor.toComposeColor(darkTheme: Boolean): Color = when (this) {
    // This `when` has no else branch, so adding a CategoryColor entry won't compile until it gets
    // a colour here.
    CategoryColor.BLUE   -> if (darkTheme) Color(0xFF64B5F6) else Color(0xFF1976D2)
    CategoryColor.GREEN  -> if (darkTheme) Color(0xFF81C784) else Color(0xFF388E3C)
    CategoryColor.AMBER  -> if (darkTheme) Color(0xFFFFD54F) else Color(0xFFF57F17)
    CategoryColor.RED    -> if (darkTheme) Color(0xFFE57373) else Color(0xFFD32F2F)
    CategoryColor.PURPLE -> if (darkTheme) Color(0xFFBA68C8) else Color(0xFF7B1FA2)
    CategoryColor.TEAL   -> if (darkTheme) Color(0xFF4DB6AC) else Color(0xFF00796B)
    CategoryColor.GRAY   -> if (darkTheme) Color(0xFFB0BEC5) else Color(0xFF546E7A)
}

/** Per-priority accent colours — same swatches as the categories; none for [TaskPriority.NONE]. */
fun TaskPriority.toComposeColor(darkTheme: Boolean): Color? = when (this) {
    // NONE has no accent, so callers must handle a null colour.
    TaskPriority.NONE   -> null
    // LOW, MEDIUM and HIGH reuse the BLUE, AMBER and RED category swatches for each theme.
    TaskPriority.LOW    -> if (darkTheme) Color(0xFF64B5F6) else Color(0xFF1976D2)
    TaskPriority.MEDIUM -> if (darkTheme) Color(0xFFFFD54F) else Color(0xFFF57F17)
    TaskPriority.HIGH   -> if (darkTheme) Color(0xFFE57373) else Color(0xFFD32F2F)
}
