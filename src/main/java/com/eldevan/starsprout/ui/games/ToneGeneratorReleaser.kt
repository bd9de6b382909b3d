/*
 * Wraps a ToneGenerator as a DisposableEffectResult whose dispose releases the generator.
 */
package com.eldevan.starsprout.ui.games

import android.media.ToneGenerator
import androidx.compose.runtime.DisposableEffectResult

private class ToneGeneratorReleaser(
    private val toneGenerator: ToneGenerator,
) : DisposableEffectResult {
    override fun dispose() {
        toneGenerator.release()
    }
}
