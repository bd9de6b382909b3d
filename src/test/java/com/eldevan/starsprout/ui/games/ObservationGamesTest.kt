/*
 * Plays four observation games: in the first round it taps one wrong thing and checks the hint,
 * then every round it taps the right thing and checks the success text, and advances the clock
 * before the next round. The right answer comes from the game's own data: the scene's sillyIndex,
 * the animal question's answer, or the colour a word is actually drawn in, which is read from its
 * text layout. After assertRoundRecorded, final scores of 92 and 90 are checked.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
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
class ObservationGamesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Uses hasText, so substring labels and non-clickable nodes also count.
     */
    private fun shown(text: String) = rule.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test fun sillySceneFindsTheThingInTheWrongPlace() {
        val store = rule.hostGame("silly-scene")
        repeat(5) { round ->
            val scene = sillyScenes.first { shown(it.title) }
            val odd = scene.objects[scene.sillyIndex]
            if (round == 0) {
                // Any object other than the odd one serves as the wrong tap.
                rule.onNodeWithText(scene.objects.first { it != odd }.name).performClick()
                rule.onNodeWithText("它在这里很正常，再看看别的", substring = true).assertExists()
            }
            rule.onNodeWithText(odd.name).performClick()
            rule.onNodeWithText("发现啦！${odd.name}不应该在这里", substring = true).assertExists()
            // 1.3 s lets the next scene replace this one.
            rule.mainClock.advanceTimeBy(1_300)
        }
        rule.assertRoundRecorded(store, "silly-scene")
        assertEquals(92, store.records.first().score)
    }

    @Test fun whatsMissingAsksWhoHid() {
        val store = rule.hostGame("whats-missing")
        // This game is played for four rounds, and the hidden item for each round is listed in
        // play order.
        listOf("🐰", "🍇", "🚌", "🌈").forEachIndexed { round, answer ->
            rule.mainClock.advanceTimeBy(2_100)
            rule.onNodeWithText("谁不见了？", substring = true).assertExists()
            if (round == 0) {
                // The frog is never the answer here, so tapping it is the wrong try.
                rule.onNodeWithText("🐸").performClick()
                rule.onNodeWithText("再想一想", substring = true).assertExists()
            }
            rule.onNodeWithText(answer).performClick()
            rule.onNodeWithText("对了！", substring = true).assertExists()
            rule.mainClock.advanceTimeBy(700)
        }
        rule.assertRoundRecorded(store, "whats-missing")
        // One miss across four rounds is expected to give 90, not the 92 of the five-round games.
        assertEquals(90, store.records.first().score)
    }

    @Test fun animalSoundsMatchesTheAnimal() {
        val store = rule.hostGame("animal-sounds")
        repeat(5) { round ->
            val question = animalSoundQuestions.first { q -> q.choices.all { shown(it.name) } }
            if (round == 0) {
                rule.onNodeWithText(question.choices.first { it.name != question.answer }.name).performClick()
                rule.onNodeWithText("再试试", substring = true).assertExists()
            }
            rule.onNodeWithText(question.answer).performClick()
            // The correct tap is expected to reveal the question's fact.
            rule.onNodeWithText(question.fact, substring = true).assertExists()
            rule.mainClock.advanceTimeBy(1_300)
        }
        rule.assertRoundRecorded(store, "animal-sounds")
    }

    @Test fun colorTrapPicksTheInkNotTheWord() {
        val store = rule.hostGame("color-trap")
        repeat(5) { round ->
            val word = ColorTrapHue.entries.map { it.title }.first { title ->
                rule.onAllNodes(androidx.compose.ui.test.hasText(title)).fetchSemanticsNodes().size > 1
            }
            // The layout action fills the list, and the style's colour is the ink the word is
            // drawn in.
            val layout = mutableListOf<TextLayoutResult>()
            rule.onAllNodes(androidx.compose.ui.test.hasText(word)).onFirst().fetchSemanticsNode()
                .config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layout)
            val ink = ColorTrapHue.entries.first { it.tone == layout.single().layoutInput.style.color }
            if (round == 0) {
                // Tapping the choice that matches the written word rather than the ink is the
                // wrong answer.
                rule.onAllNodes(androidx.compose.ui.test.hasText(word)).onLast().performClick()
                rule.onNodeWithText("这是文字在捣乱，再试一次", substring = true).assertExists()
            }
            // The last node with the ink's title is taken as its choice button.
            rule.onAllNodes(androidx.compose.ui.test.hasText(ink.title)).onLast().performClick()
            rule.onNodeWithText("找对了！它是${ink.title}", substring = true).assertExists()
            rule.mainClock.advanceTimeBy(800)
        }
        rule.assertRoundRecorded(store, "color-trap")
        assertEquals(92, store.records.first().score)
    }
}
