package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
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
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk

@Composable
fun MagicBuilderGame(onComplete: (Int, Int) -> Unit) {
    val parts = remember { listOf("🧱" to "城墙", "🏰" to "塔楼", "🔺" to "屋顶", "🪟" to "窗户", "🌳" to "树木", "🏮" to "灯笼") }
    // This starts on the first part, so a tap on a cell always has something to place.
    var selected by remember { mutableStateOf(parts.first().first) }
    // A state map makes each placement recompose the grid. Its keys are cell indices and its
    // values are emojis.
    val slots = remember { mutableStateMapOf<Int, String>() }
    var completed by remember { mutableStateOf(false) }
    val speaker = rememberGameSpeaker()
    // Keyed on Unit, the prompt is read once on entry, not on each recomposition.
    LaunchedEffect(Unit) { speaker.readQuestion("选一个魔法积木，再点空地搭建你的童话小屋。") }
    Row(Modifier.fillMaxSize().widthIn(max = 850.dp), horizontalArrangement = Arrangement.spacedBy(22.dp)) {
        Column(Modifier.width(210.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Text("魔法建造工坊", color = ink, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            Text("先选积木，再点空地。", color = softInk, fontWeight = FontWeight.Bold)
            parts.forEach { part -> Row(Modifier.fillMaxWidth().background(if (selected==part.first) purple else Color.White.copy(.88f), RoundedCornerShape(18.dp)).clickable { selected = part.first }.padding(11.dp), verticalAlignment=Alignment.CenterVertically) { Text(part.first, fontSize=29.sp); Spacer(Modifier.width(8.dp)); Text(part.second, color=if (selected==part.first) Color.White else ink, fontWeight=FontWeight.ExtraBold) } }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("你的童话小屋", color = ink, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Column(Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(sky.copy(.3f), mint.copy(.23f))), RoundedCornerShape(32.dp)).padding(17.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                // The cell index is row*4+col, giving 0..11; for example, row 2, col 3 is 11. A
                // tap stores the selected emoji and overwrites any earlier part, and cells are
                // never cleared.
                repeat(3) { row -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) { repeat(4) { col -> val index = row*4+col; Box(Modifier.weight(1f).aspectRatio(1f).background(if (slots[index]==null) Color.White.copy(.7f) else mango.copy(.25f), RoundedCornerShape(18.dp)).clickable { slots[index] = selected }, contentAlignment=Alignment.Center) { Text(slots[index] ?: "＋", fontSize=if (slots[index]==null) 24.sp else 43.sp) } } } }
            }
            // The button shows once at least 6 of the 12 cells hold a part. Tapping a filled cell
            // again replaces its part but does not raise the count. Disabling it after the first
            // press means onComplete(100, 3) fires only once while this state is remembered.
            if (slots.size >= 6) Button(onClick={ completed=true; speaker.wonderful(); onComplete(100, 3) }, enabled = !completed) { Text(if (completed) "小屋已点亮" else "🏠 建好啦，点亮小屋", fontWeight=FontWeight.Bold) }
        }
    }
}
