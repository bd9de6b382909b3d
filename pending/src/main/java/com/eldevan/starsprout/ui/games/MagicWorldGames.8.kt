package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.cream
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk

// Pet-care screen: a spoken prompt, four care tasks, a progress counter
// and a reward button once all tasks are done.
@Composable
fun PetCareGame(onComplete: (Int, Int) -> Unit) {
    val wardrobe = rememberWardrobeState()
    val speaker = rememberGameSpeaker()
    var fed by remember { mutableStateOf(false) }
    var washed by remember { mutableStateOf(false) }
    var played by remember { mutableStateOf(false) }
    var rested by remember { mutableStateOf(false) }
    var completed by remember { mutableStateOf(false) }
    val allDone = fed && washed && played && rested
    // Keyed on Unit, so the prompt is spoken once on entering composition, not on every
    // recomposition after a task.
    LaunchedEffect(Unit) {
        speaker.readQuestion("请照顾小宠物，完成四件温柔的小事。")
    }

    Column(
        Modifier
            .fillMaxSize()
            .widthIn(max = 880.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(Modifier.fillMaxWidth()) {
            Column {
                Text("宠物魔法小屋", color = ink, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
                Text("喂一喂、洗一洗、陪它玩，再送它休息。", color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            // Counts the true flags; with only fed and played done it shows 2/4.
            Text("❤️ ${listOf(fed, washed, played, rested).count { it }}/4", color = coral, fontWeight = FontWeight.ExtraBold)
        }
        // Takes the height left over between the header and the feedback line.
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(
                        Brush.verticalGradient(listOf(sky.copy(alpha = 0.35f), cream)),
                        RoundedCornerShape(34.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                MagicFriend(wardrobe, 175)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each task only ever sets its flag to true. Tapping a finished task changes
                // nothing, so the counter never drops or passes four.
                PetTask("🍓", "喂小点心", fed) { fed = true }
                PetTask("🫧", "泡泡洗澡", washed) { washed = true }
                PetTask("🎾", "玩接球", played) { played = true }
                PetTask("🛏️", "晚安小窝", rested) { rested = true }
            }
        }
        // The reward button exists only after all four flags are true.
        if (allDone) {
            // The click lambda is remembered against speaker and onComplete, so Button receives
            // the same instance across recompositions. Once finishCare reports true, the button
            // disables itself and a second tap cannot run it again.
            Button(onClick = remember(speaker, onComplete) { {
                finishCare(speaker, onComplete) { completed = it }
            } }, modifier = Modifier.align(Alignment.CenterHorizontally), enabled = !completed) {
                Text(if (completed) "爱心徽章已点亮" else "❤️ 照顾完成，点亮爱心徽章", fontWeight = FontWeight.Bold)
            }
        }
        Feedback(if (allDone) "小宠物开心得转圈圈！" else "完成四件小事，宠物会越来越开心。", correct = allDone)
    }
}
