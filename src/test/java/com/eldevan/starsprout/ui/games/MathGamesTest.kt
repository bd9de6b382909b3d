/*
 * Plays each math game for five rounds, answering wrongly once in the first round and correctly
 * every time, then checks a score of 92 through assertOneMistakeRecorded. The right answer comes
 * from the game's question lists matched against the screen, or is worked out from screen text.
 * Math-battle uses the shown equation, make-ten the tile values, supermarket the price cards, and
 * number-slider a breadth-first solver over the level's start board. tap waits for recomposition,
 * advances the clock and waits again, so each lookup sees the settled state left by the tap before
 * it.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.eldevan.starsprout.MainActivity
import com.eldevan.starsprout.data.ProgressStore
import com.eldevan.starsprout.ui.assertRoundRecorded
import com.eldevan.starsprout.ui.hostGame
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class MathGamesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()


    /**
     * Matches every node that has any text, so texts() lists all visible labels.
     */
    private val hasText = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)

    /** Texts on screen, in layout order, one per (merged) node. */
    private fun texts(): List<String> = rule.onAllNodes(hasText).fetchSemanticsNodes()
        .map { n -> n.config[SemanticsProperties.Text].joinToString("") { it.text } }

    /**
     * Matches by text only, so labels that are not clickable count as shown too.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun tap(text: String, wait: Long = 100) {
        rule.onNodeWithText(text).performClick()
        // Lets the click recompose first, so effects keyed on the new state are running.
        rule.waitForIdle()
        rule.mainClock.advanceTimeBy(wait)
        rule.waitForIdle()
    }

    /** One wrong answer in five rounds: 4 first tries of 5 give 92 and three stars. */
    private fun assertOneMistakeRecorded(store: ProgressStore, id: String) {
        rule.assertRoundRecorded(store, id)
        // The first record in the store is expected to carry 92.
        assertEquals(92, store.records.first().score)
    }

    @Test fun clockMaster() {
        val store = rule.hostGame("clock-master")
        repeat(5) { round ->
            val q = clockQuestions.first { q -> q.choices.all(::shown) }
            if (round == 0) {
                // Any choice other than the answer serves as the wrong tap.
                tap(q.choices.first { it != q.answer })
                // The retry message shows as a hint, not as a success.
                rule.onNodeWithText("💡  再看看大短针的位置").assertExists()
            }
            tap(q.answer)
            rule.onNodeWithText("✓  答对啦！长针是分，短针是时。").assertExists()
            // One second lets the game move to the next clock question.
            rule.mainClock.advanceTimeBy(1_000)
        }
        assertOneMistakeRecorded(store, "clock-master")
    }

    @Test fun littleLab() {
        val store = rule.hostGame("little-lab")
        repeat(5) { round ->
            val q = labQuestions.first { shown(it.prompt) }
            // Only the first round gets a wrong tap. Here no hint text is checked, only the final
            // score.
            if (round == 0) tap(q.choices.first { it != q.answer })
            // The correct tap waits 1.2 s so the next question is on screen before it is looked
            // up.
            tap(q.answer, 1_200)
        }
        assertOneMistakeRecorded(store, "little-lab")
    }

    /** Shortest list of tile values to tap, found by breadth-first search over legal moves. */
    private fun solve(start: List<Int>): List<Int> {
        // The solved board reads 1 to 8 in rows, with the empty cell (0) last.
        val goal = listOf(1, 2, 3, 4, 5, 6, 7, 8, 0)
        // Maps each reached board to the board it came from and the tile value moved. The start
        // maps to null, which ends the walk back.
        val from = mutableMapOf<List<Int>, Pair<List<Int>, Int>?>(start to null)
        val queue = ArrayDeque(listOf(start))
        // The search expands boards in order until the goal has been reached. If the goal cannot
        // be reached, the queue runs dry and removeFirst throws.
        while (goal !in from) {
            val board = queue.removeFirst()
            // A cell is a neighbour when its row and column differ from the empty cell's by 1 in
            // total. With the empty cell at index 4, the neighbours are 1, 3, 5 and 7.
            val empty = board.indexOf(0)
            (0 until 9).filter { abs(it / 3 - empty / 3) + abs(it % 3 - empty % 3) == 1 }.forEach { i ->
                val next = board.toMutableList().also { it[empty] = board[i]; it[i] = 0 }
                // Swapping tile i into the empty cell gives the next board, and only boards not
                // seen before are queued. Breadth-first order makes the first path found the
                // shortest.
                if (next !in from) { from[next] = board to board[i]; queue.addLast(next) }
            }
        }
        val taps = mutableListOf<Int>()
        var at = goal
        // Walking back from the goal, each tile value is put at the front, so the list runs from
        // start to goal. For example, [1,2,3,4,5,6,7,0,8] yields [8].
        while (true) { val (prev, value) = from[at] ?: break; taps.add(0, value); at = prev }
        return taps
    }

    @Test fun numberSlider() {
        val store = rule.hostGame("number-slider")
        repeat(5) { round ->
            val level = numberSliderLevels.first { shown(it.name) }
            val board = level.startState
            if (round == 0) {
                val empty = board.indexOf(0)
                // The first tile two or more steps from the empty cell cannot slide, so tapping it
                // is wrong. The solver still starts from startState, since that tap does not move
                // anything.
                val far = board.indices.first { abs(it / 3 - empty / 3) + abs(it % 3 - empty % 3) > 1 }
                tap(board[far].toString())
                rule.onNodeWithText("💡  这个数字离空格太远，先看空格在哪").assertExists()
            }
            // Each tile on the shortest path is tapped in turn.
            solve(board).forEach { tap(it.toString()) }
            rule.mainClock.advanceTimeBy(1_000)
        }
        assertOneMistakeRecorded(store, "number-slider")
    }

    @Test fun mathBattle() {
        val store = rule.hostGame("math-battle")
        // Matches a whole label such as "12 + 5 = ?" and captures both numbers and the operator.
        val equation = Regex("""(\d+) ([+-]) (\d+) = \?""")
        repeat(5) { round ->
            val (a, op, b) = texts().firstNotNullOf { equation.matchEntire(it) }.destructured
            // For example, "7 - 3 = ?" gives 4.
            val answer = if (op == "+") a.toInt() + b.toInt() else a.toInt() - b.toInt()
            // One less than the answer is expected to be among the choice buttons, and it is used
            // as the wrong tap.
            if (round == 0) tap((answer - 1).toString())
            tap(answer.toString(), 1_000)
        }
        assertOneMistakeRecorded(store, "math-battle")
    }

    @Test fun makeTen() {
        val store = rule.hostGame("make-ten")
        // Nodes whose whole text is a single digit from 1 to 9 are taken as the number tiles.
        val digit = SemanticsMatcher("one digit") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }?.matches(Regex("[1-9]")) == true
        }
        repeat(5) { round ->
            val tiles = rule.onAllNodes(digit)
            val values = tiles.fetchSemanticsNodes().map { it.config[SemanticsProperties.Text][0].text.toInt() }
            // Builds every index pair i < j. For example, three tiles give (0,1), (0,2) and (1,2).
            val pairs = values.indices.flatMap { i -> (i + 1 until values.size).map { i to it } }
            // Both tiles come from the same node list that the values were read from, then one
            // second passes for the pair to be judged.
            fun pick(pair: Pair<Int, Int>) {
                tiles[pair.first].performClick()
                tiles[pair.second].performClick()
                rule.mainClock.advanceTimeBy(1_000)
                rule.waitForIdle()
            }
            // The first pair that does not sum to 10 gives the wrong answer.
            if (round == 0) pick(pairs.first { (i, j) -> values[i] + values[j] != 10 })
            // The first pair that sums to 10 gives the right answer.
            pick(pairs.first { (i, j) -> values[i] + values[j] == 10 })
        }
        assertOneMistakeRecorded(store, "make-ten")
    }

    @Test fun supermarket() {
        val store = rule.hostGame("supermarket")
        repeat(5) { round ->
            // Two price cards, then three choices, each written "N 元".
            val prices = texts().filter { it.endsWith(" 元") }.map { it.removeSuffix(" 元").toInt() }
            // The first two "元" labels are the price cards, so their sum is the price to pay.
            val total = prices[0] + prices[1]
            // The wrong choice above the total: the one below it can equal a price card.
            if (round == 0) tap("${prices.drop(2).first { it > total }} 元")
            // The correct tap waits one second so the next basket is showing before its prices are
            // read.
            tap("$total 元", 1_000)
            // The next basket opens with its prompt shown as good, not as a hint.
            if (round == 0) rule.onNodeWithText("✓  看看新的购物篮").assertExists()
        }
        assertOneMistakeRecorded(store, "supermarket")
    }
}
