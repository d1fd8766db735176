/*
 * Sets up a dark Material 3 theme for the app. A private palette feeds a fixed dark color scheme
 * and a typography whose styles set only a text color. LogisticaTheme installs both and then
 * provides a default content color. logisticaTextFieldColors reads whatever scheme is current, so
 * it gets this palette only when called inside LogisticaTheme.
 */
package br.com.obnomex.logistica.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.material3.LocalContentColor

// Paleta de cores do tema escuro
private val Bg = Color(0xFF06261f)
private val SurfaceColor = Color(0xFF103a31)
private val SurfaceVariant = Color(0xFF164a3d)
private val Accent = Color(0xFF2ed3ad)
/**
 * Same value as Bg, so text on primary (Accent) areas uses the background's dark green.
 */
private val OnAccent = Color(0xFF06261f)
private val TextLight = Color(0xFFf2fff9)
private val TextMuted = Color(0xFFa8c4b8)
private val Danger = Color(0xFFff6b6b)

/**
 * Secondary and outline reuse Accent with alpha set to 0.85 and 0.45. Nearly every on-role is
 * TextLight; onPrimary, onSurfaceVariant (TextMuted) and inverseOnSurface (Bg) are the exceptions.
 */
private val Scheme: ColorScheme = darkColorScheme(
    primary = Accent,
    onPrimary = OnAccent,
    primaryContainer = Color(0xFF1a4d3e),
    onPrimaryContainer = TextLight,

    secondary = Accent.copy(alpha = 0.85f),
    onSecondary = TextLight,
    secondaryContainer = SurfaceVariant,
    onSecondaryContainer = TextLight,

    tertiary = Accent,
    onTertiary = TextLight,

    background = Bg,
    onBackground = TextLight,

    surface = SurfaceColor,
    onSurface = TextLight,

    surfaceVariant = SurfaceVariant,
    onSurfaceVariant = TextMuted,

    inverseSurface = TextLight,
    inverseOnSurface = Bg,

    error = Danger,
    onError = TextLight,
    errorContainer = Color(0xFF5c1f1f),
    onErrorContainer = TextLight,

    outline = Accent.copy(alpha = 0.45f),
    outlineVariant = TextLight.copy(alpha = 0.25f),

    scrim = Color.Black.copy(alpha = 0.55f)
)

/**
 * Every style is TextLight except bodySmall and labelSmall, which use TextMuted for secondary
 * text.
 */
private val AppTypography = Typography(
    displayLarge = TextStyle(color = TextLight),
    displayMedium = TextStyle(color = TextLight),
    displaySmall = TextStyle(color = TextLight),

    headlineLarge = TextStyle(color = TextLight),
    headlineMedium = TextStyle(color = TextLight),
    headlineSmall = TextStyle(color = TextLight),

    titleLarge = TextStyle(color = TextLight),
    titleMedium = TextStyle(color = TextLight),
    titleSmall = TextStyle(color = TextLight),

    bodyLarge = TextStyle(color = TextLight),
    bodyMedium = TextStyle(color = TextLight),
    bodySmall = TextStyle(color = TextMuted),

    labelLarge = TextStyle(color = TextLight),
    labelMedium = TextStyle(color = TextLight),
    labelSmall = TextStyle(color = TextMuted)
)

/**
 * Builds outlined text field colors from the current theme's roles. Derived shades come from
 * copy(alpha), which replaces alpha rather than multiplying it: the outline is Accent at 0.45, and
 * the disabled border becomes Accent at 0.35, not 0.45 × 0.35.
 */
@Composable
fun logisticaTextFieldColors(): TextFieldColors {
    val colors = MaterialTheme.colorScheme
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = colors.onSurface,
        unfocusedTextColor = colors.onSurface,
        disabledTextColor = colors.onSurface.copy(alpha = 0.5f),
        errorTextColor = colors.error,

        cursorColor = colors.primary,
        errorCursorColor = colors.error,

        focusedBorderColor = colors.primary,
        unfocusedBorderColor = colors.outline,
        disabledBorderColor = colors.outline.copy(alpha = 0.35f),
        errorBorderColor = colors.error,

        focusedLeadingIconColor = colors.primary,
        unfocusedLeadingIconColor = colors.onSurfaceVariant,

        focusedTrailingIconColor = colors.primary,
        unfocusedTrailingIconColor = colors.onSurfaceVariant,

        focusedLabelColor = colors.primary,
        unfocusedLabelColor = colors.onSurfaceVariant,
        disabledLabelColor = colors.onSurfaceVariant.copy(alpha = 0.5f),
        errorLabelColor = colors.error,

        focusedPlaceholderColor = colors.onSurfaceVariant,
        unfocusedPlaceholderColor = colors.onSurfaceVariant.copy(alpha = 0.7f)
    )
}

@Composable
fun LogisticaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = Scheme,
        typography = AppTypography
    ) {
        // MaterialTheme does not set LocalContentColor itself, so Text and Icon outside a Surface
        // would fall back to the default. Reading colorScheme here, inside MaterialTheme, resolves
        // to Scheme, making them TextLight.
        CompositionLocalProvider(
            LocalContentColor provides MaterialTheme.colorScheme.onBackground
        ) {
            content()
        }
    }
}
