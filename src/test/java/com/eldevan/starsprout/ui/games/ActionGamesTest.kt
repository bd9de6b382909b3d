/*
 * Plays the action games end to end in a landscape 1280×800 dp Robolectric activity. Each test
 * hosts one game through hostGame and drives it by tapping shown texts and moving the compose test
 * clock. Where the game reacts to a mistake, the test makes one and checks the reaction, then ends
 * by checking that a round was stored. Timed games are steered against the clock: each tap is
 * followed by waitForIdle, and the clock is moved to fixed offsets from the moment the round
 * started.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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
class ActionGamesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Taps, then lets the app take in the change, so the game's effects start before time moves on. */
    private fun tap(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }
    private fun advance(ms: Long) = rule.mainClock.advanceTimeBy(ms)
    /**
     * True when at least one node in the merged tree carries exactly this text.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()


    /** Moves the clock to [ms] after [start]. */
    private fun waitUntil(start: Long, ms: Long) = advance(start + ms - rule.mainClock.currentTime)

    @Test
    fun reactionCatchesTwelveStars() {
        val store = rule.hostGame("reaction")
        tap("开始接星星兔！")
        // A star can show any of these four glyphs. The one shown is clicked, and onNode fails if
        // several match at once.
        val star = hasText("⭐️") or hasText("🌟") or hasText("✨") or hasText("💫")
        repeat(12) { rule.onNode(star).performClick(); rule.waitForIdle() }
        rule.assertRoundRecorded(store, "reaction")
        // Twelve catches are a full round: three stars, not the seconds the round took.
        assertEquals(3, store.records.first().stars)
    }

    @Test
    fun simonDirectionsFollowsEveryCommand() {
        val store = rule.hostGame("simon-directions")
        // A wrong direction comes first and must bring up the listen-again line; then the six
        // commands follow in order, 800 ms apart.
        tap("右")
        rule.onNodeWithText("再认真听一次", substring = true).assertExists()
        listOf("左", "右", "上", "下", "左", "右").forEach { tap(it); advance(800) }
        rule.assertRoundRecorded(store, "simon-directions")
    }

    @Test
    fun rhythmTapRepeatsEachPattern() {
        val store = rule.hostGame("rhythm-tap")
        val pads = listOf("紫星", "金星", "蓝星", "绿星")
        repeat(5) { round ->
            advance(3_000)
            // After 3 s the current pattern's name is on screen, which picks the pattern from
            // rhythmPlanetPatterns.
            val pattern = rhythmPlanetPatterns.first { shown(it.name) }
            if (round == 0) {
                // The pad one past the pattern's first pad is always wrong, e.g. first pad 3 →
                // pads[0]. 3.7 s later the pattern is tapped in full.
                tap(pads[(pattern.sequence.first() + 1) % 4])
                rule.onNodeWithText("差一点", substring = true).assertExists()
                advance(3_700)
            }
            pattern.sequence.forEach { tap(pads[it]) }
            advance(700)
        }
        rule.assertRoundRecorded(store, "rhythm-tap")
    }

    @Test
    fun redLightTapsOnlyOnGreen() {
        val store = rule.hostGame("red-light")
        tap("开始挑战")
        val start = rule.mainClock.currentTime
        // There are twelve lights of 1 050 ms, and each is acted on at its midpoint, e.g. light 3
        // at start + 3 675 ms; go is tapped only on green. On the second light, which is red, stop
        // is tapped and the red-light line must show.
        val greens = listOf(true, false, true, true, false, true, false, true, true, false, true, false)
        greens.forEachIndexed { i, green ->
            waitUntil(start, i * 1_050L + 525)
            if (green) tap("走")
            if (i == 1) {
                tap("停")
                rule.onNodeWithText("红灯要停住", substring = true).assertExists()
            }
        }
        advance(1_000)
        rule.assertRoundRecorded(store, "red-light")
    }

    @Test
    fun fruitCatcherMovesTheBasket() {
        val store = rule.hostGame("fruit-catcher")
        tap("开始接水果")
        val start = rule.mainClock.currentTime
        // The basket starts in column 1 and moves one column per arrow tap.
        var basket = 1
        // Ten fruits come 2 600 ms apart, and each is handled halfway through its slot. Fruit 0
        // needs one left tap (1 → 0); with fruit 1 skipped, fruit 2 needs two right taps (0 → 2).
        listOf(0, 2, 3, 1, 3, 0, 1, 2, 0, 3).forEachIndexed { i, column ->
            waitUntil(start, i * 2_600L + 1_300)
            // The second fruit is let go, which the game counts as a miss.
            if (i != 1) {
                while (basket < column) { tap("→"); basket++ }
                // Several nodes show ←, and the last of them is clicked.
                while (basket > column) { rule.onAllNodesWithText("←").onLast().performClick(); rule.waitForIdle(); basket-- }
            }
            // By the third slot the skipped fruit must have been reported as lost.
            if (i == 2) rule.onNodeWithText("跑掉", substring = true).assertExists()
        }
        advance(2_600)
        rule.assertRoundRecorded(store, "fruit-catcher")
    }

    @Test
    fun hiddenObjectsShootsTheHiddenTarget() {
        val store = rule.hostGame("hidden-objects")
        repeat(5) { round ->
            advance(300)
            // The round is found by its shown prompt. In round 0 a target other than the answer is
            // shot first and must not burst.
            val current = ObservationBlasterRounds.hidden.first { shown(it.prompt) }
            if (round == 0) {
                tap(current.targets.first { it != current.answer })
                advance(300)
                rule.onNodeWithText("没有爆开", substring = true).assertExists()
            }
            tap(current.answer)
            advance(1_500)
        }
        rule.assertRoundRecorded(store, "hidden-objects")
    }
}
