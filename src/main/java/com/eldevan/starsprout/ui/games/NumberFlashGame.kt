/*
 * Runs a memory game in which each round flashes a number for a time set by its digit count, hides
 * it, and then lets the player tap the matching choice. NumberFlashGame keeps Compose state that
 * drives two effects. The effect keyed on round and flashKey shows and then hides the number. The
 * effect keyed on locked waits after a right pick, then either advances the round or reports score
 * and stars through onComplete. Taps go through answerChoice, which changes that state only
 * through the callbacks it is given.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import kotlinx.coroutines.delay

// Number flash game: briefly shows a number, then the player picks it from the choices.
@Composable
fun NumberFlashGame(onComplete:(Int,Int)->Unit) {
    // Indices into flashNumberQuestions, chosen once and remembered; round walks through them, and
    // reaching the last index ends the game.
    val session = remember { LevelRotation.indices("number-flash", flashNumberQuestions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var show by remember { mutableStateOf(true) }
    var locked by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<String?>(null) }
    var feedback by remember { mutableStateOf("准备好，数字会闪一下") }
    var flashKey by remember { mutableIntStateOf(0) }
    // Capping round at lastIndex keeps the lookup inside session.
    val question = flashNumberQuestions[session[round.coerceAtMost(session.lastIndex)]]
    // Choice taps and the replay button work only while the number is hidden and the round is not
    // yet solved.
    val inputEnabled = !show && !locked

    // Restarts on a new round or a replay tap, cancelling any flash still running; for example
    // "47" shows for 1,350 ms, "305" for 1,650 ms and a four-digit number for 2,000 ms.
    LaunchedEffect(round, flashKey) {
        show = true
        feedback = "快快记住它！"
        val flashMillis = when {
            question.number.length <= 2 -> 1_350L
            question.number.length == 3 -> 1_650L
            else -> 2_000L
        }
        delay(flashMillis)
        show = false
        feedback = "选出刚才看到的数字"
    }
    // Acts only after a right pick locks the round, and the 720 ms pause lets the highlight and
    // feedback show first; setting locked back to false relaunches this effect, which then does
    // nothing.
    LaunchedEffect(locked) {
        if (locked) {
            delay(720)
            if (round == session.lastIndex) {
                // firstTryCorrect counts only rounds with no wrong pick and no replay, scored
                // against session.size rounds.
                val result = resultFromFirstTries(firstTryCorrect, session.size)
                onComplete(result.score, result.stars)
            } else {
                // Changing round retriggers the flash effect for the next question, and the
                // per-round flags are cleared so that round starts unlocked and clean.
                round += 1
                selected = null
                locked = false
                roundHadMistake = false
            }
        }
    }
    Column(Modifier.fillMaxSize().widthIn(max=800.dp), verticalArrangement=Arrangement.spacedBy(15.dp), horizontalAlignment=Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), verticalAlignment=Alignment.Top) { Text("数字闪记",fontWeight=FontWeight.Bold,fontSize=23.sp,color=ink); Spacer(Modifier.weight(1f)); Text("第 ${round+1}/${session.size} 关",fontWeight=FontWeight.Bold,color=purple) }
        Spacer(Modifier.weight(.15f)); Box(Modifier.fillMaxWidth(.68f).height(200.dp).background(Brush.linearGradient(listOf(purple,sky)),RoundedCornerShape(34.dp)),contentAlignment=Alignment.Center) { if (show) Text(question.number,fontSize=if(question.number.length>3)66.sp else 82.sp,fontWeight=FontWeight.ExtraBold,color=Color.White) else Column(horizontalAlignment=Alignment.CenterHorizontally){Text("⚡️",fontSize=51.sp);Text("刚才是什么数字？",fontWeight=FontWeight.Bold,fontSize=19.sp,color=Color.White)} }
        // Once the round is locked the right answer turns mint, unpicked tiles stay white, and the
        // current pick, including a wrong one, is tinted mango until another tile is tapped; the
        // first-try lambda checks roundHadMistake, so a right pick after a wrong one adds nothing.
        Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.spacedBy(10.dp)) { question.choices.forEach { choice -> Box(Modifier.weight(1f).height(80.dp).background(when{locked && choice==question.number->mint.copy(alpha=.4f) ;selected!=choice->Color.White;else->mango.copy(alpha=.3f)},RoundedCornerShape(20.dp)).clickable(enabled=inputEnabled,onClick={answerChoice(choice,question,selected,{selected=it},{roundHadMistake=true},{if(!roundHadMistake) firstTryCorrect+=1},{feedback=it},{locked=true})}),contentAlignment=Alignment.Center){Text(choice,fontWeight=FontWeight.Bold,fontSize=27.sp,color=ink)} } }
        // A replay costs the round its first-try credit, and bumping flashKey relaunches the flash
        // effect on the same question.
        TextButton(
            onClick = {
                roundHadMistake = true
                flashKey += 1
            },
            enabled = inputEnabled
        ) { ButtonLabel("再闪一次") }
        // Only a near miss shows as a hint; the prompts and a right answer show as good.
        Feedback(feedback, good = !feedback.contains("差一点")); Spacer(Modifier.weight(.25f))
    }
}

// Scores one pick through the game's setters: a right pick counts toward first tries (the caller
// skips rounds with a mistake) and locks the round; a wrong one marks the round and stays open.
// previous is the round's earlier pick, null before the first one.
private fun answerChoice(
    choice: String,
    current: FlashNumberQuestion,
    previous: String?,
    select: (String) -> Unit,
    markMistake: () -> Unit,
    countFirstTry: () -> Unit,
    setFeedback: (String) -> Unit,
    lock: () -> Unit,
) {
    // Selecting first highlights the tapped tile whichever branch runs.
    select(choice)
    if (choice == current.number) {
        countFirstTry()
        setFeedback("记住啦，就是 $choice！")
        // Locking comes last, after the feedback is set; it disables input and starts the caller's
        // advance effect.
        lock()
    } else {
        // The round stays open, so the player can keep picking until right, but it no longer
        // counts as a first try.
        markMistake()
        setFeedback("差一点，想想数字的顺序")
    }
}

@Composable
private fun ButtonLabel(text: String) = Text(text, fontWeight = FontWeight.Bold)
