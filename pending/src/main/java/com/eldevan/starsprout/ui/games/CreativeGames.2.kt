package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun SpotDifferenceGame(onBack: () -> Unit) {
    var level by remember { mutableIntStateOf(0) }
    val foundIds = remember { mutableStateListOf<Int>() }
    var seconds by remember { mutableIntStateOf(0) }
    var mistakes by remember { mutableIntStateOf(0) }
    var rewarded by remember { mutableStateOf(false) }

    // Throws if level is not a valid index of DifferenceLevels.
    val current = DifferenceLevels[level]
    var hint by remember { mutableStateOf("") }
    // Keyed on level, so a level change cancels the old timer and restarts this block, clearing
    // finds, time, mistakes and the reward flag before counting again from zero. The loop ends
    // only when the key changes or the game leaves composition.
    LaunchedEffect(level) {
        foundIds.clear()
        seconds = 0
        mistakes = 0
        rewarded = false
        while (true) {
            delay(1_000L)
            seconds += 1
        }
    }

    val updateHint = { newHint: String ->
        hint = newHint
    }
    val selectSpot = { spotId: Int ->
        if (spotId in current.spotIds) {
            // A repeat tap on an already found spot is ignored and is not counted as a mistake.
            if (spotId !in foundIds) {
                foundIds += spotId
            }
        } else {
            // Any id outside this level's spots counts as a mistake.
            mistakes += 1
        }
    }

    Bg {
        // toFloat keeps the ratio fractional, so 2 of 5 found gives 0.4 rather than 0. This
        // assumes the level has at least one spot.
        CreativeScaffold(
            title = "找不同",
            progressText = "${foundIds.size}/${current.spotIds.size}",
            progress = foundIds.size / current.spotIds.size.toFloat(),
            onBack = onBack,
        ) {
            BoxWithConstraints {
                spotDifferenceGameContent(current, foundIds, selectSpot)
            }
            GhostButton(text = "返回", onClick = onBack, modifier = Modifier.padding(top = 12.dp))
        }
    }
}

// Wide screens show the two scenes side by side, narrow ones stack them.
@Composable
private fun BoxWithConstraintsScope.spotDifferenceGameContent(
    level: SpotLevel,
    found: SnapshotStateList<Int>,
    selectSpot: (Int) -> Unit,
) {
    if (maxWidth > 700.dp) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both scenes share one found list and callback, so a find in either shows in both.
            DifferenceScene(level, false, found, selectSpot, Modifier.weight(1f))
            DifferenceScene(level, true, found, selectSpot, Modifier.weight(1f))
        }
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            DifferenceScene(level, false, found, selectSpot, Modifier.weight(1f))
            DifferenceScene(level, true, found, selectSpot, Modifier.weight(1f))
        }
    }
}

@Composable
private fun DifferenceScene(
    level: SpotLevel,
    variant: Boolean,
    found: List<Int>,
    onSpot: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier = modifier
            .background(Brush.verticalGradient(level.colors), RoundedCornerShape(24.dp))
            .clip(RoundedCornerShape(24.dp)),
    ) {
        differenceSceneContent(level, found, onSpot, variant)
    }
}
