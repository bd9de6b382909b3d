/*
 * Compose helpers for game screens: one speaker per composition, a question reader that speaks
 * once per key and again on tap, and a horizontal shake modifier. The speaker is created once
 * through remember and closed when the composition leaves.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import java.util.Locale
import kotlin.math.PI
import kotlin.math.sin

@Composable
internal fun rememberGameSpeaker(): GameSpeaker {
    val context = LocalContext.current
    val speaker = remember { GameSpeaker(context) }
    // Keyed on Unit, so close runs only when this call leaves the composition, not on
    // recomposition.
    DisposableEffect(Unit) {
        onDispose { speaker.close() }
    }
    return speaker
}

@Composable
internal fun QuestionReader(
    text: String,
    speaker: GameSpeaker,
    locale: Locale = Locale.SIMPLIFIED_CHINESE,
    speechKey: Any = text
) {
    LaunchedEffect(speechKey) {
        // Short pause before speaking; a new speechKey cancels any pending read and restarts the
        // wait.
        delay(220)
        speaker.readQuestion(text, locale)
    }
    TextButton(onClick = { speaker.readQuestion(text, locale) }) { Text("🔊") }
}

internal fun Modifier.answerShake(trigger: Int): Modifier = composed {
    val progress = remember { Animatable(0f) }
    val density = LocalDensity.current
    val distance = with(density) { 10.dp.toPx() }
    LaunchedEffect(trigger) {
        // A trigger of 0 skips the animation, so the first composition does not shake; each later
        // change restarts from 0 over 360 ms.
        if (trigger > 0) {
            progress.snapTo(0f)
            progress.animateTo(1f, tween(360))
        }
    }
    graphicsLayer {
        // Two full sine cycles over the animation, scaled to the shake distance
        translationX = (sin(progress.value * PI * 4.0) * distance).toFloat()
    }
}
