/*
 * Releases the wrapped ToneGenerator when the DisposableEffect that returns this object leaves
 * composition.
 */
package com.eldevan.starsprout.ui.games

import android.media.ToneGenerator
import androidx.compose.runtime.DisposableEffectResult

class ToneGeneratorDisposable(private val tone: ToneGenerator) : DisposableEffectResult { override fun dispose() { tone.release() } }
