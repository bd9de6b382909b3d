package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple

// Pet-care mini game: four care tasks, then a final reward once completed.
@Composable
internal fun PetCareGame(speaker: GameSpeaker, onComplete: (xp: Int, coins: Int) -> Unit) {
    // Remembered per composition; all four tasks and the completed flag start false each time this
    // game is entered.
    var fed by remember { mutableStateOf(false) }
    var washed by remember { mutableStateOf(false) }
    var played by remember { mutableStateOf(false) }
    var rested by remember { mutableStateOf(false) }
    var completed by remember { mutableStateOf(false) }
    // Count of finished tasks, from 0 to 4; list order does not affect it.
    val progress = listOf(fed, washed, rested, played).count { it }
    // Keyed on the four flags only, so this runs once per task finished; the phrase depends on how
    // many are done, not which one. It also runs on first composition with progress 0, and nothing
    // is said at 4.
    LaunchedEffect(fed, washed, played, rested) {
        if (!completed && progress == 1) speaker.praiseProgress("继续照顾")
        if (!completed && progress == 2) speaker.praiseProgress("宝宝好舒服")
        if (!completed && progress == 3) speaker.praiseProgress("还差最后一步")
    }
    GameShell("魔法小窝", "今天的事情逐个轻点，完成后会自动庆祝。", progress, 4, completed) {
        Box(Modifier.fillMaxWidth().height(340.dp).background(Brush.verticalGradient(listOf(Color(0xFFFFF5FA), Color(0xFFEAF8FF))), RoundedCornerShape(34.dp))) {
            Text(if (completed) "⭐" else "🐰", fontSize = 124.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().offset(y = 30.dp))
            Text(if (completed) "宝宝元气满满！" else "宝宝等你照顾", color = ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 26.dp).fillMaxWidth(), textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            PetTask("🥕", "喂食物", fed) { fed = true; speaker.praiseProgress("继续照顾") }
            PetTask("🧼", "洗香香", washed) { washed = true; speaker.praiseProgress("宝宝好舒服") }
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            PetTask("💤", "哄睡觉", rested) { rested = true; speaker.praiseProgress("它好乖") }
            PetTask("🎾", "玩游戏", played) { played = true; speaker.praiseProgress("还差最后一步") }
        }
        Spacer(Modifier.height(20.dp))
        // The label follows the state: not finished, all four done, or already completed. The
        // click passes 100 xp and 3 coins.
        PrimaryButton(if (completed) "真棒" else if (progress == 4) "收获爱心 +100" else "再完成一项", { completed = true; speaker.wonderful(); onComplete(100, 3) }, Modifier.fillMaxWidth())
    }
}

@Composable
private fun PetTask(icon: String, title: String, done: Boolean, onClick: () -> Unit) {
    // Clicks are disabled once done, so each task's handler runs at most once and a flag never
    // goes back to false.
    Row(Modifier.fillMaxWidth().height(76.dp).background(if (done) mint.copy(.18f) else Color.White.copy(.92f), RoundedCornerShape(22.dp)).border(3.dp, if (done) mint else purple.copy(.20f), RoundedCornerShape(22.dp)).clickable(enabled = !done, onClick = { onClick() }).padding(horizontal = 15.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(if (done) "✓" else icon, color = if (done) mint else ink, fontSize = 33.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.width(13.dp))
        Text(if (done) "完成啦" else title, color = ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
    }
}
