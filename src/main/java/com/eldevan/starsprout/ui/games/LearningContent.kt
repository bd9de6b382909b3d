/*
 * Loads the learning content set once and keeps it across recompositions of the calling
 * composable.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberLearningContent(): LearningContentSet {
    val context = LocalContext.current
    return remember { LearningContentRepository.load(context) }
}
