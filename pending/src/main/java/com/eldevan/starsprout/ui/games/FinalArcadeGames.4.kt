package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Each answer must equal one of its options exactly, because chooseAnswer matches with ==.
 */
private val sketchRounds = listOf(
    FinalChoiceRound("这幅星星画选哪一个词？", "🖍️🌟", listOf("stars", "cat", "fish"), "stars", "⭐⭐⭐"),
    FinalChoiceRound("这个涂色帮选哪个？", "🎨🔵", listOf("red", "blue", "green"), "blue", "💙"),
    FinalChoiceRound("画里是哪一枚印章？", "📒✨", listOf("book stamp", "sun stamp", "moon stamp"), "book stamp", "📒"),
    FinalChoiceRound("这段单词该选哪个？", "🔠🎵", listOf("home", "owl", "pencil"), "home", "L · H · M"),
    FinalChoiceRound("拖拽物里是哪个？", "🎲✋", listOf("dice", "bag", "puzzle"), "dice", "🎲"),
    FinalChoiceRound("这个时钟显示几点？", "⏰🌟", listOf("two", "six", "nine"), "six", "🕕")
)



// A right answer locks the round (and counts as first-try if no mistake was made); a wrong one marks the round.
private fun chooseAnswer(current: FinalChoiceRound, speaker: GameSpeaker, locked: MutableState<Boolean>, selected: MutableState<String>, roundHadMistake: MutableState<Boolean>, firstTryCorrect: MutableIntState, feedback: MutableState<String>, wrongAttempt: MutableIntState, choice: String) {
    // Taps after a correct answer return here, so one round can never add to firstTryCorrect
    // twice.
    if (locked.value) return
    selected.value = choice
    if (choice == current.answer) {
        // Any earlier wrong pick in this round blocks the first-try credit.
        if (!roundHadMistake.value) firstTryCorrect.intValue += 1
        locked.value = true
        feedback.value = "答对啦，真会猜！"
        speaker.wonderful()
    } else {
        roundHadMistake.value = true
        // This counts every wrong tap, so one round can add several.
        wrongAttempt.intValue++
        feedback.value = "Oops，再想一想线索"
        speaker.oops()
    }
}

@Composable fun StarSketchGuessGame(onComplete: (Int, Int) -> Unit) {
    FinalChoiceGame("ai-draw-guess", "小星画你猜", "看线条猜一猜", sketchRounds, onComplete)
}





@Composable fun StoryChainGame(onComplete: (Int, Int) -> Unit) {
    StorybookReader("story-chain", "绘本故事", "点击封面，选择中文或英文阅读", ChineseStoryLibrary.rounds, EnglishPictureBookLibrary.rounds, false, onComplete = onComplete)
}

@Composable fun PictureBookGame(onComplete: (Int, Int) -> Unit) {
    // Only the English library is passed, with singleLanguage set.
    StorybookReader("picture-book", "英语绘本", "Swipe left or right to turn each story page", EnglishPictureBookLibrary.rounds, singleLanguage = true, onComplete = onComplete)
}
