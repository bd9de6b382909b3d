package com.eldevan.starsprout.ui.games

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
fun MagicClosetGame(onComplete: (Int, Int) -> Unit) {
    val speaker = rememberGameSpeaker()
    val context = LocalContext.current
    val savedLook = remember { context.getSharedPreferences("doll_studio", Context.MODE_PRIVATE) }
    var selectedCategory by remember { mutableStateOf("hair") }
    // A stored index is clamped into the current list's range, so a value saved against a longer
    // list is pulled back to the last item. coerceIn throws on an empty range, so each option list
    // must hold at least one entry.
    var head by remember { mutableIntStateOf(savedLook.getInt("head", 0).coerceIn(dollHeads.indices)) }
    var lip by remember { mutableIntStateOf(savedLook.getInt("lips", 0).coerceIn(dollLips.indices)) }
    var brow by remember { mutableIntStateOf(savedLook.getInt("brows", 0).coerceIn(dollBrows.indices)) }
    var hair by remember { mutableIntStateOf(savedLook.getInt("hair", 0).coerceIn(dollHair.indices)) }
    var necklace by remember { mutableIntStateOf(savedLook.getInt("necklace", 0).coerceIn(dollNecklaces.indices)) }
    var outfit by remember { mutableIntStateOf(savedLook.getInt("outfit", 0).coerceIn(dollOutfits.indices)) }
    var shoe by remember { mutableIntStateOf(savedLook.getInt("shoes", 0).coerceIn(dollShoes.indices)) }
    var background by remember { mutableIntStateOf(savedLook.getInt("background", 0).coerceIn(dollBackgrounds.indices)) }
    // Horizontal drag in pixels, accumulated only during a gesture and reset when it ends.
    var dragX by remember { mutableFloatStateOf(0f) }
    // The turn stays within -1..1 whether it comes from a swipe or a button.
    var turn by remember { mutableIntStateOf(0) }
    // The pose is always 0, 1 or 2.
    var pose by remember { mutableIntStateOf(0) }
    var completed by remember { mutableStateOf(false) }
    // Backgrounds are stored as triples. The first element is the picture, and the second and
    // third become the first two arguments of a DollStudioOption with a fixed purple colour.
    val options = when (selectedCategory) {
        "head" -> dollHeads
        "lips" -> dollLips
        "brows" -> dollBrows
        "hair" -> dollHair
        "necklace" -> dollNecklaces
        "outfit" -> dollOutfits
        "shoes" -> dollShoes
        else -> dollBackgrounds.map { DollStudioOption(it.second, it.third, Color(0xFF6E55C8)) }
    }
    // This mapping must agree with the `options` mapping above and the setter on the option click.
    // Any key other than the seven named ones, including "background", falls through to the
    // background index.
    val optionIndex = when (selectedCategory) {
        "head" -> head
        "lips" -> lip
        "brows" -> brow
        "hair" -> hair
        "necklace" -> necklace
        "outfit" -> outfit
        "shoes" -> shoe
        else -> background
    }
    // The Unit key makes the welcome line play once when the game enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { speaker.readQuestion("欢迎来到梦幻造型屋。选择头部、妆容、发型、项链、衣服、鞋子和背景，为女孩设计一套新造型。") }
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF332052), RoundedCornerShape(28.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The first element of the chosen background triple is the picture, cropped to fill the
        // whole game area.
        AssetPicture(
            dollBackgrounds[background].first,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )
        // This overlay darkens the right edge (0.30 alpha) more than the left (0.12 alpha), with a
        // clear middle, over the background picture.
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.12f),
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.30f),
                        ),
                    ),
                ),
        )
        Row(
            Modifier
                .fillMaxSize()
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                Modifier
                    .weight(1.22f)
                    .fillMaxHeight(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    "✨ 梦幻造型屋",
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.30f), CircleShape)
                        .padding(horizontal = 20.dp, vertical = 6.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    fontSize = 26.sp,
                )
                // A horizontal drag turns the doll only once it is released beyond 55 px. Dragging
                // left (negative dragX) raises turn and dragging right lowers it, clamped to
                // -1..1, so from 0 a left swipe gives 1 and a second left swipe stays at 1. dragX
                // is cleared on both end and cancel so the next gesture starts from zero. The Unit
                // key is enough because the handlers read and write the delegated state directly.
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .pointerInput(Unit) {
                            // A long enough horizontal swipe turns the doll one step, limited to -1..1.
                            detectDragGestures(
                                onDragEnd = { if (abs(dragX) > 55f) turn = (turn + if (dragX < 0) 1 else -1).coerceIn(-1, 1); dragX = 0f },
                                onDragCancel = { dragX = 0f },
                            ) { change, amount -> change.consume(); dragX += amount.x }
                        },
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    Box(
                        Modifier
                            .fillMaxHeight(0.97f)
                            .aspectRatio(0.62f)
                            .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(160.dp)),
                    )
                    // The doll shifts by a tenth of the current drag while the finger moves, so a
                    // drag of -200 px moves it 20 px left. The lambda form of offset reads dragX
                    // at placement time.
                    LayeredFashionDoll(
                        head = head,
                        lip = lip,
                        brow = brow,
                        hair = hair,
                        necklace = necklace,
                        outfit = outfit,
                        shoe = shoe,
                        turn = turn,
                        pose = pose,
                        modifier = Modifier
                            .fillMaxHeight(0.99f)
                            .aspectRatio(0.60f)
                            .offset { IntOffset((dragX * 0.10f).roundToInt(), 0) },
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The side buttons set the turn directly to -1 or 1, unlike the swipe, which
                    // steps by one.
                    DollPoseButton("↶", turn == -1) { turn = -1 }
                    // The middle button is always drawn as selected. It cycles pose 0, 1, 2,
                    // showing ✨ for 0, 👋 for 1 and 💃 for 2.
                    DollPoseButton(if (pose == 1) "👋" else if (pose == 2) "💃" else "✨", true) { pose = (pose + 1) % 3 }
                    DollPoseButton("↷", turn == 1) { turn = 1 }
                }
            }
            Column(
                Modifier
                    .widthIn(min = 360.dp, max = 470.dp)
                    .fillMaxHeight()
                    .background(Color(0xEEFFF6E1), RoundedCornerShape(30.dp))
                    .border(4.dp, com.eldevan.starsprout.ui.theme.mango.copy(alpha = 0.92f), RoundedCornerShape(30.dp))
                    .padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(9.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text("梦幻衣橱", color = com.eldevan.starsprout.ui.theme.purple, fontWeight = FontWeight.Black, fontSize = 22.sp)
                        Text("每一件都可以自由搭配", color = com.eldevan.starsprout.ui.theme.softInk, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                    // first throws when no category has this key, so selectedCategory, starting at
                    // "hair", must always be one of the dollStudioCategories keys.
                    Text(dollStudioCategories.first { it.key == selectedCategory }.icon, fontSize = 30.sp)
                }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    dollStudioCategories.forEach { category ->
                        val selected = selectedCategory == category.key
                        Column(
                            Modifier
                                .width(65.dp)
                                .height(60.dp)
                                .background(if (selected) com.eldevan.starsprout.ui.theme.purple else Color.White.copy(alpha = 0.88f), RoundedCornerShape(16.dp))
                                .border(2.dp, if (selected) com.eldevan.starsprout.ui.theme.mango else com.eldevan.starsprout.ui.theme.purple.copy(alpha = 0.15f), RoundedCornerShape(16.dp))
                                .clickable { selectedCategory = category.key }
                                .padding(vertical = 4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top,
                        ) { Text(category.icon, fontSize = 23.sp); Text(category.label, color = if (selected) Color.White else com.eldevan.starsprout.ui.theme.ink, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold) }
                    }
                }
                Text("选择${dollStudioCategories.first { it.key == selectedCategory }.label}", color = com.eldevan.starsprout.ui.theme.ink, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The options are laid out three per row, so an option's position in `options`
                    // is rowIndex * 3 + columnIndex. For example, row 2, column 1 is index 7. That
                    // index is compared with optionIndex and written back on click.
                    options.chunked(3).forEachIndexed { rowIndex, rowOptions ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            rowOptions.forEachIndexed { columnIndex, option ->
                                val selectedIndex = rowIndex * 3 + columnIndex
                                val selected = optionIndex == selectedIndex
                                Column(
                                    Modifier
                                        .weight(1f)
                                        .height(92.dp)
                                        .background(
                                            if (selected) com.eldevan.starsprout.ui.theme.mango.copy(alpha = 0.70f) else Color.White.copy(alpha = 0.92f),
                                            RoundedCornerShape(19.dp)
                                        )
                                        .border(
                                            if (selected) 3.dp else 1.5.dp,
                                            if (selected) com.eldevan.starsprout.ui.theme.coral else com.eldevan.starsprout.ui.theme.purple.copy(alpha = 0.16f),
                                            RoundedCornerShape(19.dp)
                                        )
                                        .clickable {
                                            when (selectedCategory) {
                                                "head" -> head = selectedIndex
                                                "lips" -> lip = selectedIndex
                                                "brows" -> brow = selectedIndex
                                                "hair" -> hair = selectedIndex
                                                "necklace" -> necklace = selectedIndex
                                                "outfit" -> outfit = selectedIndex
                                                "shoes" -> shoe = selectedIndex
                                                else -> background = selectedIndex
                                            }
                                            // Choosing any option also advances the pose through
                                            // 0, 1, 2 and back to 0, so every pick visibly changes
                                            // the doll.
                                            pose = (pose + 1) % 3
                                        }
                                        .padding(6.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center,
                                ) {
                                    Box(
                                        Modifier
                                            .size(41.dp)
                                            .background(option.color.copy(alpha = 0.25f), CircleShape)
                                            .border(2.dp, option.color.copy(alpha = 0.65f), CircleShape),
                                        contentAlignment = Alignment.Center,
                                    ) { Text(option.icon, color = option.color, fontWeight = FontWeight.Black, fontSize = 24.sp) }
                                    Text(
                                        option.label,
                                        color = com.eldevan.starsprout.ui.theme.ink,
                                        fontWeight = FontWeight.ExtraBold,
                                        fontSize = 11.sp,
                                        maxLines = 1,
                                    )
                                }
                            }
                            // The last row is padded with weighted spacers so its cells keep a
                            // third of the width. With 7 options the last row holds 1 cell and 2
                            // spacers.
                            repeat(3 - rowOptions.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(Brush.horizontalGradient(listOf(com.eldevan.starsprout.ui.theme.purple, com.eldevan.starsprout.ui.theme.sky)), RoundedCornerShape(19.dp))
                        .border(3.dp, Color.White, RoundedCornerShape(19.dp))
                        .clickable(!completed) {
                            // These keys must match the ones read when the state is created,
                            // including the plural "lips", "brows" and "shoes". apply() writes in
                            // the background, so the save does not block the click.
                            savedLook.edit()
                                .putInt("head", head)
                                .putInt("lips", lip)
                                .putInt("brows", brow)
                                .putInt("hair", hair)
                                .putInt("necklace", necklace)
                                .putInt("outfit", outfit)
                                .putInt("shoes", shoe)
                                .putInt("background", background)
                                .apply()
                            // Once completed is set, the clickable is disabled, so the save and
                            // onComplete run only once while this state is remembered.
                            completed = true
                            speaker.readQuestion("造型已收藏")
                            // The game always reports 1 out of 1 on saving, whatever look was
                            // chosen.
                            onComplete(1, 1)
                        },
                    contentAlignment = Alignment.Center,
                ) { Text(if (completed) "✓ 造型已收藏" else "📷 收藏这套造型", color = Color.White, fontWeight = FontWeight.ExtraBold) }
            }
        }
    }
}
