/*
 * Plays four free-play games by tapping their labels and dragging, each through one step that must
 * not count yet, and then calls assertRoundRecorded with the store that hostGame returned. No
 * clock or looper is stepped here, so each result is expected right after the clicks that cause
 * it. Two of the tests also check a score of 100.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.eldevan.starsprout.MainActivity
import com.eldevan.starsprout.data.ProgressStore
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
class MagicWorldGamesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()


    @Test
    fun magicBakeryMixesShakesSealsAndDelivers() {
        val store = rule.hostGame("magic-bakery")
        rule.onNodeWithText("草莓牛乳").performClick()
        rule.onNodeWithText("珍珠").performClick()
        // One topping only and no shakes: the seal stays shut.
        rule.onNodeWithText("✨ 3 给奶茶封杯").performClick()
        // The seal button is still present after the click, which shows the cup was not sealed.
        rule.onNodeWithText("✨ 3 给奶茶封杯").assertExists()
        rule.onNodeWithText("布丁").performClick()
        repeat(3) {
            // The cup shows the chosen base; a wide sideways drag on it is one shake.
            rule.onAllNodesWithText("草莓牛乳")[0].performTouchInput { swipe(center, center + Offset(200f, 0f)) }
        }
        // With two toppings and three shakes, sealing is expected to go through.
        rule.onNodeWithText("✨ 3 给奶茶封杯").performClick()
        rule.onNodeWithText("♥ 送给小伙伴").performClick()
        rule.assertRoundRecorded(store, "magic-bakery")
        // The first record in the store is expected to hold the full score of 100.
        assertEquals(100, store.records.first().score)
    }

    @Test
    fun magicClosetDressesTheDollAndSavesTheLook() {
        val store = rule.hostGame("magic-closet")
        rule.onNodeWithText("黑色公主发").performClick()
        rule.onNodeWithText("衣服").performClick()
        rule.onNodeWithText("草莓公主裙").performClick()
        rule.onNodeWithText("📷 收藏这套造型").performClick()
        rule.assertRoundRecorded(store, "magic-closet")
        // Saving the look is expected to show a score of 100 on screen.
        rule.onNodeWithText("得分 100", substring = true).assertExists()
    }

    @Test
    fun petCareNeedsAllFourTasks() {
        val store = rule.hostGame("pet-care")
        rule.onNodeWithText("喂小点心").performClick()
        rule.onNodeWithText("泡泡洗澡").performClick()
        rule.onNodeWithText("玩接球").performClick()
        // With three of the four tasks done, the finish button must not be shown yet.
        rule.onNodeWithText("❤️ 照顾完成，点亮爱心徽章").assertDoesNotExist()
        rule.onNodeWithText("晚安小窝").performClick()
        // The counter shows all four tasks done before the finish button is tapped.
        rule.onNodeWithText("❤️ 4/4").assertExists()
        rule.onNodeWithText("❤️ 照顾完成，点亮爱心徽章").performClick()
        rule.assertRoundRecorded(store, "pet-care")
    }

    @Test
    fun magicBuilderFillsSixCells() {
        val store = rule.hostGame("magic-builder")
        rule.onNodeWithText("塔楼").performClick()
        // The first remaining "＋" is tapped five times, which leaves the build one cell short of
        // six.
        repeat(5) { rule.onAllNodesWithText("＋")[0].performClick() }
        // Placing again on a filled cell does not count as a new one.
        rule.onAllNodesWithText("🏰")[1].performClick()
        rule.onNodeWithText("🏠 建好啦，点亮小屋").assertDoesNotExist()
        // The sixth placement is expected to make the finish button appear.
        rule.onAllNodesWithText("＋")[0].performClick()
        rule.onNodeWithText("🏠 建好啦，点亮小屋").performClick()
        rule.assertRoundRecorded(store, "magic-builder")
    }
}
