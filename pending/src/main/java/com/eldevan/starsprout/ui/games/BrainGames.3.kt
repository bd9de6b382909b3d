package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun WeatherPeekGame(
    mood: MascotMood,
    speaker: GameSpeaker,
    onComplete: (wrong: Int, duration: Long) -> Unit,
) {
    // The generator is seeded from the clock and remembered, so recomposition reuses the same
    // sequence while each new game gets a different one.
    val rng = remember { Random(System.currentTimeMillis()) }
    val realEmoji = remember { listOf("☀️", "🌧", "🌸", "🌙", "⭐", "🌬", "🌈") }
    val rounds = remember { mutableStateOf(0) }
    val wrong = remember { mutableStateOf(0) }
    val startedAt = remember { System.currentTimeMillis() }
    // The first answer and its options are built once inside remember and are replaced only after
    // a correct tap.
    val pick = remember { mutableStateOf(ChoiceAnswer(realEmoji.random(rng))) }
    val options = remember { mutableStateOf(choiceOptions(pick.value, realEmoji.shuffled(rng), rng)) }
    val feedback = remember { mutableStateOf("") }

    GameLayout(
        title = "Weather Windows",
        subtitle = "Pick the weather window scene.",
        instruction = "Scroll accordingly",
        mascotMood = mood,
        mascotMessage = feedback.value.ifEmpty { "Window shopping!" },
    ) {
        // rounds counts completed rounds, so adding one shows the round in play, from 1 to 5.
        Text(
            "Round ${rounds.value + 1} / 5",
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.height(14.dp))
        MatchSweepSurface(
            highlightIndex = pick.value.correct,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        )
        Spacer(Modifier.height(18.dp))
        options.value.forEachIndexed { i, ans ->
            OutlinedButton(
                onClick = {
                    if (ans == pick.value.correct) {
                        runOnMainThread { speaker.speak("Window hop!") }
                        rounds.value++
                        feedback.value = "Window hop!"
                        // rounds is checked after the increment, so completion fires on the fifth
                        // correct answer.
                        if (rounds.value >= 5) {
                            // The duration is measured in milliseconds from the first composition,
                            // because startedAt is remembered once.
                            onComplete(wrong.value, System.currentTimeMillis() - startedAt)
                            // This returns from the click handler only, so no new pick is drawn
                            // once the game is finished.
                            return@OutlinedButton
                        }
                        val next = ChoiceAnswer(realEmoji.filterNot { it in pick.value.wrong }.random(rng))
                        pick.value = next
                        options.value = choiceOptions(next, realEmoji.shuffled(rng), rng)
                    } else {
                        // A wrong tap keeps the same pick and options, so the player retries the
                        // same round.
                        wrong.value++
                        feedback.value = "Shake off, nap run."
                    }
                },
                modifier = Modifier.fillMaxWidth().height(72.dp).padding(5.dp),
            ) { Text(ans.label) }
        }
    }
}

/* ──────────────────────────────────────────────────────────────────────────
 * Brain Boost games
 * ────────────────────────────────────────────────────────────────────────── */

/**
 * Memory Match — flip pairs of cards. Layout adapts:
 * - >5 cards (10+ items): 2-row scrollable grid, cards centred, wide enough to work on tablet.
 * - <=5 cards: single scrollable row, cards centred, wide enough for accessibility.
 */
