/*
 * Plays the brain games to the end by reading the screen: texts() collects every single-text node
 * with its bounds. The tests tap by position when several nodes share a text or when the answer
 * must be worked out from the layout. Memory match remembers the faces it has turned, and pattern
 * and route memory read their rows by vertical position. The maze walks breadth-first paths over
 * the game's own wall layout, and number flash matches the shown choices to its question list.
 * Each test makes one wrong move, checks the game's reaction and ends on a stored round.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.eldevan.starsprout.MainActivity
import com.eldevan.starsprout.ui.assertRoundRecorded
import com.eldevan.starsprout.ui.hostGame
import java.util.Random
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class BrainGamesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Every single-text node on screen with its bounds in the root. */
    private fun texts(): List<Pair<String, Rect>> =
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().mapNotNull { node ->
                node.config[SemanticsProperties.Text].singleOrNull()?.let { it.text to node.boundsInRoot }
            }

    /** Lets the screen settle, then passes [ms] of game time (the games' delays). */
    private fun idleThen(ms: Long) {
        // Waiting for idle first means effects started by the last tap are already running before
        // the clock moves.
        rule.waitForIdle()
        rule.mainClock.advanceTimeBy(ms)
    }

    /**
     * Clicks the centre of a rectangle in root coordinates, for nodes that no text match can
     * single out.
     */
    private fun tapAt(rect: Rect) = rule.onRoot().performTouchInput { click(rect.center) }

    @Test fun memoryMatchPairsEveryAnimal() {
        val store = rule.hostGame("memory-match")
        val animals = setOf("🦊", "🐼", "🐸", "🐳", "🦁", "🐰")
        // Face-down cards all show the same back text, so each card is kept as its bounds, in node
        // order.
        val cards = rule.onAllNodesWithText("星芽").fetchSemanticsNodes().map { it.boundsInRoot }
        assertEquals(12, cards.size)
        val seen = mutableMapOf<Int, String>()
        val matched = mutableSetOf<Int>()
        // Taps card i and reads the animal whose centre falls inside that card's bounds. The face
        // is remembered in seen even when the pair fails.
        fun flip(i: Int): String {
            tapAt(cards[i])
            val shown = texts()
            return (shown.firstOrNull { it.first in animals && cards[i].contains(it.second.center) }?.first
                ?: error("card $i at ${cards[i]} not shown face up: $shown")).also { seen[i] = it }
        }
        var mismatches = 0
        // Each pass flips a known pair if two unmatched cards already show the same face.
        // Otherwise it flips the first unseen card and then its remembered twin, or else the next
        // unseen card. Once every unmatched card has been seen, both cards of each remaining
        // animal are seen as well, so a known pair always exists and open.first never runs out.
        while (matched.size < 12) {
            val open = (0 until 12).filter { it !in matched }
            val known = open.filter { it in seen }.groupBy { seen[it] }.values.firstOrNull { it.size == 2 }
            val a = known?.get(0) ?: open.first { it !in seen }
            val face = flip(a)
            val b = known?.get(1) ?: open.firstOrNull { it != a && seen[it] == face } ?: open.first { it != a && it !in seen }
            if (flip(b) == face) matched += listOf(a, b) else mismatches++
            idleThen(1_000)
            // A wrong pair is turned face down again.
            assertEquals(12 - matched.size, texts().count { it.first == "星芽" })
        }
        // This order of play must meet at least one wrong pair, so the turn-back check above has
        // run.
        assertTrue(mismatches > 0)
        rule.assertRoundRecorded(store, "memory-match")
    }

    @Test fun patternFindsEachMissingPicture() {
        val store = rule.hostGame("pattern")
        val handMade = mapOf("🔴🔵🔴🔵" to "🔴", "🌱🌷🌳🌱🌷" to "🌳", "1234" to "5", "🐣🐥🐔" to "🥚",
            "\u2b50\ufe0f\u2b50\ufe0f🌙\u2b50\ufe0f\u2b50\ufe0f" to "🌙")
        repeat(5) { round ->
            rule.onNodeWithText("${round + 1}/5").assertExists()
            val all = texts()
            // The question mark's row is the sequence: texts whose centres lie within 4 px of its
            // centre line, read left to right, with the mark itself included. The choices are
            // texts below the mark, grouped by integer centre y, and the first group of three is
            // taken.
            val mark = all.first { it.first == "?" }.second
            val sequence = all.filter { abs(it.second.center.y - mark.center.y) < 4f }.sortedBy { it.second.left }.map { it.first }
            val choices = all.filter { it.second.top > mark.bottom }.groupBy { it.second.center.y.toInt() }.values.first { it.size == 3 }
            // A generated puzzle is matched on the whole row. Otherwise the row without the mark
            // is joined and looked up in the hand-made table.
            val answer = generatedPatternPuzzles.firstOrNull { it.sequence == sequence }?.answer
                ?: handMade.getValue(sequence.dropLast(1).joinToString(""))
            if (round == 0) {
                // In round 0 a wrong choice comes first and must bring up the look-again hint.
                tapAt(choices.first { it.first != answer }.second)
                rule.onNodeWithText("再从第一个图形开始看一遍", substring = true).assertExists()
            }
            tapAt(choices.first { it.first == answer }.second)
            rule.onNodeWithText("找到规律啦", substring = true).assertExists()
            idleThen(700)
        }
        rule.assertRoundRecorded(store, "pattern")
    }

    @Test fun mazeCollectsEverythingAndOpensTheChest() {
        val store = rule.hostGame("maze")
        val rows = 7
        val columns = 12
        // The game's own layout: its file-private generator with the game's fixed seed.
        val maze = Class.forName("com.eldevan.starsprout.ui.games.MazeGameKt")
            .getDeclaredMethod("generateMaze", Int::class.java, Int::class.java, Random::class.java)
            .apply { isAccessible = true }.invoke(null, rows, columns, Random(42L)) as Array<IntArray>
        // A set direction bit in a cell means a wall on that side.
        fun walled(p: Pair<Int, Int>, d: MazeDir) = maze[p.first][p.second] and d.bit != 0
        fun inside(p: Pair<Int, Int>, d: MazeDir) = p.first + d.row in 0 until rows && p.second + d.column in 0 until columns
        // Breadth-first search from from to to over open neighbours. back maps each reached cell
        // to its predecessor and the step taken, with a placeholder entry for the start. If to
        // cannot be reached the queue empties and removeFirst throws. The steps are rebuilt by
        // walking back from to.
        fun path(from: Pair<Int, Int>, to: Pair<Int, Int>): List<MazeDir> {
            val back = mutableMapOf(from to (from to MazeDir.UP))
            val queue = ArrayDeque(listOf(from))
            while (to !in back) {
                val p = queue.removeFirst()
                MazeDir.entries.filter { inside(p, it) && !walled(p, it) }.forEach { d ->
                    val next = p.first + d.row to p.second + d.column
                    if (next !in back) { back[next] = p to d; queue.add(next) }
                }
            }
            val steps = mutableListOf<MazeDir>()
            var p = to
            while (p != from) { val (prev, d) = back.getValue(p); steps.add(0, d); p = prev }
            return steps
        }
        // The four lowest clickable nodes are taken as the pad: the topmost is up, and the other
        // three, left to right, are left, down and right.
        val buttons = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot }.sortedBy { it.top }.takeLast(4)
        val row = buttons.drop(1).sortedBy { it.left }
        val button = mapOf(MazeDir.UP to buttons[0], MazeDir.LEFT to row[0], MazeDir.DOWN to row[1], MazeDir.RIGHT to row[2])
        var at = 0 to 0
        var bumped = false
        // These cells are visited in order from the top-left corner, and each leg is a shortest
        // path from where the fox stands.
        listOf(2 to 6, 1 to 3, 1 to 10, 3 to 9, 4 to 8, 5 to 2, 6 to 11).forEach { stop ->
            path(at, stop).forEach { d ->
                MazeDir.entries.firstOrNull { !bumped && inside(at, it) && walled(at, it) }?.let { wall ->
                    // A bump into a wall is checked and leaves the fox where it stands.
                    tapAt(button.getValue(wall))
                    rule.onNodeWithText("小狐狸碰到墙啦", substring = true).assertExists()
                    bumped = true
                }
                // Each step of the path is open, so every tap moves the fox one cell and at
                // follows it.
                tapAt(button.getValue(d))
                at = at.first + d.row to at.second + d.column
            }
        }
        assertTrue(bumped)
        idleThen(1_000)
        rule.assertRoundRecorded(store, "maze")
    }

    @Test fun routeMemoryRepeatsEveryRoute() {
        val store = rule.hostGame("route-memory")
        val names = mapOf("↑" to "上", "→" to "右", "↓" to "下", "←" to "左")
        repeat(5) { round ->
            rule.onNodeWithText("第 ${round + 1}/5 条").assertExists()
            // Five seconds lets the route be shown. The route is made of the arrow glyphs within
            // 20 px of the fox's row, read left to right and turned into button names.
            idleThen(5_000)
            val all = texts()
            val fox = all.first { it.first == "🦊" }.second
            val route = all.filter { it.first in names && abs(it.second.center.y - fox.center.y) < 20f }
                .sortedBy { it.second.left }.map { names.getValue(it.first) }
            if (round == 0) {
                // In round 0 a wrong first direction is tapped, and 6 s pass before the route is
                // entered.
                rule.onNodeWithText(names.values.first { it != route[0] }).performClick()
                rule.onNodeWithText("这条路不对", substring = true).assertExists()
                idleThen(6_000)
            }
            route.forEach { rule.onNodeWithText(it).performClick() }
            idleThen(700)
        }
        rule.assertRoundRecorded(store, "route-memory")
    }

    @Test fun numberFlashPicksTheShownNumber() {
        val store = rule.hostGame("number-flash")
        repeat(5) { round ->
            rule.onNodeWithText("第 ${round + 1}/5 关").assertExists()
            idleThen(2_100)
            // After 2.1 s the question is the one whose choices are all on screen. In round 0 a
            // wrong choice must bring up the near-miss line.
            val q = flashNumberQuestions.first { q -> q.choices.all { texts().any { t -> t.first == it } } }
            if (round == 0) {
                rule.onNodeWithText(q.choices.first { it != q.number }).performClick()
                rule.onNodeWithText("差一点", substring = true).assertExists()
            }
            rule.onNodeWithText(q.number).performClick()
            idleThen(800)
        }
        rule.assertRoundRecorded(store, "number-flash")
    }
}
