/*
 * Defines the fixed set of hues, each pairing a display title with one of the theme's colors.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.graphics.Color
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky

internal enum class ColorTrapHue(val title: String, val tone: Color) {
    RED("红色", coral),
    BLUE("蓝色", sky),
    GREEN("绿色", mint),
    PURPLE("紫色", purple),
}
