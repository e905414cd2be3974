/*
 * Builds the app's Material 3 theme: EunomiaTheme picks one colour scheme and passes it, with
 * EunomiaTypography, to MaterialTheme around the given content. The scheme comes from the device
 * wallpaper when dynamic colour is on and the OS supports it, otherwise from the fixed brand
 * schemes LightColors and DarkColors.
 */
package dev.belvovik.eunomia.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val LightColors = lightColorScheme(
    primary   = EunomiaPrimary,
    secondary = EunomiaSecondary,
    tertiary  = EunomiaAccentGold,
)

private val DarkColors = darkColorScheme(
    primary   = EunomiaPrimaryDark,
    secondary = EunomiaSecondary,
    tertiary  = EunomiaAccentGoldDark,
)

@Composable
fun EunomiaTheme(
    // Default to the system dark/light setting.
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic colour (Material You) is used on Android 12+ unless disabled.
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit,
) {
    val colorScheme: ColorScheme = when {
        // The dynamic scheme functions exist only from API 31 (Android 12), so older devices fall
        // through to the static schemes even when dynamicColor is true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val ctx = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(ctx) else dynamicLightColorScheme(ctx)
        }
        darkTheme -> DarkColors
        else      -> LightColors
    }
    MaterialTheme(colorScheme = colorScheme, typography = EunomiaTypography, content = content)
}
