package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.matchParentSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.purple
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
fun MagicBakeryGame(onComplete: (Int, Int) -> Unit) {
    val bases = remember { listOf("🌿" to "茉莉奶绿", "🍓" to "草莓牛乳", "🍫" to "可可奶茶") }
    val toppings = remember { listOf("🟤" to "珍珠", "🍮" to "布丁", "🍓" to "草莓", "⭐️" to "星星糖") }
    // An empty string means no base has been chosen yet; ready stays false until one is picked.
    var selectedBase by remember { mutableStateOf("") }
    val chosen = remember { mutableStateListOf<String>() }
    var shakes by remember { mutableIntStateOf(0) }
    var cupOffset by remember { mutableStateOf(Offset.Zero) }
    var sealed by remember { mutableStateOf(false) }
    var delivered by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("先选择一种奶茶口味。") }
    // Sealing clears ready and therefore finished. After the cup is sealed, dragging no longer
    // moves it and the seal button disables itself.
    val ready = selectedBase.isNotEmpty() && chosen.size >= 2 && !sealed
    // Sealing needs a base, at least two toppings and three shakes. Removing a topping afterwards
    // drops finished again, but the shakes already counted are kept.
    val finished = ready && shakes >= 3
    val speaker = rememberGameSpeaker()
    // Keyed on Unit, the welcome prompt is read only once, when the game first enters composition,
    // not on each recomposition.
    LaunchedEffect(Unit) { speaker.readQuestion("欢迎来到梦幻奶茶屋。先选择口味，再把两种配料拖进杯子，抓住杯子左右摇三次，最后封杯。") }
    // Sealed is tested first, so the finished drink's name replaces any drag or shake prompt.
    val instruction = when { sealed -> "✨ ${selectedBase} · 梦幻特调"; !ready -> "把配料拖进杯子里"; else -> "抓住杯子左右摇动 $shakes/3" }
    Box(Modifier.fillMaxSize().background(Color(0xFF46263F), RoundedCornerShape(28.dp)), contentAlignment = Alignment.TopStart) {
        AssetPicture("storybook_game_stage.png", Modifier.matchParentSize(), ContentScale.Crop)
        Box(Modifier.matchParentSize().background(Brush.linearGradient(listOf(coral.copy(alpha = .20f), Color.Black.copy(alpha = .17f), purple.copy(alpha = .30f)))))
        Column(Modifier.fillMaxSize().padding(start = 11.dp, end = 11.dp, bottom = 11.dp, top = 11.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column { Text("🧋 梦幻奶茶屋", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black); Text(if (sealed) "你的招牌奶茶完成啦！" else feedback, color = Color.White.copy(alpha = .94f), fontWeight = FontWeight.Bold) }
                Spacer(Modifier.weight(1f))
                Text(if (sealed) "✨ 完成" else "口味 · 配料 · 摇一摇 · 封杯", modifier = Modifier.background(mango, androidx.compose.foundation.shape.CircleShape).padding(horizontal = 15.dp, vertical = 8.dp), color = ink, fontWeight = FontWeight.ExtraBold)
            }
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Box(Modifier.widthIn(min = 150.dp, max = 225.dp).fillMaxHeight().background(Color.Black.copy(alpha = .28f), RoundedCornerShape(25.dp)).border(3.dp, Color.White.copy(alpha = .68f), RoundedCornerShape(25.dp)), contentAlignment = Alignment.BottomCenter) {
                    // Scaling from the bottom-centre origin enlarges the figure upward and
                    // outward, keeping its base on the panel's bottom edge.
                    AssetPicture("doll_3d_barista.png", Modifier.fillMaxSize().padding(top = 7.dp).graphicsLayer { scaleX = 1.85f; scaleY = 1.85f; transformOrigin = TransformOrigin(.5f, 1f) }, ContentScale.Fit)
                    Text("奶茶店长小星", modifier = Modifier.padding(bottom = 8.dp).background(Color.Black.copy(alpha = .48f), androidx.compose.foundation.shape.CircleShape).padding(horizontal = 12.dp, vertical = 6.dp), color = Color.White, fontWeight = FontWeight.ExtraBold)
                }
                Column(Modifier.weight(1f).fillMaxHeight().background(Color.Black.copy(alpha = .23f), RoundedCornerShape(25.dp)).border(3.dp, Color.White.copy(alpha = .68f), RoundedCornerShape(25.dp)), horizontalAlignment = Alignment.CenterHorizontally) {
                    // A drag that ends more than 45px sideways counts as one shake.
                    Box(Modifier.weight(1f).fillMaxWidth().pointerInput(ready) {
                        // The shake test uses the net displacement accumulated over the whole
                        // drag, so a drag that swings out and comes back near the start counts as
                        // no shake. The offset is cleared on every end or cancel, and the count is
                        // capped at 3. Keying pointerInput on ready restarts detection when ready
                        // flips, so the ready checks inside never act on a stale value.
                        detectDragGestures(onDrag = { change, delta -> if (ready) { change.consume(); cupOffset += delta } }, onDragEnd = { if (ready && kotlin.math.abs(cupOffset.x) > 45f) { shakes = min(3, shakes + 1); feedback = if (shakes >= 3) "摇匀啦，现在给奶茶封杯。" else "再摇一摇，奶茶会更香！" }; cupOffset = Offset.Zero }, onDragCancel = { cupOffset = Offset.Zero })
                    }, Alignment.Center) {
                        if (sealed) AssetPicture("milk_tea_3d.png", Modifier.fillMaxSize(.92f), ContentScale.Fit)
                        else MilkTeaCupAndroid(selectedBase, chosen.toSet(), Modifier.offset { androidx.compose.ui.unit.IntOffset(cupOffset.x.roundToInt(), cupOffset.y.roundToInt()) }.graphicsLayer { rotationZ = cupOffset.x / 9f; scaleX = 1.28f; scaleY = 1.28f })
                    }
                    Text(instruction, modifier = Modifier.padding(bottom = 8.dp).background(Color.Black.copy(alpha = .42f), androidx.compose.foundation.shape.CircleShape).padding(horizontal = 13.dp, vertical = 7.dp), color = Color.White, fontWeight = FontWeight.ExtraBold)
                }
                Column(Modifier.widthIn(min = 245.dp, max = 305.dp).fillMaxHeight().background(Color.Black.copy(alpha = .43f), RoundedCornerShape(25.dp)).border(3.dp, Color.White.copy(alpha = .68f), RoundedCornerShape(25.dp)).padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("1 选择口味", color = Color.White, fontWeight = FontWeight.ExtraBold)
                    // Switching the base keeps the toppings and the shake count already earned.
                    bases.forEach { (emoji, label) -> MilkTeaChoice(label, emoji, selectedBase == label) { selectedBase = label; feedback = "把至少两种配料拖进杯子。" } }
                    Text("2 拖入配料（至少两种）", color = Color.White, fontWeight = FontWeight.ExtraBold)
                    toppings.chunked(2).forEach { row -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { item -> val (emoji, label) = item; val selected = label in chosen
                            // Toppings toggle by label. A second tap or drop returns the topping
                            // instead of adding a duplicate. The feedback names the returned
                            // topping by its emoji, not its label.
                            DraggableToppingAndroid(label, emoji, selected, Modifier.weight(1f)) { if (item.second in chosen) { chosen.remove(item.second); feedback = "已取回${item.first}。" } else if (chosen.size < 4) { chosen.add(item.second); feedback = if (chosen.size >= 2) "现在抓住杯子摇一摇。" else "再拖入一种配料。" } } }
                    } }
                    Box(Modifier.fillMaxWidth().height(48.dp).background(if (finished) mango else Color.White.copy(alpha = .16f), RoundedCornerShape(16.dp)).clickable(enabled = finished && !sealed) { sealed = true; feedback = "奶茶封杯好啦！送给小伙伴吧。"; speaker.readFeedback("奶茶封杯啦，香香的梦幻奶茶准备好了。") }, contentAlignment = Alignment.Center) { Text(if (sealed) "✓ 奶茶已封杯" else "✨ 3 给奶茶封杯", color = if (finished) ink else Color.White.copy(alpha = .65f), fontWeight = FontWeight.ExtraBold) }
                    // The delivered flag is checked both in enabled and inside the handler, so
                    // onComplete fires at most once for this game instance.
                    if (sealed) Box(Modifier.fillMaxWidth().height(48.dp).background(coral, RoundedCornerShape(16.dp)).clickable(enabled = !delivered) { if (!delivered) { delivered = true; speaker.readQuestion("成功啦，小星把梦幻奶茶送给你啦。"); onComplete(5, 4) } }, contentAlignment = Alignment.Center) { Text(if (delivered) "✓ 已经送到啦" else "♥ 送给小伙伴", color = Color.White, fontWeight = FontWeight.ExtraBold) }
                }
            }
        }
    }
}
