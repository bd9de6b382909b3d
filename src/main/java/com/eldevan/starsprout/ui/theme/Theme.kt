/*
 * Defines the app's colour palette, type scale and rounded shapes, and StarSproutTheme applies
 * them through MaterialTheme to whatever content it wraps. Lowercase aliases repeat the
 * capitalised colours under distinct JVM getter names, and Colors builds a light scheme from some
 * of them.
 */
package com.eldevan.starsprout.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val Ink = Color(0xFF222A42)
val SoftInk = Color(0xFF5A637B)
val Sky = Color(0xFF57B8F0)
val Purple = Color(0xFF856EE6)
val Coral = Color(0xFFF46B6D)
val Mango = Color(0xFFFFB840)
val Mint = Color(0xFF57C79E)
val Cream = Color(0xFFFFFDF7)
/**
 * Without JvmName, ink and Ink would both compile to a getInk getter in the same file class and
 * clash.
 */
@get:JvmName("inkColour") val ink = Ink
@get:JvmName("softInkColour") val softInk = SoftInk
@get:JvmName("skyColour") val sky = Sky
@get:JvmName("purpleColour") val purple = Purple
@get:JvmName("coralColour") val coral = Coral
@get:JvmName("mangoColour") val mango = Mango
@get:JvmName("mintColour") val mint = Mint
@get:JvmName("creamColour") val cream = Cream
/**
 * leaf has no capitalised counterpart; like SoftInk, Coral and Mango, it is not mapped into the
 * colour scheme.
 */
@get:JvmName("leafColour") val leaf = Color(0xFF6DBE45)

/**
 * Slots not set here keep lightColorScheme's defaults.
 */
private val Colors = lightColorScheme(
    primary = Purple,
    onPrimary = Color.White,
    secondary = Sky,
    tertiary = Mint,
    background = Cream,
    onBackground = Ink,
    surface = Color.White,
    onSurface = Ink,
)

private val StorybookTypography = Typography(
    titleLarge = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.ExtraBold),
    titleMedium = TextStyle(fontSize = 21.sp, fontWeight = FontWeight.Bold),
    bodyLarge = TextStyle(fontSize = 18.sp, lineHeight = 25.sp),
    bodyMedium = TextStyle(fontSize = 16.sp, lineHeight = 23.sp),
    labelLarge = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Bold),
)

private val StorybookShapes = Shapes(
    extraSmall = RoundedCornerShape(14.dp),
    small = RoundedCornerShape(18.dp),
    medium = RoundedCornerShape(26.dp),
    large = RoundedCornerShape(34.dp),
    extraLarge = RoundedCornerShape(40.dp),
)

/**
 * Composables inside content read these values through MaterialTheme, so they get this palette,
 * type and shapes only when wrapped here.
 */
@Composable
fun StarSproutTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = Colors,
        shapes = StorybookShapes,
        typography = StorybookTypography,
        content = content,
    )
}
