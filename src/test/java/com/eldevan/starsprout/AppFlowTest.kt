/*
 * Robolectric UI tests that drive MainActivity through the app's main flow: opening the welcome
 * book, picking a play time and a four-digit parent PIN, browsing the game hall and its shelves,
 * and locking once the time runs out. Every test calls openBook and then start first, so all of
 * them begin from the same hall. Screens are found by exact on-screen text, and the game lists
 * come from GameCatalog.load. Relabelling a button or changing the catalog can therefore break
 * these tests.
 */
package com.eldevan.starsprout

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.eldevan.starsprout.data.GameCatalog
import com.eldevan.starsprout.data.GameCategory
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A 1280×800 landscape screen fixes the layout, so the nodes the tests scroll to and click are
 * laid out the same way on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class AppFlowTest {
    /**
     * Launches MainActivity for each test and exposes its node tree, its clock and the activity
     * itself.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun openBook() {
        rule.onNodeWithText("陪伴孩子的成长星河").assertExists()
        rule.onNodeWithContentDescription("打开星苗之书，开始成长故事").assertExists()
        // Clicks the first clickable node on the welcome screen, then moves the Compose clock
        // forward 1,000 ms so time-driven UI settles before the setup title is checked.
        rule.onAllNodes(hasClickAction()).onFirst().performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("✦  星光时间魔法  ✦").assertExists()
    }

    private fun start(pin: String, minutes: String = "15 分钟") {
        // Matches the clickable duration option whose text contains minutes, and scrolls to it
        // before clicking.
        rule.onNode(hasText(minutes, substring = true) and hasClickAction()).performScrollTo().performClick()
        // onNode fails unless exactly one text field is on screen, so the setup form must have a
        // single PIN field.
        rule.onNode(hasSetTextAction()).performTextReplacement(pin)
        rule.onNodeWithText("✨  开启星光旅程").performScrollTo().performClick()
    }

    @Test fun welcomeOpensTimeSetupThenTheHall() {
        openBook()
        rule.onNodeWithText("✕").assertDoesNotExist()
        // A three-digit PIN keeps the setup screen open and shows the four-digit message. The
        // second call with 1234 then gets through.
        start("123")
        rule.onNodeWithText("请输入四位数字家长密码").assertExists()
        start("1234")
        rule.onNodeWithText("✦  星光时间魔法  ✦").assertDoesNotExist()
        rule.onNodeWithText("✦ 选择游戏小屋 ✦").assertExists()
        // The countdown starts at 15:00 because start picked the 15-minute option.
        rule.onNodeWithText("15:00").assertExists()
        val games = GameCatalog.load(rule.activity)
        // Only categories that have at least one catalog game are expected in the hall, and each
        // is scrolled into view before its title is checked.
        GameCategory.entries.filter { c -> games.any { it.category == c } }.forEach { category ->
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(category.title))
            rule.onNodeWithText(category.title).assertExists()
        }
    }

    @Test fun hallOpensShelvesAndGames() {
        openBook()
        start("1234")
        rule.onNodeWithText("学习").performClick()
        rule.onNodeWithText("🌟 学习游戏书架").assertExists()
        val learning = GameCatalog.load(rule.activity).filter { it.category == GameCategory.LEARNING }
        rule.onNodeWithText(learning.first().title).assertExists()
        rule.onNodeWithText("←").performClick()
        rule.onNodeWithText("✦ 选择游戏小屋 ✦").assertExists()
        rule.onNodeWithText("学习").performClick()
        rule.onNodeWithText(learning.first().title).performClick()
        // After a game opens, the shelf heading is gone while the game title and the time button
        // stay visible.
        rule.onNodeWithText("🌟 学习游戏书架").assertDoesNotExist()
        rule.onNodeWithText(learning.first().title).assertExists()
        rule.onNodeWithText("魔法时间").assertExists()
        rule.onNodeWithText("←").performClick()
        rule.onNodeWithText("🌟 学习游戏书架").assertExists()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("英语绘本"))
        rule.onNodeWithText("英语绘本").performClick()
        rule.onNodeWithText("✦ Choose a Storybook").assertExists()
        rule.onNodeWithText("←").performClick()
        // Two back presses go from the storybook picker to the shelf, then to the hall.
        rule.onNodeWithText("←").performClick()

        // first throws if the catalog has no space-trip entry, which fails the test.
        val spaceTrip = GameCatalog.load(rule.activity).first { it.id == "space-trip" }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("视频科普"))
        rule.onNodeWithText("视频科普").performClick()
        rule.onNodeWithText(spaceTrip.title).assertExists()
        rule.onNodeWithText("←").performClick()
        rule.onNodeWithText("绘本故事").performClick()
        rule.onNodeWithText("✦ 选择游戏小屋 ✦").assertDoesNotExist()
        rule.onNodeWithText("←").assertExists()
    }

    @Test fun timeRunsOutAndTheParentPinUnlocks() {
        openBook()
        start("2468")
        rule.onNodeWithText("魔法时间").performClick()
        rule.onNodeWithText("✕").performClick()
        rule.onNodeWithText("✦  星光时间魔法  ✦").assertDoesNotExist()

        // Idling the main looper for 16 minutes runs past the 15-minute limit. The Compose clock
        // is then moved separately so the lock screen can recompose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("魔法书该休息啦").assertExists()
        rule.onNode(hasSetTextAction()).performTextReplacement("1111")
        rule.onNodeWithText("🔓  家长开启魔法书").performClick()
        // A wrong PIN shows the error and the lock screen stays.
        rule.onNodeWithText("家长密码不正确").assertExists()
        rule.onNode(hasSetTextAction()).performTextReplacement("2468")
        rule.onNodeWithText("🔓  家长开启魔法书").performClick()
        rule.onNodeWithText("魔法书该休息啦").assertDoesNotExist()
        // The right PIN returns to the time setup, and it has no close button.
        rule.onNodeWithText("✦  星光时间魔法  ✦").assertExists()
        rule.onNodeWithText("✕").assertDoesNotExist()
    }
}
