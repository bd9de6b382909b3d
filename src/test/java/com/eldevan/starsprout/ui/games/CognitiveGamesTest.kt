/*
 * Plays the cognitive games through their shown texts in a landscape 1280×800 dp activity. Each
 * game gets one wrong move, which is checked against the game's reply before the right moves
 * finish the round. Games that move on after a delay are stepped with advance, which waits for
 * idle first. Kid sudoku and sequence memory also check the stored score, where a round answered
 * wrongly once counts against the first-try total.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
class CognitiveGamesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Lets the last tap's state reach composition first, so effects it starts see the whole wait. */
    private fun advance(ms: Long) {
        rule.waitForIdle()
        rule.mainClock.advanceTimeBy(ms)
    }

    /**
     * Clicks the only node with exactly this text, and fails if there are none or several.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun schulteGridIsTappedFromOneToSixteen() {
        val store = rule.hostGame("schulte-grid")
        // Tapping 2 before 1 is out of order and brings up the find-1 hint; then 1 to 16 are
        // tapped in order.
        tap("2")
        rule.onNodeWithText("先找 1", substring = true).assertExists()
        (1..16).forEach { tap("$it") }
        rule.assertRoundRecorded(store, "schulte-grid")
    }

    @Test fun kidSudokuFillsTheFourBlanksAndScoresItsFirstTries() {
        val store = rule.hostGame("kid-sudoku")
        // The first blank (cell 1) is selected; its animal is the cat.
        rule.onAllNodesWithText("🐶").onLast().performClick()
        rule.onNodeWithText("请换一个", substring = true).assertExists()
        listOf("🐱", "🐰", "🐼", "🐶").forEachIndexed { i, animal ->
            if (i > 0) rule.onAllNodesWithText("?").onFirst().performClick()
            rule.onAllNodesWithText(animal).onLast().performClick()
        }
        advance(1_000)
        rule.assertRoundRecorded(store, "kid-sudoku")
        // Three of the four blanks were right at the first pick.
        assertEquals(90, store.records.first().score)
    }

    @Test fun littleDetectiveSolvesFiveCases() {
        val store = rule.hostGame("little-detective")
        repeat(5) { round ->
            val case = detectiveCases.first { shown(it.title) }
            if (round == 0) {
                tap(case.choices.first { it != case.answer })
                rule.onNodeWithText("💡  这是词语陷阱，继续找真正的线索。").assertExists()
            }
            tap(case.answer)
            advance(1_200)
        }
        rule.assertRoundRecorded(store, "little-detective")
    }

    @Test fun oneLineDrawsFivePatterns() {
        val store = rule.hostGame("one-line")
        repeat(5) { round ->
            val pattern = oneLinePatterns.first { shown(it.name) }
            // The route's dots are drawn in route order, the first one marked with a star.
            val dots = rule.onAllNodes(hasClickAction())
            val start = dots.fetchSemanticsNodes().indexOfFirst { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains("⭐") }
            }
            if (round == 0) {
                dots[start + 1].performClick()
                rule.onNodeWithText("这条线断开啦", substring = true).assertExists()
            }
            pattern.route.indices.forEach { dots[start + it].performClick() }
            advance(800)
        }
        rule.assertRoundRecorded(store, "one-line")
    }

    @Test fun oddOneOutFindsFiveOddOnes() {
        val store = rule.hostGame("odd-one-out")
        // 🍎 is not the odd one in the first set, so the try-again line must show. The five answers
        // follow, 700 ms apart.
        tap("🍎")
        rule.onNodeWithText("再找找看", substring = true).assertExists()
        listOf("🚗", "🌳", "🍰", "🐟", "👟").forEach {
            tap(it)
            advance(700)
        }
        rule.assertRoundRecorded(store, "odd-one-out")
    }

    @Test fun sequenceMemoryRepeatsFourSequencesAndScoresFirstTries() {
        val store = rule.hostGame("sequence-memory")
        val sequences = listOf(
            listOf("🔴", "🔵"),
            listOf("🟢", "🟡", "🔴"),
            listOf("🔵", "🔴", "🟡", "🟢"),
            listOf("🟡", "🟢", "🔵", "🔴", "🟡"),
        )
        // Waits for the lights to play the sequence before the child answers.
        fun watch(sequence: List<String>) = advance(600L + sequence.size * 700L)
        // watch waits 600 ms plus 700 ms per light, e.g. three lights → 2 700 ms. In round 0 🟢 is
        // wrong for a sequence that starts with 🔴. The sequence is then watched a second time
        // before the answer.
        sequences.forEachIndexed { round, sequence ->
            watch(sequence)
            if (round == 0) {
                tap("🟢")
                rule.onNodeWithText("再看一遍", substring = true).assertExists()
                advance(700)
                watch(sequence)
            }
            sequence.forEach { tap(it) }
            advance(700)
        }
        rule.assertRoundRecorded(store, "sequence-memory")
        // Only the first round had a mistake: three of four count as first tries.
        assertEquals(90, store.records.first().score)
    }
}
