/*
 * Plays the drawing and puzzle games through touch input and shown texts in a landscape 1280×800
 * dp activity. The puzzle tests find the current puzzle by its shown name and make one mistake in
 * the first round. Most tests then expect a stored score of 92, one first try short. Time moves
 * with pause in 100 ms steps with waitForIdle between them, so a chain of delayed effects runs in
 * turn rather than being passed over by one large jump.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.eldevan.starsprout.MainActivity
import com.eldevan.starsprout.ui.assertRoundRecorded
import com.eldevan.starsprout.ui.hostGame
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class CreativePuzzleGamesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Matches by text anywhere in the merged tree, including nodes that cannot be clicked.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Clicks the first clickable node with this text, so a caption that is also shown elsewhere
     * does not make the match fail.
     */
    private fun tap(text: String) = rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    private fun SemanticsNodeInteractionCollection.size() = fetchSemanticsNodes().size
    // Small steps let each round's effects run one after another.
    private fun pause(ms: Long) = repeat((ms / 100).toInt()) { rule.mainClock.advanceTimeBy(100); rule.waitForIdle() }

    /** Draws one stroke on the board in the middle of the screen, [row] steps down from the first. */
    private fun stroke(row: Int) = rule.onRoot().performTouchInput {
        // Row 0 runs from (20%, 35%) to (60%, 37%) of the root over 200 ms. Each row is 4% lower,
        // so row 4 spans 51%–53%.
        swipe(percentOffset(0.2f, 0.35f + row * 0.04f), percentOffset(0.6f, 0.37f + row * 0.04f), 200)
    }

    @Test fun spotDifferenceEndsWhenEveryDifferenceIsFound() {
        val store = rule.hostGame("spot-difference")
        // Spots are the tappable circles inside the tappable pictures, left picture first.
        val spots = rule.onAllNodes(hasClickAction() and hasParent(hasClickAction()))
        // Each difference has a tappable spot in both pictures, so half of the nodes gives the
        // count.
        val count = spots.size() / 2
        // A tap near the lower-left corner of the first picture is the one mistake; then only the
        // left picture's spots are tapped.
        spots[0].onParent().performTouchInput { click(percentOffset(0.02f, 0.98f)) }
        repeat(count) { spots[it].performClick() }
        rule.onNodeWithText("$count/$count").assertExists()
        pause(1_500)
        rule.assertRoundRecorded(store, "spot-difference")
        // One mistake among five differences costs one first try: 60 + 4 * 8.
        assertEquals(92, store.records.first().score)
    }

    @Test fun drawGuessKeepsTheDrawingWhileGivingTheHint() {
        val store = rule.hostGame("draw-guess")
        // Guessing with an empty board shows the draw-first line. After one stroke the guess is
        // made again, then four more strokes are added before the last guess.
        tap("让大熊猫猜")
        rule.onNodeWithText("先画一笔，我才能猜到你的作品！", substring = true).assertExists()
        stroke(0)
        tap("让大熊猫猜")
        repeat(4) { stroke(it + 1) }
        tap("让大熊猫猜")
        pause(1_500)
        rule.assertRoundRecorded(store, "draw-guess")
        // All five strokes stand: 76 + 5 * 2, three stars.
        assertEquals(86 to 3, store.records.first().let { it.score to it.stars })
    }

    @Test fun freeCanvasFinishesOnceTheWorkHasThreeElements() {
        val store = rule.hostGame("free-canvas")
        tap("⭐️")
        tap("🌈")
        // Two stickers are not enough to finish. A stroke and a third sticker make four elements
        // and enable the button, and the round is stored at 90 with two stars.
        rule.onNodeWithText("完成作品").assertIsNotEnabled()
        stroke(0)
        tap("🦋")
        rule.onNodeWithText("作品元素 4").assertExists()
        rule.onNodeWithText("完成作品").assertIsEnabled().performClick()
        pause(1_000)
        rule.assertRoundRecorded(store, "free-canvas")
        assertEquals(90 to 2, store.records.first().let { it.score to it.stars })
    }

    @Test fun tangramPlaysFiveRounds() {
        val store = rule.hostGame("tangram")
        repeat(5) { round ->
            val puzzle = tangramPuzzles.first { shown(it.name) }
            // In round 0 a wrong piece is tapped first, then the answer.
            if (round == 0) tap(puzzle.choices.first { it != puzzle.answer })
            tap(puzzle.answer)
            pause(1_000)
        }
        rule.assertRoundRecorded(store, "tangram")
        assertEquals(92, store.records.first().score)
    }

    @Test fun jigsawPlaysFiveStories() {
        val store = rule.hostGame("jigsaw")
        repeat(5) { round ->
            val puzzle = storyPuzzles.first { shown(it.name) }
            val order = puzzle.steps.map { it.caption }
            if (round == 0) {
                // Round 0 starts with the second caption, which must bring up the
                // wrong-first-picture hint; then the right order is tapped in full.
                listOf(order[1], order[0], order[2]).forEach(::tap)
                rule.onNodeWithText("💡  第一张图选得不对", substring = true).assertExists()
            }
            order.forEach(::tap)
            pause(1_000)
        }
        rule.assertRoundRecorded(store, "jigsaw")
        assertEquals(92, store.records.first().score)
    }

    @Test fun rotatingBlocksCountsOnlyTurningAMatchedBlockAsAMistake() {
        val store = rule.hostGame("rotating-blocks")
        repeat(5) { round ->
            val pattern = rotatingBlocksPatterns.first { shown(it.name) }
            // The enabled, clickable ↑ cells are taken in board order.
            val cells = rule.onAllNodes(hasText("↑") and hasClickAction() and isEnabled())
            pattern.start.indices.forEach { i ->
                // The first block of the first board is turned once past its target and all the way round.
                val extra = if (round == 0 && i == 0) 4 else 0
                // With four positions per block, the taps needed are (target − start + 4) % 4,
                // e.g. start 3 and target 1 → 2 taps, or 6 for the first block of round 0.
                repeat((pattern.target[i] - pattern.start[i] + 4) % 4 + extra) { cells[i].performClick() }
            }
            pause(1_000)
        }
        rule.assertRoundRecorded(store, "rotating-blocks")
        assertEquals(92, store.records.first().score)
    }
}
