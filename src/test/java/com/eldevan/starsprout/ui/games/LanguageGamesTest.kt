/*
 * Drives each language mini-game in a Robolectric-hosted MainActivity through all of its rounds.
 * In the first round it taps one wrong answer and checks the retry hint, then taps the right
 * answer in every round, and finally calls assertRoundRecorded with the store that hostGame
 * returned. The right answer is read either from the screen or from the text the shadow
 * text-to-speech engine last spoke, and it is matched against the game's question banks or the
 * content from LearningContentRepository. Call startSpeech after hostGame and before reading
 * lastSpokenText; next must then give each round time to settle before the screen is searched
 * again.
 */
package com.eldevan.starsprout.ui.games

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsProperties
import com.eldevan.starsprout.MainActivity
import com.eldevan.starsprout.ui.assertRoundRecorded
import com.eldevan.starsprout.ui.hostGame
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h900dp-land")
class LanguageGamesTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so each access calls load again with the rule's current activity.
     */
    private val content get() = LearningContentRepository.load(rule.activity)

    private fun shows(text: String, clickable: Boolean = false): Boolean {
        // With clickable set, hasClickAction is added, so a prompt or label that carries the same
        // text does not count as an answer tile.
        val matcher = if (clickable) hasText(text) and hasClickAction() else hasText(text)
        return rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String) {
        // Only enabled, clickable nodes are considered, and onFirst picks the first of them when
        // several carry the same text. If none match, the click fails the test.
        rule.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).onFirst().performClick()
    }

    /** Lets the game's speaker finish starting, so what it says is recorded by the shadow engine. */
    private fun startSpeech(): ShadowTextToSpeech {
        rule.waitForIdle()
        // waitForIdle first lets composition create the engine, so the most recently created
        // instance is the one read here.
        val tts = Shadow.extract<ShadowTextToSpeech>(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        return tts
    }

    /** Lets [ms] pass on both the compose clock and the main looper, where the games' pauses run. */
    private fun next(ms: Long = 1_000) = repeat((ms / 50).toInt()) {
        // The looper and the compose clock are advanced in turn each step, so delays posted on
        // either side fire at about the same virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        rule.mainClock.advanceTimeBy(50)
    }

    /**
     * Capitalises only the first letter, so "cat" becomes "Cat". Both the answer and the
     * distractor go through this, because tiles are looked up by the capitalised form.
     */
    private fun cap(word: String) = word.replaceFirstChar { it.uppercase() }

    @Test fun englishListenPlaysEightRounds() {
        val store = rule.hostGame("english-listen")
        val tts = startSpeech()
        repeat(8) { round ->
            next(300)
            // The spoken prompt has the form "Find the <word>", so removing the prefix leaves the
            // word. For example, "Find the cat" becomes "cat".
            val answer = tts.lastSpokenText.removePrefix("Find the ")
            if (round == 0) {
                // The distractor is the first content word that differs from the answer and is
                // currently on screen as a clickable tile, so the wrong tap always lands on a real
                // choice.
                tap(cap(content.english.map { it.word }.first { it != answer && shows(cap(it), true) }))
                rule.onNodeWithText("再听一次，慢慢来", substring = true).assertExists()
            }
            tap(cap(answer))
            // One second lets the game move on and speak the next round's prompt before
            // lastSpokenText is read again.
            next()
        }
        rule.assertRoundRecorded(store, "english-listen")
    }

    @Test fun wordShooterPlaysFiveWaves() {
        val store = rule.hostGame("word-shooter")
        val tts = startSpeech()
        // Both the featured wave choices and the content words are searched, so a distractor is
        // found whichever kind of wave is showing.
        val words = featuredWordShotQuestions.flatMap { q -> q.choices.map { it.word } } + content.english.map { it.word }
        repeat(5) { wave ->
            next(300)
            // The wave prompt carries a longer fixed prefix than english-listen, and what is left
            // after removing it is the target word.
            val answer = tts.lastSpokenText.removePrefix("Listen carefully. Shoot the ")
            if (wave == 0) {
                tap(cap(words.first { it != answer && shows(cap(it), true) }))
                rule.onNodeWithText("没打中，再试一次", substring = true).assertExists()
            }
            tap(cap(answer))
            next()
        }
        rule.assertRoundRecorded(store, "word-shooter")
    }

    @Test fun chineseMatchPlaysEightRounds() {
        val store = rule.hostGame("chinese-match")
        repeat(8) { round ->
            next(300)
            // Only characters shown as clickable tiles are kept, so the answer and the distractor
            // both come from the current round's choices.
            val shown = content.chinese.filter { shows(it.character, true) }
            // The answer is the shown character whose pinyin appears in the prompt question.
            val answer = shown.first { shows("哪个字读 ${it.pinyin}？") }
            if (round == 0) {
                // Choices are compared by pinyin rather than by character, so the wrong tap cannot
                // be a character that has the prompted reading.
                tap(shown.first { it.pinyin != answer.pinyin }.character)
                rule.onNodeWithText("再听听这个字", substring = true).assertExists()
            }
            tap(answer.character)
            next()
        }
        rule.assertRoundRecorded(store, "chinese-match")
    }

    @Test fun radicalBuilderPlaysFiveRounds() {
        val store = rule.hostGame("radical-builder")
        repeat(5) { round ->
            next(300)
            // The current question is found by its "meaning · pinyin" label on screen.
            val question = radicalQuestions.first { shows("${it.meaning} · ${it.pinyin}") }
            if (round == 0) {
                val wrong = question.choices.first { it != question.answer }
                tap(wrong)
                rule.onNodeWithText("再想想，这些部件拼不成「$wrong」", substring = true).assertExists()
            }
            tap(question.answer)
            next()
        }
        rule.assertRoundRecorded(store, "radical-builder")
    }

    @Test fun wordBuilderPlaysEightLevelsAndHearsTheChildRead() {
        val store = rule.hostGame("word-builder")
        val tts = startSpeech()
        repeat(8) { level ->
            next(300)
            // In this game the engine speaks the bare word with no prefix, so the whole text is
            // the word to spell.
            val word = tts.lastSpokenText
            if (level == 0) {
                // The recognizer's part: it hears the child say the word.
                rule.onNodeWithText("读出来").performClick()
                val shadow = shadowOf(rule.activity)
                val request = shadow.nextStartedActivityForResult.intent
                assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
                // The recognizer request is expected to ask for US English.
                assertEquals("en-US", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
                // The result carries the word inside a longer phrase, for example "a cat" for
                // "cat", and the screen is then expected to count one correct reading.
                val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("a $word"))
                shadow.receiveResult(request, Activity.RESULT_OK, heard)
                rule.onNodeWithText("读对 1 次").assertExists()
                // Spelling the word backwards, for example T, A, C for "cat", is expected to bring
                // up the retry hint.
                word.reversed().forEach { tap(it.uppercase()) }
                rule.onNodeWithText("差一点，再试一次", substring = true).assertExists()
            }
            // Letter tiles are matched in upper case, one tap per letter in order.
            word.forEach { tap(it.uppercase()) }
            rule.onNodeWithText("真棒！拼对啦", substring = true).assertExists()
            // The wait after a correct word is 1.2 s, longer than the one second other games use.
            next(1_200)
        }
        rule.assertRoundRecorded(store, "word-builder")
    }

    @Test fun phonicsTrainPlaysFiveRounds() {
        val store = rule.hostGame("phonics-train")
        repeat(5) { round ->
            next(300)
            val prompt = rule.onNode(hasText("starts with which sound?", substring = true))
                .fetchSemanticsNode().config[SemanticsProperties.Text].first().text
            // After the "Listen. " prefix is removed, the first character of the prompt is the
            // starting sound. For example, "Listen. Apple starts with which sound?" gives "A".
            val answer = prompt.removePrefix("Listen. ").first().uppercase()
            if (round == 0) {
                // The wrong letter is the first of A to Z that differs from the answer and is
                // shown as a clickable tile.
                tap(('A'..'Z').map { it.toString() }.first { it != answer && shows(it, true) })
                rule.onNodeWithText("再试试另一个声音", substring = true).assertExists()
            }
            tap(answer)
            next()
        }
        rule.assertRoundRecorded(store, "phonics-train")
    }

    @Test fun idiomPicturesPlaysFiveRounds() {
        val store = rule.hostGame("idiom-pictures")
        // Questions are searched in both the fixed bank and the ones generated from the loaded
        // characters.
        val bank = pictureWordQuestions + generatedPictureWordQuestions(content.chinese)
        repeat(5) { round ->
            next(300)
            // A question counts as current only when its image and every one of its choices are on
            // screen.
            val question = bank.first { q -> shows(q.image) && q.choices.all { shows(it, true) } }
            assertTrue(question.answer in question.choices)
            if (round == 0) {
                tap(question.choices.first { it != question.answer })
                rule.onNodeWithText("再想想，图片里还藏着别的词", substring = true).assertExists()
            }
            tap(question.answer)
            next()
        }
        rule.assertRoundRecorded(store, "idiom-pictures")
    }

    /** Generated rounds keep their answer among the three choices for every position. */
    @Test fun everyGeneratedPictureRoundHoldsItsAnswer() {
        val items = content.chinese
        // Every question generated from the full character list is checked, not only those that
        // appear during play.
        generatedPictureWordQuestions(items).forEach { q ->
            assertEquals(3, q.choices.size)
            assertTrue(q.answer in q.choices)
        }
    }

    @Test fun sentenceMakerPlaysFiveSentences() {
        val store = rule.hostGame("sentence-maker")
        // Both the fixed and the generated puzzles are searched for the one on screen.
        val puzzles = sentencePuzzles + generatedSentencePuzzles
        repeat(5) { round ->
            next(300)
            val puzzle = puzzles.first { shows(it.prompt) && shows(it.image) }
            if (round == 0) {
                // The second word of the answer, tapped first, is out of order and is expected to
                // bring up the order hint.
                tap(puzzle.answer[1])
                rule.onNodeWithText("顺序不对，再试一次", substring = true).assertExists()
            }
            // Every answer word is tapped in order to build the sentence.
            puzzle.answer.forEach { tap(it) }
            rule.onNodeWithText("句子完成了", substring = true).assertExists()
            next()
        }
        rule.assertRoundRecorded(store, "sentence-maker")
    }
}
