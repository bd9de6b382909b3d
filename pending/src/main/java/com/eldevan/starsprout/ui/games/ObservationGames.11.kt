package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 小游戏：听动物叫声猜动物。
 */
@Composable
private fun AnimalSoundsGame(back: @Composable () -> Unit) { GameScaffold(back) {
    val speaker = rememberGameSpeaker()
    var round by remember { mutableIntStateOf(0) }
    // The question index wraps with the remainder, and the quotient becomes the cycle. With a list
    // of 10 sounds, round 12 gives cycle 1 and index 2, so the index never runs past the list.
    val cycle = round / ObservationGameData.animalSounds.size
    val current = animalQuestions(cycle)[round % ObservationGameData.animalSounds.size]
    val answers = answerPool(cycle, current.answer)
    var roundHadMistake by remember { mutableStateOf(false) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf("") }
    var feedback by remember { mutableStateOf("听完句子，点出对应动物") }
    var locked by remember { mutableStateOf(false) }
    // 累计错误次数
    var wrongAttempt by remember { mutableIntStateOf(0) }
    // Keyed on round, so this runs on first composition and again after every round++. It clears
    // the lock and the per-round mistake flag, then speaks the new sound.
    LaunchedEffect(round) {
        selected=""; feedback="听完句子，点出对应动物"; locked=false
        roundHadMistake=false; wrongAttempt=0
        speaker.speak(current.sound)
    }
    Column(verticalArrangement=Arrangement.spacedBy(12.dp)) {
        Text("听动物叫声猜动物", fontSize=28.sp, fontWeight=FontWeight.Bold, color=MaterialTheme.colorScheme.onPrimaryContainer)
        Text(current.sound, fontSize=42.sp, lineHeight=50.sp, fontWeight=FontWeight.Black, modifier=Modifier.clip(RoundedCornerShape(24.dp)).background(MaterialTheme.colorScheme.surface).padding(24.dp))
        Button(onClick={speaker.speak(current.sound)}, modifier=Modifier.height(64.dp)){
            Icon(Icons.Default.RecordVoiceOver, contentDescription=null); Spacer(Modifier.width(8.dp)); Text("再听一次", fontSize=20.sp)
        }
        Row(horizontalArrangement=Arrangement.spacedBy(8.dp), modifier=Modifier.fillMaxWidth()){
            answers.forEach { animal -> Button(enabled=!locked, onClick={
                selected = animal.name
                if (animal.name == current.answer) {
                    // 只有本题没有答错过才算一次答对
                    if (!roundHadMistake) firstTryCorrect++
                    feedback = "就是${animal.name}！"
                    // Locking disables every answer button, so a correct round cannot be counted
                    // twice, and it reveals the next button.
                    locked = true
                    speaker.wonderful()
                } else {
                    // A wrong pick leaves the buttons enabled for retries. Once this flag is set,
                    // a later correct answer no longer adds to firstTryCorrect.
                    roundHadMistake = true
                    wrongAttempt++
                    feedback = "声音不太像，再听一次"
                    speaker.oops()
                }
            }, shape=RoundedCornerShape(18.dp), modifier=Modifier.weight(1f).height(76.dp)){ Icon(animal.icon, contentDescription=null); Spacer(Modifier.width(6.dp)); Text(animal.name, fontSize=19.sp) } }
        }
        ResultBanner(feedback)
        if (locked) {
            // Rounds run from 0 to 29, so there are 30 questions. On the last one, round+1 passes
            // 30 to finished.
            Button(onClick={ if (round<29) round++ else { speaker.finished(round+1); finishObservationGame(back) } }, modifier=Modifier.height(64.dp)){ Text(if(round<29)"下一题" else "完成本关", fontSize=22.sp); Spacer(Modifier.width(8.dp)); Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription=null) }
        }
    }
} }
