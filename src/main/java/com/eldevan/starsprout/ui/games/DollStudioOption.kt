/*
 * Holds one option's label, icon and Compose color as an immutable value.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.graphics.Color

internal data class DollStudioOption(val label: String, val icon: String, val color: Color)