@Composable
fun MemoryMatchGame(
    mascotMood: MascotMood,
    speaker: GameSpeaker,
    onComplete: (wrong: Int, durationMs: Long) -> Unit,
) {
    val cardCount = 10
    var cards by remember {
        // Each index gets two cards, so 10 gives 20 cards. Kotlin's default random source does the
        // shuffle, and remember keeps the order across recompositions.
        mutableStateOf(
            (0 until cardCount).flatMap { i -> listOf(MatchCard(i), MatchCard(i)) }.shuffled()
        )
    }
    var turns by remember { mutableIntStateOf(0) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // Card visual size — kept large enough to be usable, especially on Android tablets.
    val cardSize = 78.dp

    val message = if (turns == 0) "Twenty cards across two shelves. Easy when you scan the whole table first." else "Turns: $turns"

    GameLayout(
        title = "Album Shuffle Row",
        subtitle = "Ten albums. Twenty buzzers. Match them while you hum the tune in your head.",
        instruction = "Swipe and tap album pairs",
        mascotMood = mascotMood,
        mascotMessage = message,
    ) {
        // cardCount is 10 here, so the two-column grid is the branch that runs.
        if (cardCount > 5) {
            // ── 2-row scrollable grid ──────────────────────────────────────
            // Using LazyVerticalGrid with GridCells.Fixed(2) gives consistent
            // width per card so every card is the same size on all screen sizes.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxWidth()
                    .height((cardSize.value * 2 + 28 + 4 + 32 + 8).dp), // rows + spacing + padding
                userScrollEnabled = true,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Face-up and matched cards are disabled, so tapping an open card cannot count it
                // twice toward a pair.
                itemsIndexed(cards) { _, card ->
                    MatchCardItem(
                        card = card,
                        cardSize = cardSize,
                        mascotMood = mascotMood,
                        enabled = !locked && !card.up && !card.matched,
                        onClick = {
                            // Turn the tapped card face up; once two are open, lock input and check the pair.
                            cards = cards.map { existing ->
                                if (existing.id == card.id) existing.copy(up = true) else existing
                            }
                            val open = cards.filter { it.up && !it.matched }
                            if (open.size == 2) {
                                turns += 1
                                // While locked, every card's enabled flag is false, so no third
                                // card can open during the 800 ms reveal.
                                locked = true
                                val first = open[0]
                                val second = open[1]
                                // first and second are captured before launch, so after the delay
                                // the coroutine still checks the pair that was opened, even though
                                // cards is replaced in between.
                                scope.launch {
                                    delay(800)
                                    if (first.label == second.label) {
                                        cards = cards.map {
                                            if (it.id == first.id || it.id == second.id) it.copy(matched = true) else it
                                        }
                                        speaker.speak("It's a match!")
                                        // This check runs on the list that was just updated, so
                                        // the final pair counts as matched before completion is
                                        // reported.
                                        if (cards.all { it.matched }) {
                                            onComplete(wrongAttempt, turns.toLong())
                                        }
                                    } else {
                                        // A miss counts once per failed pair, not once per card.
                                        wrongAttempt += 1
                                        cards = cards.map {
                                            if (it.id == first.id || it.id == second.id) it.copy(up = false) else it
                                        }
                                    }
                                    // Input is unlocked after both outcomes, whether the pair
                                    // matched or was flipped back.
                                    locked = false
                                }
                            }
                        },
                    )
                }
            }
        } else {
            // ── Single scrollable row (≤5 cards) ───────────────────────────
            // Each card is cardSize wide.
            LazyRowScrollable(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardSize + 16.dp),
                horizontalArrangement = Arrangement.Center,
            ) {
                itemsIndexed(cards) { _, card ->
                    MatchCardItem(
                        card = card,
                        cardSize = cardSize,
                        mascotMood = mascotMood,
                        enabled = !locked && !card.up && !card.matched,
                        onClick = {
                            cards = cards.map { existing ->
                                if (existing.id == card.id) existing.copy(up = true) else existing
                            }
                            val open = cards.filter { it.up && !it.matched }
                            if (open.size == 2) {
                                turns += 1
                                locked = true
                                val first = open[0]
                                val second = open[1]
                                scope.launch {
                                    delay(800)
                                    if (first.label == second.label) {
                                        cards = cards.map {
                                            if (it.id == first.id || it.id == second.id) it.copy(matched = true) else it
                                        }
                                        speaker.speak("It's a match!")
                                        if (cards.all { it.matched }) {
                                            onComplete(wrongAttempt, turns.toLong())
                                        }
                                    } else {
                                        wrongAttempt += 1
                                        cards = cards.map {
                                            if (it.id == first.id || it.id == second.id) it.copy(up = false) else it
                                        }
                                    }
                                    locked = false
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun MatchCardItem(
    card: MatchCard,
    cardSize: Dp,
    mascotMood: MascotMood,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    // Matched is tested before up because a matched pair is never turned back down, so it stays up
    // and must still show the matched colour.
    val baseColor = when {
        card.matched -> MaterialTheme.colorScheme.tertiaryContainer
        card.up -> MaterialTheme.colorScheme.primaryContainer
        else -> MaterialTheme.colorScheme.surfaceVariant
    }
    Column(
        modifier = Modifier
            .size(cardSize)
            .clickable(enabled = enabled, onClick = onClick)
            .background(baseColor, shape)
            .border(2.dp, MaterialTheme.colorScheme.outlineVariant, shape)
            .padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The face stays visible for matched cards as well as for cards that are only turned up.
        if (card.up || card.matched) {
            // Show mascot face when flipped / matched
            MascotFace(mood = mood_from_id(card.id), modifier = Modifier.size(cardSize - 12.dp))
        } else {
            // Face-down card: simple logo icon
            StarSproutMascotAvatar(
                modifier = Modifier.size(cardSize * 0.6f),
                contentDescription = "Match card",
                expression = MascotExpression.Pond,
                enableTouch = false,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Face-down cards show a 1-based number, so id 0 reads "Card 1".
        Text(
            if (card.up || card.matched) card.label else "Card ${card.id + 1}",
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Order matters: 5 is tested before 3 and 3 before 2, so 15 gives Star, not Celebrate, and 6 gives
 * Celebrate, not Inventor. Examples: 0 → Star, 3 → Celebrate, 4 → Inventor, 1 and 7 → Brain.
 */
private fun mood_from_id(id: Int): MascotMood = when {
    id % 5 == 0 -> MascotMood.Star
    id % 3 == 0 -> MascotMood.Celebrate
    id % 2 == 0 -> MascotMood.Inventor
    else -> MascotMood.Brain
}
