package com.eldevan.starsprout.ui.games

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.R
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.pink

@Composable
fun MagicClosetGame(
    canFinish: Boolean = true,
    onComplete: (Int, Int) -> Unit,
) {
    val context = LocalContext.current
    val speaker = remember { GameSpeaker(context) }
    val savedLook = context.getSharedPreferences("star-protagonist-customization", Context.MODE_PRIVATE)
    // The speaker is created once per composition and released when the game leaves the screen.
    DisposableEffect(Unit) { onDispose { speaker.release() } }
    var category by remember { mutableStateOf("outfit") }
    // Stored indexes are clamped to each preset list. A missing key reads as 0, and a saved index
    // past a shorter list falls back to its last entry instead of indexing out of range.
    var headIndex by remember { mutableIntStateOf(savedLook.getInt("head", 0).coerceIn(0, MagicHeadPresets.lastIndex)) }
    var lipIndex by remember { mutableIntStateOf(savedLook.getInt("lips", 0).coerceIn(0, MagicMouthPresets.lastIndex)) }
    var browIndex by remember { mutableIntStateOf(savedLook.getInt("brows", 0).coerceIn(0, MagicBrowPresets.lastIndex)) }
    var hairIndex by remember { mutableIntStateOf(savedLook.getInt("hair", 0).coerceIn(0, MagicHairPresets.lastIndex)) }
    var outfitIndex by remember { mutableIntStateOf(savedLook.getInt("outfit", 0).coerceIn(0, MagicOutfitPresets.lastIndex)) }
    var necklaceIndex by remember { mutableIntStateOf(savedLook.getInt("necklace", 0).coerceIn(0, MagicNecklacePresets.lastIndex)) }
    var shoeIndex by remember { mutableIntStateOf(savedLook.getInt("shoes", 0).coerceIn(0, MagicShoePresets.lastIndex)) }
    var backgroundIndex by remember { mutableIntStateOf(savedLook.getInt("background", 0).coerceIn(0, MagicBackgroundPresets.lastIndex)) }
    var dragX by remember { mutableFloatStateOf(0f) }
    var turn by remember { mutableIntStateOf(0) }
    var pose by remember { mutableIntStateOf(0) }
    var completed by remember { mutableStateOf(false) }

    // Applies the picked option to the current category and moves on to the next pose.
    fun choose(index: Int) {
        // Any category not named here writes backgroundIndex. The options and selected lookups
        // below fall back to outfit instead, so a new category needs a branch in all three places.
        when (category) {
            "outfit" -> outfitIndex = index
            "hair" -> hairIndex = index
            "head" -> headIndex = index
            "lips" -> lipIndex = index
            "brows" -> browIndex = index
            "shoes" -> shoeIndex = index
            "necklace" -> necklaceIndex = index
            else -> backgroundIndex = index
        }
        // Every pick also advances the pose 0 → 1 → 2 → 0, so the doll changes stance on each
        // choice.
        pose = (pose + 1) % 3
    }
    GameScene(
        title = "魔法换装",
        accent = pink,
        caption = "华丽头像已保存；只能在左右二级分类中换装与换姿势。",
        score = 100,
        fullscreen = true,
        backgroundImage = GameBackgrounds.Boutique,
    ) {
        Row(Modifier.fillMaxSize().padding(top = 8.dp), verticalAlignment = Alignment.Top) {
            Column(
                Modifier.background(Color.White.copy(alpha = 0.76f), RoundedCornerShape(24.dp)).border(4.dp, Color.White, RoundedCornerShape(24.dp)).padding(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                // "宝石" and "项链" both map to "necklace", so both buttons highlight together. Labels
                // without a picture below are drawn as text.
                listOf("宝石", "头", "嘴唇", "眉毛", "头发", "衣服", "项链", "鞋子", "背景", "保存").forEach { item ->
                    val value = when (item) {
                        "宝石" -> "necklace"; "头" -> "head"; "嘴唇" -> "lips"; "眉毛" -> "brows"; "头发" -> "hair"; "衣服" -> "outfit"; "项链" -> "necklace"; "鞋子" -> "shoes"; "背景" -> "background"; else -> "save"
                    }
                    val picture = when (item) {
                        "头" -> R.drawable.closet_nav_head_hd
                        "嘴唇" -> R.drawable.closet_nav_lip_hd
                        "眉毛" -> R.drawable.closet_nav_brow_hd
                        "头发" -> R.drawable.closet_nav_hair_hd
                        "衣服" -> R.drawable.closet_nav_clothes_hd
                        "鞋子" -> R.drawable.closet_nav_shoes_hd
                        "背景" -> R.drawable.closet_nav_background_hd
                        else -> null
                    }
                    Button(
                        onClick = {
                            if (value == "save") {
                                // These keys must match the ones read at startup. apply() writes
                                // in the background, so the prefs are updated in memory before
                                // onComplete runs.
                                savedLook.edit()
                                    .putInt("head", headIndex)
                                    .putInt("lips", lipIndex)
                                    .putInt("brows", browIndex)
                                    .putInt("hair", hairIndex)
                                    .putInt("necklace", necklaceIndex)
                                    .putInt("outfit", outfitIndex)
                                    .putInt("shoes", shoeIndex)
                                    .putInt("background", backgroundIndex)
                                    .apply()
                                // Order is fixed: save, mark completed, play the cheer, then
                                // report 100 and 3 to the caller.
                                completed = true
                                speaker.wonderful()
                                onComplete(100, 3)
                            } else {
                                category = value
                            }
                        },
                        enabled = value != "save" || canFinish,
                        modifier = Modifier.size(58.dp),
                        shape = RoundedCornerShape(20.dp),
                        contentPadding = PaddingValues(0.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = if (category == value) pink else Color.White, contentColor = ink),
                    ) {
                        if (picture != null) Image(
                            painter = painterResource(picture),
                            contentDescription = null,
                            modifier = Modifier.size(46.dp),
                            contentScale = ContentScale.Fit,
                        ) else Text(item, fontSize = 15.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
            Column(
                Modifier.fillMaxSize().padding(horizontal = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                Row(
                    modifier = Modifier
                        .background(Color.White.copy(alpha = 0.82f), RoundedCornerShape(30.dp))
                        .border(4.dp, Color.White, RoundedCornerShape(30.dp))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Pose buttons set the pose directly. choose() also cycles it.
                    listOf(0 to "正面", 1 to "侧面", 2 to "角度").forEach { (value, label) ->
                        Button(
                            onClick = { pose = value },
                            modifier = Modifier.height(44.dp),
                            shape = CircleShape,
                            contentPadding = PaddingValues(horizontal = 18.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (pose == value) mango else Color(0xFFFFFBF3),
                                contentColor = ink,
                            ),
                        ) { Text(label, fontWeight = FontWeight.Black, fontSize = 18.sp) }
                    }
                }
                Box(
                    modifier = Modifier
                        .width(400.dp)
                        .fillMaxHeight()
                        .padding(vertical = 8.dp)
                        .pointerInput(Unit) {
                            // Each time the accumulated drag passes 220 px, turn steps by one and
                            // dragX restarts at 0, so one long drag can step several times. For
                            // example, a -500 px drag gives turn +2 with -60 left over. Dragging
                            // left raises turn and dragging right lowers it, within -2..2.
                            detectHorizontalDragGestures(
                                onHorizontalDrag = { change, amount ->
                                    change.consume()
                                    dragX += amount
                                    if (turn < 2 && dragX < -220f) {
                                        turn += 1
                                        dragX = 0f
                                    } else if (turn > -2 && dragX > 220f) {
                                        turn -= 1
                                        dragX = 0f
                                    }
                                },
                                onDragEnd = { dragX = 0f },
                            )
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // offsetX follows the unreset drag, so the doll moves with the finger until a
                    // turn step snaps it back to 0.
                    MagicPixelDoll(
                        headIndex,
                        backgroundIndex,
                        lipIndex,
                        browIndex,
                        outfitIndex,
                        shoeIndex,
                        hairIndex,
                        necklaceIndex,
                        turn,
                        pose,
                        Modifier.fillMaxHeight(),
                        offsetX = dragX,
                    )
                }
                // options and selected must switch on the same category, or the check mark lands
                // on the wrong entry.
                val options = when (category) {
                    "head" -> MagicHeadPresets
                    "lips" -> MagicMouthPresets
                    "brows" -> MagicBrowPresets
                    "hair" -> MagicHairPresets
                    "necklace" -> MagicNecklacePresets
                    "shoes" -> MagicShoePresets
                    "background" -> MagicBackgroundPresets
                    else -> MagicOutfitPresets
                }
                val selected = when (category) {
                    "head" -> headIndex
                    "lips" -> lipIndex
                    "brows" -> browIndex
                    "hair" -> hairIndex
                    "necklace" -> necklaceIndex
                    "shoes" -> shoeIndex
                    "background" -> backgroundIndex
                    else -> outfitIndex
                }
                Row(
                    modifier = Modifier
                        .padding(bottom = 10.dp)
                        .fillMaxWidth()
                        .background(Color.White.copy(alpha = 0.82f), RoundedCornerShape(24.dp))
                        .border(4.dp, Color.White, RoundedCornerShape(24.dp))
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    LazyRow(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Each asset list is indexed with the index from options, so it must be at
                        // least as long as its preset list and kept in the same order.
                        itemsIndexed(options) { index, _ ->
                            val selectedOption = index == selected
                            Button(
                                onClick = { choose(index) },
                                modifier = Modifier.width(86.dp).height(66.dp),
                                shape = RoundedCornerShape(18.dp),
                                contentPadding = PaddingValues(0.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (selectedOption) pink else Color(0xFFFFFBF3),
                                    contentColor = ink,
                                ),
                            ) {
                                // The selected option shows a check mark in place of its picture.
                                if (selectedOption) Text("✓", fontSize = 34.sp, fontWeight = FontWeight.Black) else AssetPicture(
                                    name = when (category) {
                                        "head" -> MagicHeadPresetAssets[index]
                                        "lips" -> MagicMouthPresetAssets[index]
                                        "brows" -> MagicBrowPresetAssets[index]
                                        "hair" -> MagicHairPresetAssets[index]
                                        "necklace" -> MagicNecklacePresetAssets[index]
                                        "shoes" -> MagicShoePresetAssets[index]
                                        "background" -> MagicBackgroundPresetAssets[index]
                                        else -> MagicOutfitPresetAssets[index]
                                    },
                                    modifier = Modifier.size(54.dp),
                                    scale = ContentScale.Fit,
                                )
                            }
                        }
                    }
                    // The label tells the player whether leaving is possible yet. The button below
                    // follows the same canFinish flag.
                    val chosenOption = if (canFinish) {
                        "‹ 确认去大厅 ›"
                    } else {
                        "选满后可去大厅"
                    }
                    // This performs the same save and completion as the side "保存" button, with the
                    // same keys and order.
                    Button(
                        onClick = {
                            savedLook.edit()
                                .putInt("head", headIndex)
                                .putInt("lips", lipIndex)
                                .putInt("brows", browIndex)
                                .putInt("hair", hairIndex)
                                .putInt("necklace", necklaceIndex)
                                .putInt("outfit", outfitIndex)
                                .putInt("shoes", shoeIndex)
                                .putInt("background", backgroundIndex)
                                .apply()
                            completed = true
                            speaker.wonderful()
                            onComplete(100, 3)
                        },
                        enabled = canFinish,
                        modifier = Modifier.width(108.dp).height(58.dp),
                        shape = RoundedCornerShape(18.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = mango,
                            disabledContainerColor = Color(0xFFEDE3CB),
                            contentColor = ink,
                        ),
                    ) { Text(chosenOption, fontSize = 15.sp, lineHeight = 17.sp, fontWeight = FontWeight.Black) }
                }
            }
        }
    }
}

/**
 * A round 48 dp tap target that turns mango when selected.
 */
@Composable
private fun DollPoseButton(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        Modifier
            .size(48.dp)
            .background(if (selected) mango else Color.White.copy(alpha = 0.9f), CircleShape)
            .border(3.dp, Color.White, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = ink, fontSize = 22.sp, fontWeight = FontWeight.Black)
    }
}

@Composable
private fun AssetPicture(
    name: String,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
) {
    val context = LocalContext.current
    // The decode is keyed on name, so a bitmap is read from assets once per file name and not on
    // every recomposition.
    val bitmap = remember(name) {
        // A missing or unreadable asset yields null instead of throwing, and then nothing is
        // drawn. decodeStream can also return null for data it cannot decode.
        runCatching { context.assets.open(name).use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }
    if (bitmap != null) Image(bitmap.asImageBitmap(), contentDescription = null, modifier = modifier, contentScale = scale)
}
