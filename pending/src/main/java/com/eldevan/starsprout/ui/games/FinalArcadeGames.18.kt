package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// State accessors and the answer handler of the instrument ear-training game, plus the
// recomposition restarts of the game and storybook composables.

private var MutableIntState._round: Int
    get() = intValue
    set(value) { this.intValue = value }

/**
 * Each accessor reads and writes the state's value directly, so Compose observes writes through it
 * the same way as direct assignments.
 */
private var MutableState<String>._selected: String
    get() = value
    set(v) { value = v }

private var MutableIntState._replayToken: Int
    get() = intValue
    set(value) { this.intValue = value }

private var MutableIntState._firstTryCorrect: Int
    get() = intValue
    set(value) { this.intValue = value }

private var MutableState<Boolean>._roundHadMistake: Boolean
    get() = value
    set(v) { value = v }

private var MutableState<Boolean>._locked: Boolean
    get() = value
    set(v) { value = v }

private var MutableIntState._wrongAttempt: Int
    get() = intValue
    set(value) { this.intValue = value }

private var MutableState<String>._feedback: String
    get() = value
    set(v) { value = v }

// Ignored once the round is locked; a correct answer counts as first-try only if no mistake was made this round.
private fun MutableState<Boolean>._choose(
    current: InstrumentQuestion, speaker: GameSpeaker, selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>, wrongAttempt: MutableIntState, feedback: MutableState<String>,
    firstTryCorrect: MutableIntState, choice: String,
) {
    // After a correct answer every further tap is ignored, so a round can add at most 1 to
    // firstTryCorrect. This handler never clears the lock or the mistake flag.
    if (_locked) return
    // The choice is recorded before it is checked, so a wrong tap is also shown as selected.
    selected._selected = choice
    if (choice == current.answer) {
        // The mistake flag is read before the lock is set, so a correct tap after any wrong tap in
        // the same round is not counted. Example: wrong, wrong, right leaves firstTryCorrect
        // unchanged and adds 2 to wrongAttempt.
        if (!roundHadMistake._roundHadMistake) firstTryCorrect._firstTryCorrect += 1
        _locked = true
        feedback._feedback = "猜对啦，耳朵真灵！"
        speaker.wonderful()
    } else {
        // Once set, this flag stays true for the rest of the round, even if the child then answers
        // correctly.
        roundHadMistake._roundHadMistake = true
        // Unlike the mistake flag, this counts every wrong tap, including repeated taps on the
        // same wrong choice.
        wrongAttempt._wrongAttempt += 1
        feedback._feedback = "Oops，按喇叭再听一遍"
        speaker.oops()
    }
}

internal fun restart_onChoice(
    choice: String, current: InstrumentQuestion, speaker: GameSpeaker, selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>, firstTryCorrect: MutableIntState, locked: MutableState<Boolean>,
    feedback: MutableState<String>, wrongAttempt: MutableIntState,
) {
    // The locked state is the receiver, so the lock check in _choose applies to every tap routed
    // through here.
    locked._choose(current = current, speaker = speaker, selected = selected, roundHadMistake = roundHadMistake, wrongAttempt = wrongAttempt, feedback = feedback, firstTryCorrect = firstTryCorrect, choice = choice)
}

/**
 * Each restart function only forwards its arguments unchanged to the composable of the matching
 * name.
 */
@Composable
internal fun restartInstrumentEarsGame(onComplete: (Int, Int) -> Unit) {
    InstrumentEarsGame(onComplete)
}

@Composable
internal fun restartTrackingBallsGame(onComplete: (Int, Int) -> Unit) {
    TrackingBallsGame(onComplete)
}

@Composable
internal fun restartPictureBookGame(onComplete: (Int, Int) -> Unit) {
    PictureBookGame(onComplete)
}

@Composable
internal fun restartStoryChainGame(onComplete: (Int, Int) -> Unit) {
    StoryChainGame(onComplete)
}

@Composable
internal fun restartStarSketchGuessGame(onComplete: (Int, Int) -> Unit) {
    StarSketchGuessGame(onComplete)
}

@Composable
internal fun restartFinalChoiceGame(
    title: String,
    description: String,
    icon: String,
    rounds: List<FinalChoiceRound>,
    onComplete: (Int, Int) -> Unit,
    showIntroAction: Boolean,
    allowRoundRetry: Boolean,
    shuffle: Int,
) {
    // The arguments are positional, so their order must match FinalChoiceGame's parameter order.
    FinalChoiceGame(title, description, icon, rounds, onComplete, showIntroAction, allowRoundRetry, shuffle)
}

@Composable
internal fun restartStoryLanguageButton(
    icon: String,
    title: String,
    detail: String,
    color: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    StoryLanguageButton(icon = icon, title = title, detail = detail, color = color, modifier = modifier, onClick = onClick)
}

@Composable
internal fun restartStorybookLanguageChoice(
    onChinese: () -> Unit,
    onEnglish: () -> Unit,
    onCancel: () -> Unit,
) {
    StorybookLanguageChoice(onChinese = onChinese, onEnglish = onEnglish, onCancel = onCancel)
}

@Composable
internal fun restartStorybookShelfCard(
    title: String,
    coverArtKey: String,
    english: Boolean,
    onOpen: () -> Unit,
) {
    StorybookShelfCard(title = title, coverArtKey = coverArtKey, english = english, onOpen = onOpen)
}

@Composable
internal fun restartStorybookShelf(
    title: String,
    subtitle: String,
    books: List<List<FinalChoiceRound>>,
    english: Boolean,
    onSelect: (Int) -> Unit,
) {
    StorybookShelf(title = title, subtitle = subtitle, books = books, english = english, onSelect = onSelect)
}

@Composable
internal fun restartStorybookCover(
    title: String,
    coverArtKey: String,
    english: Boolean,
    onOpen: () -> Unit,
) {
    StorybookCover(title = title, coverArtKey = coverArtKey, english = english, onOpen = onOpen)
}

@Composable
internal fun restartStorybookSpread(
    page: FinalChoiceRound,
    pageNumber: Int,
    pageCount: Int,
    english: Boolean,
    onSpeak: (String) -> Unit,
) {
    StorybookSpread(page = page, pageNumber = pageNumber, pageCount = pageCount, english = english, onSpeak = onSpeak)
}

@Composable
internal fun restartStorybookEndPage(
    title: String,
    coverArtKey: String,
    english: Boolean,
    chooseAnother: () -> Unit,
) {
    StorybookEndPage(title = title, coverArtKey = coverArtKey, english = english, chooseAnother = chooseAnother)
}

@Composable
internal fun restartFullPageStoryArt(artKey: String, modifier: Modifier) {
    FullPageStoryArt(artKey = artKey, modifier = modifier)
}

@Composable
internal fun restartStorybookSceneArt(artKey: String) {
    StorybookSceneArt(artKey = artKey)
}

@Composable
internal fun restartStorybookReadingMode(
    pages: List<FinalChoiceRound>,
    fallbackTitle: String,
    english: Boolean,
    chooseAnother: () -> Unit,
) {
    StorybookReadingMode(pages = pages, fallbackTitle = fallbackTitle, english = english, chooseAnother = chooseAnother)
}

@Composable
internal fun restartStorybookReader(
    title: String,
    subtitle: String,
    description: String,
    pages: List<FinalChoiceRound>,
    choices: List<FinalChoiceRound>,
    initialEnglish: Boolean,
    onComplete: (Int, Int) -> Unit,
) {
    // The arguments are positional, so their order must match StorybookReader's parameter order.
    StorybookReader(title, subtitle, description, pages, choices, initialEnglish, onComplete)
}
