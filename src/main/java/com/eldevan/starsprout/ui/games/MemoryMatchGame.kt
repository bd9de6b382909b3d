/*
 * Runs a card-matching game where the player turns up two cards at a time to find pairs, and shows
 * the matched pairs and the turn count. The composable keeps the deck, turn count, lock flag and
 * wrong-attempt counter as remembered state holders, then hands those same holders to onCardClick.
 * That way, taps and the coroutine it launches write into the state this screen reads and redraws
 * from. While the lock flag is set, every card tap and the deck reset are disabled until the
 * pending pair is settled.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.Ink
import com.eldevan.starsprout.ui.theme.Mint
import com.eldevan.starsprout.ui.theme.Purple
import com.eldevan.starsprout.ui.theme.SoftInk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun MemoryMatchGame(onComplete: (Int, Int) -> Unit) {
    // Each value is kept both as its holder object and as a delegated variable, because the helper
    // functions need the holder itself in order to write to it from outside composition.
    val cardsState = remember { mutableStateOf(makeDeck()) }
    var cards by cardsState
    val turnsState = remember { mutableIntStateOf(0) }
    var turns by turnsState
    val lockedState = remember { mutableStateOf(false) }
    val locked by lockedState
    // 对错震动用的递增计数器，见 answerShake。
    val wrongAttemptState = remember { mutableIntStateOf(0) }
    val wrongAttempt by wrongAttemptState
    // Coroutines launched from this scope are cancelled when the game leaves composition, so a
    // pending pair check does not outlive the screen.
    val scope = rememberCoroutineScope()
    val speaker = rememberGameSpeaker()
    // Keying on Unit makes the instructions play once, when the game first appears, and not on
    // each recomposition.
    LaunchedEffect(Unit) { speaker.readQuestion("一次翻两张牌，帮每只动物找到一样的朋友") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .widthIn(max = 750.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text("帮动物找到朋友", color = Ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("一次翻两张，记住它们的位置", color = SoftInk)
            }
            Spacer(Modifier.weight(1f))
            // Every pair marks two cards as matched, so integer division gives the pair count; for
            // example, 8 matched cards show as 4/6.
            val matched = cards.count { it.matched } / 2
            Text("$matched/6 对", color = Purple, fontWeight = FontWeight.Bold)
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Splits the deck into rows of three, so twelve cards give four rows, and each row
            // takes an equal share of the height through weight.
            for (row in cards.chunked(3)) {
                Row(
                    Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                ) {
                    for (card in row) {
                        // A card shows its face while it is turned up awaiting its partner and
                        // stays face-up for good once matched.
                        val shown = card.up || card.matched
                        // Clicks are ignored for a card that is already up or matched, so the same
                        // card cannot count as both halves of a pair, and for every card while the
                        // board is locked.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(if (shown) Color.White else Purple, RoundedCornerShape(20.dp))
                                .border(
                                    if (card.matched) 4.dp else 2.dp,
                                    if (card.matched) Mint else Color.White.copy(alpha = 0.7f),
                                    RoundedCornerShape(20.dp),
                                )
                                .clickable(enabled = !locked && !card.up && !card.matched) {
                                    onCardClick(scope, cardsState, card, turnsState,
                                        lockedState, speaker, onComplete,
                                        wrongAttemptState)
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            if (shown) {
                                Text(card.emoji, fontSize = 44.sp)
                            } else {
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    Text("✨", fontSize = 27.sp)
                                    Text(
                                        "星芽",
                                        color = Color.White,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // The reset button replaces the deck and zeroes the turn count; it is disabled while
        // locked so the deck is not swapped while a pair is being settled.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("👆 翻牌 $turns 次", color = SoftInk, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            TextButton(
                onClick = { cards = makeDeck(); turns = 0 },
                enabled = !locked,
            ) { Text("↻ 换一组") }
        }
    }
}

// Turns the tapped card up; once two unmatched cards are up, counts the turn, locks the board and
// lets finishMemoryPair settle the pair.
private fun onCardClick(
    scope: CoroutineScope,
    cards: MutableState<List<MatchCard>>,
    card: MatchCard,
    turns: MutableIntState,
    locked: MutableState<Boolean>,
    speaker: GameSpeaker,
    onComplete: (Int, Int) -> Unit,
    wrongAttempt: MutableIntState,
) {
    // Building a new list, rather than changing a card in place, gives the state a new value,
    // which is what triggers recomposition.
    cards.value = cards.value.map { if (it.id == card.id) it.copy(up = true) else it }
    // This reads the updated list, so the card just tapped is included; matched cards are excluded
    // even though they may still be up.
    val open = cards.value.filter { it.up && !it.matched }
    // After the first card of a turn, the function stops here and the board stays unlocked for the
    // second tap.
    if (open.size < 2) return
    // A turn counts once per pair attempt, not per card, so turning up six cards in three pairs
    // gives 3.
    turns.intValue += 1
    locked.value = true
    // The two cards come in deck order, not tap order, because filter keeps the list's order.
    scope.launch { finishMemoryPair(open[0], open[1], speaker, onComplete, wrongAttempt, cards, locked, turns) }
}
