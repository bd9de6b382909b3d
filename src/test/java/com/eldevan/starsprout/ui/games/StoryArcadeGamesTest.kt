/*
 * Covers the story, video and arcade games. It reads a picture book to its end page through two
 * entry points, checks that a shelf video is loaded into a WebView and destroyed on leaving, and
 * plays three five-round quiz games with one early miss each. nextRound advances the clock until
 * the round's label disappears, and watchBall samples the screen every 30 ms to learn which cells
 * the ball lit. The tracking test turns off the clock's auto-advance so that only these explicit
 * steps move time.
 */
package com.eldevan.starsprout.ui.games

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipeLeft
import com.eldevan.starsprout.MainActivity
import com.eldevan.starsprout.ui.assertRoundRecorded
import com.eldevan.starsprout.ui.hostGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class StoryArcadeGamesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Lets time pass until the round [label] is gone: the next round or the end has come. */
    private fun nextRound(label: String) {
        var steps = 0
        // Stops when the label is gone, when "下一关" appears, or after 100 steps of 100 ms (10 s of
        // clock time), so a round that never ends cannot loop forever.
        while (shown(label) && !shown("下一关") && steps++ < 100) rule.mainClock.advanceTimeBy(100)
    }

    /** From an open book's cover, turns every page to the end page and picks another book. */
    private fun readToTheEnd(english: Boolean, shelf: String) {
        // Tapping the cover opens the book at page 1 of 10.
        rule.onNodeWithText(if (english) "☝ Tap the cover or swipe to open" else "☝ 点击封面或向左滑动翻开").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("1 / 10").assertExists()
        // Ten left swipes move from page 1 past page 10 to the end page.
        repeat(10) {
            rule.onRoot().performTouchInput { swipeLeft() }
            rule.mainClock.advanceTimeBy(1_000)
        }
        rule.onNodeWithText(if (english) "The End" else "故事讲完啦").assertExists()
        // Leaving the end page is expected to return to the named shelf.
        rule.onNodeWithText(if (english) "▣  Choose another book" else "▣  再选一本绘本").performClick()
        rule.waitForIdle()
        rule.onNodeWithText(shelf).assertExists()
    }

    @Test fun storyChainOpensABookInTheChosenLanguageAndReadsItToTheEnd() {
        rule.hostGame("story-chain")
        rule.onAllNodesWithText("▣ 打开绘本").onFirst().performClick()
        // Declining the first prompt must leave no language choice on screen.
        rule.onNodeWithText("先不看了").performClick()
        rule.onNodeWithText("English").assertDoesNotExist()
        rule.onAllNodesWithText("▣ 打开绘本").onFirst().performClick()
        // Once the Chinese story is chosen, the full shelf lets a named book be opened, and its
        // language is then picked.
        rule.onNodeWithText("中文故事").performClick()
        rule.onNodeWithText("▣  全部绘本").performClick()
        rule.onNodeWithText("《月光胡萝卜》").performClick()
        rule.onNodeWithText("English").performClick()
        rule.waitForIdle()
        // Choosing English is expected to show the book's English title.
        rule.onNodeWithText("Moon Carrots").assertExists()
        readToTheEnd(english = true, shelf = "✦ 选择一本绘本")
    }

    @Test fun pictureBookReadsAnEnglishBookToTheEnd() {
        rule.hostGame("picture-book")
        rule.onAllNodesWithText("▣ Open").onFirst().performClick()
        rule.waitForIdle()
        readToTheEnd(english = true, shelf = "✦ Choose a Storybook")
    }

    /**
     * Collects every WebView in the view tree, depth first.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun spaceTripPlaysAShelfVideoInThePlayerAndGoesBack() {
        rule.hostGame("space-trip")
        val item = videoShelfItems.first()
        rule.onNodeWithText(item.title).performClick()
        rule.waitForIdle()
        // Exactly one WebView is expected while the video plays.
        val player = shadowOf(webViews(rule.activity.window.decorView).single())
        val loaded = player.lastLoadDataWithBaseURL
        // The player page is loaded as data with the embed host as its base URL, and it must embed
        // the item's video id.
        assertEquals("https://www.youtube-nocookie.com", loaded.baseUrl)
        assertTrue(loaded.data.contains("src=\"https://www.youtube-nocookie.com/embed/${item.youtubeID}\""))
        rule.onNodeWithText("返回影厅").performClick()
        rule.waitForIdle()
        // Going back is expected to destroy the player and remove it from the view tree.
        assertTrue(player.wasDestroyCalled())
        rule.onNodeWithText("科普影厅").assertExists()
        assertTrue(webViews(rule.activity.window.decorView).isEmpty())
    }

    @Test fun instrumentEarsFinishesAfterFiveRounds() {
        val store = rule.hostGame("instrument-ears")
        repeat(5) { round ->
            val clue = rule.onNode(hasText("提示：", substring = true)).fetchSemanticsNode()
                .config[SemanticsProperties.Text].first().text.removePrefix("提示：")
            val answer = instrumentQuestions.first { it.clue == clue }.answer
            if (round == 0) {
                // The first of the four instruments that is not the answer serves as the wrong
                // tap.
                rule.onNodeWithText(listOf("小鼓", "铃铛", "长笛", "钢琴").first { it != answer }).performClick()
                rule.onNodeWithText("💡  想一想音高和节奏，再选一次。").assertExists()
            }
            rule.onNodeWithText(answer).performClick()
            if (round == 0) rule.onNodeWithText("✓  听到了，这是$answer").assertExists()
            // The label names the round just played, so waiting for it to go means the next round
            // has started.
            nextRound("第 ${round + 1}/5 题")
        }
        rule.assertRoundRecorded(store, "instrument-ears")
        assertEquals(92, store.records.first().score)
    }

    @Test fun aiDrawGuessFinishesAfterFiveRounds() {
        val store = rule.hostGame("ai-draw-guess")
        repeat(5) { round ->
            val current = sketchRounds.first { shown(it.caption) }
            if (round == 0) {
                rule.onNodeWithText(current.choices.first { it != current.answer }).performClick()
                rule.onNodeWithText("再想一想，换一张试试", substring = true).assertExists()
            }
            rule.onNodeWithText(current.answer).performClick()
            nextRound("第 ${round + 1}/5 关")
        }
        rule.assertRoundRecorded(store, "ai-draw-guess")
        assertEquals(92, store.records.first().score)
    }

    /** Watches the yellow ball's walk and returns the centres of the cells it lit, in order. */
    private fun watchBall(): List<Offset> {
        val lit = mutableListOf<Offset>()
        var quiet = 0
        var steps = 0
        // Stops after 20 empty samples following at least one lit cell, or after 300 samples (9 s
        // of clock time).
        while (quiet < 20 && steps++ < 300) {
            rule.mainClock.advanceTimeBy(30)
            // The "●" node is the ball, and when there is none the ball is hidden at that moment.
            val ball = rule.onAllNodesWithText("●").fetchSemanticsNodes().singleOrNull()
            if (ball == null) {
                if (lit.isNotEmpty()) quiet++
            } else if (lit.lastOrNull() != ball.boundsInRoot.center) {
                lit += ball.boundsInRoot.center
            }
        }
        return lit
    }

    @Test fun trackingBallsFinishesAfterFiveRounds() {
        val store = rule.hostGame("tracking-balls")
        // With auto-advance off, time moves only through explicit steps, so watchBall can see
        // every cell the ball lights.
        rule.mainClock.autoAdvance = false
        repeat(5) { round ->
            val path = watchBall()
            if (round == 0) {
                // Tapping the first cell of the walk, rather than the one where the ball stopped,
                // is the wrong answer.
                rule.onRoot().performTouchInput { click(path.first()) }
                rule.mainClock.advanceTimeBy(100)
                rule.onNodeWithText("小球停在另一处，再看一遍", substring = true).assertExists()
                // After the miss, the same walk is expected to replay.
                assertEquals(path, watchBall())
            }
            // The last lit cell is where the ball stopped, which is the right answer.
            rule.onRoot().performTouchInput { click(path.last()) }
            nextRound("第 ${round + 1}/5 关")
        }
        // Auto-advance is restored before the record and score checks.
        rule.mainClock.autoAdvance = true
        rule.assertRoundRecorded(store, "tracking-balls")
        assertEquals(92, store.records.first().score)
    }
}
