/*
 * Compose screens for four small creative games, each ending by calling onComplete(100, 3) once: a
 * doll dress-up studio, a pet-care checklist, a tap-to-place building grid and a drag-and-shake
 * milk tea maker. The option tables at the top feed the studio, whose picks are plain indices into
 * those lists; they are clamped when read back from a SharedPreferences file and saved again on
 * request. Each game keeps its progress in remembered Compose state and speaks an instruction
 * through rememberGameSpeaker when first shown. A completed, delivered or similar flag disables
 * the final action after its first tap. Background pictures come from app assets through
 * AssetPicture, which draws nothing if an image cannot be loaded.
 */
package com.eldevan.starsprout.ui.games

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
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
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.Ink
import com.eldevan.starsprout.ui.theme.Mango
import com.eldevan.starsprout.ui.theme.Mint
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.cream
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import kotlin.Pair
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Each entry is a single emoji string. MagicFriend draws whatever hair string the wardrobe holds
 * as text, so only non-empty values appear on screen.
 */
internal val wardrobeHair = listOf("🍊", "🟤", "🟣", "🌈")
private val wardrobeHats = listOf("", "👒", "🎩", "👑", "🧢")
internal val wardrobeOutfits = listOf("🧥", "👗", "🥋", "🦸", "🧙")
internal val wardrobePets = listOf("🦊", "🐰", "🐱", "🐶", "🐼")
private val wardrobePetAccessories = listOf("", "🎀", "🧢", "👑", "🧣")

/**
 * The studio's tab list. Each key must match a branch in the two when blocks and the click handler
 * of MagicClosetGame, and each is also used as the SharedPreferences key for that category.
 * "background" is handled by the else branches there. The first{} lookups on selectedCategory rely
 * on every value it can hold appearing here, so a missing key would throw NoSuchElementException.
 */
private val dollStudioCategories = listOf(
    DollStudioCategory("head", "头部", "🙂"),
    DollStudioCategory("lips", "口红", "💄"),
    DollStudioCategory("brows", "眉毛", "〰️"),
    DollStudioCategory("hair", "发型", "💇‍♀️"),
    DollStudioCategory("necklace", "项链", "💎"),
    DollStudioCategory("outfit", "衣服", "👗"),
    DollStudioCategory("shoes", "鞋子", "👠"),
    DollStudioCategory("background", "背景", "🖼️"),
)

/**
 * Skin choices. The colour becomes the skin used for the head, arms and legs in
 * LayeredFashionDoll. The list position is what gets stored under "head", so reordering entries
 * changes the look of a saved doll.
 */
private val dollHeads = listOf(
    DollStudioOption("蜜桃鹅蛋脸", "🙂", Color(0xFFF4B79A)),
    DollStudioOption("暖杏圆脸", "😊", Color(0xFFE9A47E)),
    DollStudioOption("阳光小麦肤", "☺️", Color(0xFFC77D54)),
    DollStudioOption("月光瓷白肤", "😌", Color(0xFFFFC9B2)),
)

/**
 * Lip choices. The colour strokes the mouth arc, which is drawn only when the doll faces forward
 * or to one side (turn other than 1). The icon and colour tint the picker tile.
 */
private val dollLips = listOf(
    DollStudioOption("自然蜜桃", "♥", Color(0xFFE97878)),
    DollStudioOption("草莓红", "♥", Color(0xFFDD3E59)),
    DollStudioOption("玫瑰粉", "♥", Color(0xFFE85F9D)),
    DollStudioOption("珊瑚橘", "♥", Color(0xFFF47C52)),
    DollStudioOption("葡萄紫", "♥", Color(0xFFA64D79)),
)

/**
 * Brow choices. The colour strokes the brow arc above the eyes. Like the other lists, the saved
 * value is the position in this list, not the name.
 */
private val dollBrows = listOf(
    DollStudioOption("自然弯眉", "⌒", Color(0xFF5A3428)),
    DollStudioOption("温柔平眉", "—", Color(0xFF6A4030)),
    DollStudioOption("俏皮挑眉", "⌁", Color(0xFF4D2C24)),
    DollStudioOption("轻柔细眉", "﹏", Color(0xFF8A5C48)),
)

/**
 * Hair choices. In LayeredFashionDoll the index also picks a back-hair shape: 0 a circle, 1 an arc
 * with two side locks, 3 a ring of nine puffs, and any other index a plain arc. Inserting an entry
 * therefore shifts both colour and shape for later entries.
 */
private val dollHair = listOf(
    DollStudioOption("栗色长卷发", "〰️", Color(0xFF6E392C)),
    DollStudioOption("黑色公主发", "♛", Color(0xFF29233C)),
    DollStudioOption("蜂蜜双丸子", "●●", Color(0xFFC47A32)),
    DollStudioOption("樱粉短发", "✿", Color(0xFFD96B88)),
    DollStudioOption("银灰波浪发", "≈", Color(0xFF8D91AA)),
    DollStudioOption("紫色高马尾", "♪", Color(0xFF7147A8)),
)

/**
 * Necklace choices. The picker shows the icon and colour. The stored index is handed to
 * LayeredFashionDoll as necklaceIndex.
 */
private val dollNecklaces = listOf(
    DollStudioOption("星星吊坠", "★", Color(0xFFFFC83D)),
    DollStudioOption("珍珠项链", "●", Color(0xFFFFF4DE)),
    DollStudioOption("蓝宝石", "◆", Color(0xFF4A99F5)),
    DollStudioOption("爱心项链", "♥", Color(0xFFFF7290)),
    DollStudioOption("月亮吊坠", "☾", Color(0xFFFFE096)),
)

/**
 * Outfit choices. The colour fills the doll's torso and sleeves. Indices 0, 1 and 2 add extra
 * shapes on top, and entries 1 and 3 are also read by fixed position as accent colours, so their
 * order matters.
 */
private val dollOutfits = listOf(
    DollStudioOption("星光礼服", "👗", Color(0xFF7655C9)),
    DollStudioOption("草莓公主裙", "👗", Color(0xFFF0648E)),
    DollStudioOption("海蓝舞会裙", "👗", Color(0xFF3E91D7)),
    DollStudioOption("薄荷花园裙", "👗", Color(0xFF45B990)),
    DollStudioOption("金色探险装", "🧥", Color(0xFFE5A83D)),
    DollStudioOption("奶茶店长装", "🧋", Color(0xFFB56E54)),
)

/**
 * Shoe choices. The colour fills two ovals at the doll's feet.
 */
private val dollShoes = listOf(
    DollStudioOption("水晶鞋", "👠", Color(0xFFBFDFFF)),
    DollStudioOption("红舞鞋", "👠", Color(0xFFD9435D)),
    DollStudioOption("金色短靴", "👢", Color(0xFFBF8736)),
    DollStudioOption("白色运动鞋", "👟", Color(0xFFF7F4EE)),
    DollStudioOption("紫色公主鞋", "👠", Color(0xFF6E55C8)),
)

/**
 * Each Triple is (asset file name, label, icon). AssetPicture loads the first element as the
 * studio backdrop. MagicClosetGame turns the label and icon into DollStudioOption tiles with one
 * fixed purple tint, since these entries carry no colour.
 */
private val dollBackgrounds = listOf(
    Triple("storybook_magic_lobby.png", "魔法城堡", "🏰"),
    Triple("storybook_playground_world.png", "彩虹花园", "🌈"),
    Triple("storybook_game_stage.png", "星光舞台", "✨"),
    Triple("storybook_app_background.png", "童话小屋", "🏡"),
)

/**
 * remember has no key, so the same WardrobeState is returned on every recomposition of the caller.
 * It is built once from the Context seen on the first composition.
 */
@Composable
private fun rememberWardrobeState(): WardrobeState {
    val context = LocalContext.current
    return remember { WardrobeState(context) }
}

// Draws the fox friend with its wardrobe items layered over a tinted circle,
// and its pet (with an optional accessory) in a smaller circle beside it.
@Composable
private fun MagicFriend(wardrobe: WardrobeState, size: Int = 170) {
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(0.dp)) {
        Box(
            modifier = Modifier
                .size(size.dp)
                .background(Mango.copy(alpha = 0.25f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // Every glyph size is a fraction of size. With the 175 used by PetCareGame, the fox is
            // 122.5 sp, the outfit 52.5 sp and the hat 63 sp. Later Text calls are drawn over
            // earlier ones inside the Box, so hat and outfit sit on top of the fox.
            Text(text = "🦊", fontSize = (size * 0.7f).sp)
            if (wardrobe.hair.isNotEmpty()) Text(wardrobe.hair, fontSize = (size * 0.25f).sp, modifier = Modifier.align(Alignment.TopCenter).offset(y = 14.dp))
            if (wardrobe.hat.isNotEmpty()) Text(wardrobe.hat, fontSize = (size * 0.36f).sp, modifier = Modifier.align(Alignment.TopCenter))
            Text(wardrobe.outfit, fontSize = (size * 0.3f).sp, modifier = Modifier.align(Alignment.BottomCenter).offset(y = (-10).dp))
        }
        // The pet circle is 0.7 of the fox circle; for size 175 that is 122.5 dp. Row uses
        // Alignment.Bottom, so the smaller circle lines up with the bottom of the larger one.
        Box(
            modifier = Modifier
                .size((size * 0.7f).dp)
                .background(Mint.copy(alpha = 0.25f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(text = wardrobe.pet, fontSize = (size * 0.49f).sp)
            if (wardrobe.petAccessory.isNotEmpty()) Text(wardrobe.petAccessory, fontSize = (size * 0.25f).sp, modifier = Modifier.align(Alignment.TopCenter))
        }
    }
}

// Wardrobe strip: a title above a horizontally scrolling row of selectable option tiles.
@Composable
private fun WardrobeStrip(title: String, options: List<String>, selected: String, onSelect: (String) -> Unit) {
  Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
    Text(title, color = ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
    Row(
      modifier = Modifier.horizontalScroll(rememberScrollState()),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top,
    ) {
      options.forEach { option ->
        Box(
          modifier = Modifier
            .size(61.dp, 57.dp)
            .background(if (selected == option) mango.copy(alpha = 0.68f) else Color.White.copy(alpha = 0.88f), RoundedCornerShape(18.dp))
            .border(if (selected == option) 3.dp else 1.dp, if (selected == option) coral else purple.copy(alpha = 0.16f), RoundedCornerShape(18.dp))
            .clickable { onSelect(option) },
          contentAlignment = Alignment.Center,
        ) { Text(option.ifEmpty { "无" }, color = ink, fontSize = 31.sp) }
      }
    }
  }
}

// Animated layered fashion doll, which bobs and sways while its
// colours come from the doll option lists.
@Composable
private fun LayeredFashionDoll(
    headIndex: Int,
    lipIndex: Int,
    browIndex: Int,
    hairIndex: Int,
    necklaceIndex: Int,
    outfitIndex: Int,
    shoeIndex: Int,
    turn: Int,
    pose: Int,
    modifier: Modifier = Modifier
) {
    // Both animations share one infinite transition and reverse each cycle. bob swings between -3
    // and 5 px of vertical translation over 1450 ms each way. wave swings between -0.05 and 0.10
    // over 1050 ms and is reused both as a tilt and as a raised-hand height offset.
    val transition = rememberInfiniteTransition(label = "doll-motion")
    val bob by transition.animateFloat(
        initialValue = -3f,
        targetValue = 5f,
        animationSpec = infiniteRepeatable(tween(1450), RepeatMode.Reverse),
        label = "doll-bob"
    )
    val wave by transition.animateFloat(
        initialValue = -0.05f,
        targetValue = 0.10f,
        animationSpec = infiniteRepeatable(tween(1050), RepeatMode.Reverse),
        label = "doll-wave"
    )
    // Each lookup indexes its list directly, so every index must already be in range.
    // MagicClosetGame ensures this by clamping stored values with coerceIn and by only assigning
    // positions of tiles that exist.
    val skin = dollHeads[headIndex].color
    val hair = dollHair[hairIndex].color
    val outfit = dollOutfits[outfitIndex].color
    val shoes = dollShoes[shoeIndex].color
    val lips = dollLips[lipIndex].color
    val brows = dollBrows[browIndex].color
    // The whole drawing is moved and rotated as a layer, without redrawing shapes per frame. turn
    // -1, 0 or 1 gives rotationY of -9, 0 or 9 degrees. Only pose 2 tilts, by wave*8, which is
    // -0.4 to 0.8 degrees. cameraDistance is scaled by density so the 3D turn looks alike on
    // screens of different density.
    Canvas(
        modifier = modifier.graphicsLayer {
            translationY = bob
            rotationY = turn * 9f
            rotationZ = if (pose == 2) wave * 8f else 0f
            cameraDistance = 18f * density
        }
    ) {
        // All geometry is a fraction of w, the smaller side, so the doll keeps its proportions in
        // any box. For w = 300: head radius 84 px, and body half-width 81 px facing forward or 48
        // px when turn is 1 (narrower side view).
        val w = size.minDimension
        val cx = size.width / 2f
        val top = size.height * 0.10f
        val head = w * 0.28f
        val body = if (turn == 1) w * 0.16f else w * 0.27f
        val stride = w * 0.05f
        // Local helpers close over w, top, cx, body, pose and turn, so they must be declared after
        // those values.
        fun stroke(width: Float = w * 0.032f) = Stroke(width, cap = StrokeCap.Round)
        // Draws one arm as two skin-coloured segments, shoulder to elbow to hand. side is -1 for
        // the left and +1 for the right, mirroring every x offset around cx. In pose 2 the hand's
        // height includes wave, so it rises and falls with the animation: with w = 300, y runs
        // from top + 81 px to top + 126 px.
        fun arm(x: Float, side: Int) {
            val shoulder = Offset(x, top + w * 0.48f)
            val elbow = if (pose == 4) {
                Offset(cx + side * w * (if (turn == 1) 0.15f else 0.23f), top + w * 0.50f)
            } else {
                Offset(cx + side * w * (if (turn == 1) 0.11f else 0.20f), top + w * 0.56f)
            }
            val hand = when (pose) {
                2 -> Offset(cx + side * w * 0.25f, top + w * (0.32f + wave))
                3 -> Offset(cx + side * w * 0.20f, top + w * 0.53f)
                else -> Offset(cx + side * w * (if (turn == 1) 0.17f else 0.30f), top + w * 0.64f)
            }
            drawLine(skin, shoulder, elbow, strokeWidth = w * 0.04f, cap = StrokeCap.Round)
            drawLine(skin, elbow, hand, strokeWidth = w * 0.04f, cap = StrokeCap.Round)
        }
        // zipWithNext on three heights yields two segments, 0.66w to 0.84w and 0.84w to 1.02w
        // below top, drawn as one leg with a rounded joint.
        fun leg(x: Float) {
            listOf(top + w * 0.66f, top + w * 0.84f, top + w * 1.02f).zipWithNext().forEach { (a, b) ->
                drawLine(skin, Offset(x, a), Offset(x, b), strokeWidth = w * 0.042f, cap = StrokeCap.Round)
            }
        }

        // A gold chain of two lines meeting at the neck plus a small pendant, drawn whenever
        // necklaceIndex is not 3.
        if (necklaceIndex != 3) {
            drawLine(Color(0xFFFFD54F), Offset(cx - w * 0.11f, top + w * 0.43f), Offset(cx, top + w * 0.50f), strokeWidth = 3f, cap = StrokeCap.Round)
            drawLine(Color(0xFFFFD54F), Offset(cx + w * 0.11f, top + w * 0.43f), Offset(cx, top + w * 0.50f), strokeWidth = 3f, cap = StrokeCap.Round)
            drawCircle(Color(0xFFFFD54F), radius = w * 0.026f, center = Offset(cx, top + w * 0.52f))
        }
        // Back hair is painted before the head circle so the face covers its middle and only the
        // outline shows around it.
        when (hairIndex) {
            0 -> drawCircle(hair, head * 0.78f, Offset(cx, top))
            1 -> {
                drawArc(hair, 190f, 160f, false, topLeft = Offset(cx - w * 0.34f, top - w * 0.25f), size = Size(w * 0.68f, w * 0.48f))
                drawLine(hair, Offset(cx - w * 0.20f, top), Offset(cx - w * 0.18f, top + w * 0.54f), strokeWidth = w * 0.06f, cap = StrokeCap.Round)
                drawLine(hair, Offset(cx + w * 0.20f, top), Offset(cx + w * 0.18f, top + w * 0.54f), strokeWidth = w * 0.06f, cap = StrokeCap.Round)
            }
            // Nine puffs are placed on an ellipse 0.30w wide and 0.23w tall around the head
            // centre, 40 degrees apart (index/9 of a full turn).
            3 -> repeat(9) { index ->
                val angle = (index / 9f) * PI.toFloat() * 2f
                val center = Offset(cx + cos(angle) * w * 0.30f, top + sin(angle) * w * 0.23f)
                drawCircle(hair, w * 0.18f, center)
            }
            else -> drawArc(hair, 185f, 170f, false, topLeft = Offset(cx - w * 0.34f, top - w * 0.25f), size = Size(w * 0.68f, w * 0.48f))
        }
        // The head circle is centred on top, so top is the head's centre, not its upper edge.
        drawCircle(skin, head, Offset(cx, top))
        arm(cx - body, -1)
        arm(cx + body, 1)
        // The torso spans from 0.27w to 0.69w below top and is 2*body wide. Its corner radius of
        // 0.24w rounds it into a capsule.
        drawRoundRect(outfit, Offset(cx - body, top + w * 0.27f), Size(body * 2f, w * 0.42f), CornerRadius(w * 0.24f, w * 0.24f))
        // Outfit extras: 0 adds a trapezoid skirt flaring from 1.25 to 1.55 times body; 1 adds two
        // side circles and two dark dots; 2 adds a centre panel in outfit 1's colour with three
        // white buttons; every other index gets a cyan band across the top.
        when (outfitIndex) {
            0 -> {
                val skirt = Path().apply {
                    moveTo(cx - body * 1.25f, top + w * 0.65f)
                    lineTo(cx + body * 1.25f, top + w * 0.65f)
                    lineTo(cx + body * 1.55f, top + w * 0.86f)
                    lineTo(cx - body * 1.55f, top + w * 0.86f)
                    close()
                }
                drawPath(skirt, outfit)
            }
            1 -> {
                drawCircle(outfit, w * 0.18f, Offset(cx - w * 0.18f, top + w * 0.70f))
                drawCircle(outfit, w * 0.18f, Offset(cx + w * 0.18f, top + w * 0.70f))
                drawCircle(Color(0xFF111111), w * 0.025f, Offset(cx - w * 0.055f, top + w * 0.35f))
                drawCircle(Color(0xFF111111), w * 0.025f, Offset(cx + w * 0.055f, top + w * 0.35f))
            }
            2 -> {
                drawRect(dollOutfits[1].color, Offset(cx - body * 0.45f, top + w * 0.27f), Size(body * 0.9f, w * 0.42f))
                repeat(3) { drawCircle(Color.White, w * 0.032f, Offset(cx, top + w * (0.32f + it * 0.11f))) }
            }
            else -> drawRect(Color(0xFF4DD0E1), Offset(cx - body * 1.35f, top + w * 0.27f), Size(body * 2.7f, w * 0.09f))
        }
        // Sleeve caps sit at shoulder height over each side of the torso. Outfit 1 takes its
        // sleeve colour from outfit 3.
        val sleeveY = top + w * 0.52f
        val sleeveColor = if (outfitIndex == 1) dollOutfits[3].color else outfit
        drawRoundRect(sleeveColor, Offset(cx - body - w * 0.04f, sleeveY - w * 0.08f), Size(w * 0.08f, w * 0.16f), CornerRadius(w * 0.04f, w * 0.04f))
        drawRoundRect(sleeveColor, Offset(cx + body - w * 0.04f, sleeveY - w * 0.08f), Size(w * 0.08f, w * 0.16f), CornerRadius(w * 0.04f, w * 0.04f))
        // The arms are painted again here so they lie over the sleeves and torso drawn since the
        // first pass.
        arm(cx - body, -1)
        arm(cx + body, 1)
        // Legs and shoes sit at ±stride (0.05w) from centre. The shoe ovals start at 1.00w below
        // top, overlapping the leg ends at 1.02w.
        listOf(cx - stride, cx + stride).forEach { leg(it) }
        listOf(cx - stride, cx + stride).forEach { drawOval(shoes, Offset(it - w * 0.07f, top + w * 1.00f), Size(w * 0.14f, w * 0.07f)) }
        // A second hair arc above the head, drawn after the head so it stays visible over the face
        // circle's top.
        drawArc(hair, 182f, 176f, false, topLeft = Offset(cx - w * 0.32f, top - w * 0.48f), size = Size(w * 0.64f, w * 0.50f))
        // The face is left out in the side view (turn 1). Eyes sit 0.075w either side of centre,
        // with brow and lip arcs stroked 3 px wide.
        if (turn != 1) {
            drawCircle(Color(0xFF111111), w * 0.025f, Offset(cx - w * 0.075f, top))
            drawCircle(Color(0xFF111111), w * 0.025f, Offset(cx + w * 0.075f, top))
            drawArc(brows, 0f, 180f, false, topLeft = Offset(cx - w * 0.095f, top - w * 0.075f), size = Size(w * 0.19f, w * 0.08f), style = stroke(3f))
            drawArc(lips, 0f, 180f, false, topLeft = Offset(cx - w * 0.045f, top + w * 0.055f), size = Size(w * 0.09f, w * 0.06f), style = stroke(3f))
        }
    }
}

// Draws the layered fashion doll's body, head, hair, face and necklace onto a canvas.
@Composable
private fun LayeredFashionDoll(
    headIndex: Int,
    hairIndex: Int,
    outfitIndex: Int,
    browIndex: Int,
    necklaceIndex: Int,
    pose: Int,
    turn: Int,
    hair: Color,
    skin: Color,
    shoe: Color,
    dress: Color,
    brow: Color,
    lip: Color,
    modifier: Modifier = Modifier
) {
    val transition = rememberInfiniteTransition(label = "fashionDoll")
    val wave by transition.animateFloat(0f, 0.06f, infiniteRepeatable(tween(720), RepeatMode.Reverse), label = "wave")

    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val cx = 0.5f * w
        val headW = w * (headIndex * 0.008f + 0.3f)
        val headH = h * (if (headIndex == 1) 0.255f else 0.235f)
        val headTop = h * 0.135f
        val headLeft = cx - headW / 2f

        // Ground shadow
        drawOval(Color.Black.copy(alpha = 0.2f), Offset(0.28f * w, 0.9f * h), Size(0.44f * w, h * 0.055f))

        // Back hair, shaped per hair style
        when (hairIndex) {
            0, 4 -> drawRoundRect(
                hair,
                Offset(headLeft - w * 0.055f, headTop - h * 0.025f),
                Size(headW + w * 0.11f, h * 0.47f),
                CornerRadius(w * 0.12f, w * 0.12f)
            )
            1 -> drawOval(hair, Offset(headLeft - w * 0.035f, headTop - h * 0.04f), Size(headW + w * 0.07f, headH + h * 0.2f))
            2 -> {
                drawCircle(hair, w * 0.075f, Offset(headLeft + w * 0.025f, headTop))
                drawCircle(hair, w * 0.075f, Offset(headLeft + headW - w * 0.025f, headTop))
                drawOval(hair, Offset(headLeft - 0.02f * w, headTop - h * 0.025f), Size(headW + w * 0.04f, headH + h * 0.04f))
            }
            3 -> drawOval(hair, Offset(headLeft - w * 0.035f, headTop - h * 0.02f), Size(headW + w * 0.07f, headH + h * 0.1f))
            else -> {
                drawOval(hair, Offset(headLeft - w * 0.03f, headTop - h * 0.035f), Size(headW + 0.06f * w, headH + h * 0.08f))
                drawOval(hair, Offset(cx + headW * 0.3f, headTop + h * 0.035f), Size(w * 0.15f, h * 0.29f))
            }
        }

        // Legs
        drawRoundRect(skin, Offset(cx - w * 0.105f, h * 0.68f), Size(w * 0.075f, h * 0.22f), CornerRadius(w * 0.035f, w * 0.035f))
        drawRoundRect(skin, Offset(cx + w * 0.03f, h * 0.68f), Size(w * 0.075f, h * 0.22f), CornerRadius(w * 0.035f, w * 0.035f))

        // Shoes with a shine
        drawRoundRect(shoe, Offset(cx - w * 0.135f, h * 0.865f), Size(0.115f * w, h * 0.055f), CornerRadius(w * 0.04f, w * 0.04f))
        drawRoundRect(shoe, Offset(cx + w * 0.025f, h * 0.865f), Size(0.115f * w, h * 0.055f), CornerRadius(w * 0.04f, w * 0.04f))
        drawOval(Color.White.copy(alpha = 0.42f), Offset(cx - 0.118f * w, h * 0.871f), Size(w * 0.055f, h * 0.012f))
        drawOval(Color.White.copy(alpha = 0.42f), Offset(0.042f * w + cx, h * 0.871f), Size(w * 0.055f, h * 0.012f))

        // Arms; pose 1 raises both hands and waves the right one
        val shoulderY = 0.46f * h
        val leftHand = Offset(cx - 0.24f * w, h * (if (pose == 1) 0.52f else 0.66f))
        val rightHand = Offset(cx + 0.24f * w, h * (if (pose == 1) wave + 0.34f else 0.66f))
        drawLine(dress.copy(alpha = 0.94f), Offset(cx - w * 0.105f, shoulderY), leftHand, w * 0.07f, StrokeCap.Round)
        drawLine(dress.copy(alpha = 0.94f), Offset(w * 0.105f + cx, shoulderY), rightHand, w * 0.07f, StrokeCap.Round)
        drawCircle(skin, w * 0.041f, leftHand)
        drawCircle(skin, w * 0.041f, rightHand)

        // Bodice
        val brush = Brush.verticalGradient(listOf(dress.copy(alpha = 0.78f), dress))
        drawRoundRect(brush, Offset(cx - w * 0.135f, h * 0.385f), Size(0.27f * w, h * 0.22f), CornerRadius(0.06f * w, 0.06f * w))

        // Outfits from index 4 on wear trousers, the others a skirt
        if (outfitIndex >= 4) {
            drawRoundRect(dress.copy(alpha = 0.92f), Offset(cx - 0.13f * w, h * 0.56f), Size(w * 0.105f, h * 0.18f), CornerRadius(w * 0.035f, w * 0.035f))
            drawRoundRect(dress.copy(alpha = 0.84f), Offset(w * 0.025f + cx, h * 0.56f), Size(w * 0.105f, h * 0.18f), CornerRadius(w * 0.035f, w * 0.035f))
        } else {
            val skirt = Path().apply {
                moveTo(cx - 0.13f * w, h * 0.54f)
                lineTo(cx - 0.245f * w, h * 0.75f)
                quadraticBezierTo(cx, h * 0.795f, 0.245f * w + cx, 0.75f * h)
                lineTo(0.13f * w + cx, h * 0.54f)
                close()
            }
            drawPath(skirt, Brush.verticalGradient(listOf(dress.copy(alpha = 0.82f), dress)))
            drawLine(
                Color.White.copy(alpha = 0.28f),
                Offset(cx - 0.095f * w, h * 0.57f),
                Offset(cx - w * 0.15f, h * 0.73f),
                w * 0.018f,
                StrokeCap.Round
            )
        }

        // Bodice highlight
        drawRoundRect(Color.White.copy(alpha = 0.22f), Offset(cx - 0.09f * w, h * 0.405f), Size(w * 0.055f, h * 0.15f), CornerRadius(w * 0.03f, w * 0.03f))

        // Neck
        drawRoundRect(skin, Offset(cx - 0.045f * w, h * 0.32f), Size(0.09f * w, h * 0.1f), CornerRadius(w * 0.04f, w * 0.04f))

        // Ears
        drawOval(skin.copy(alpha = 0.94f), Offset(headLeft - w * 0.018f, headTop + 0.39f * headH), Size(0.045f * w, h * 0.07f))
        drawOval(skin.copy(alpha = 0.94f), Offset(headLeft + headW - 0.027f * w, headTop + 0.39f * headH), Size(0.045f * w, h * 0.07f))

        // Head with a soft radial shine
        drawOval(
            Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.24f), skin),
                Offset(cx - 0.18f * headW, headTop + headH * 0.22f),
                headW
            ),
            Offset(headLeft, headTop),
            Size(headW, headH)
        )
        drawOval(Color.White.copy(alpha = 0.18f), Offset(headLeft + headW * 0.12f, headTop + headH * 0.12f), Size(0.23f * headW, 0.14f * headH))

        // Eyes; pupils shift sideways with turn
        val eyeY = headTop + 0.47f * headH
        val eyeDX = headW * 0.2f
        drawOval(Color.White, Offset(cx - eyeDX - 0.026f * w, eyeY - h * 0.019f), Size(0.052f * w, h * 0.049f))
        drawOval(Color.White, Offset(cx + eyeDX - 0.026f * w, eyeY - h * 0.019f), Size(0.052f * w, h * 0.049f))
        drawCircle(Color(0xFF5A3D35), w * 0.018f, Offset(cx - eyeDX + turn * w * 0.004f, eyeY))
        drawCircle(Color(0xFF5A3D35), w * 0.018f, Offset(cx + eyeDX + turn * w * 0.004f, eyeY))
        drawCircle(Color.White, w * 0.006f, Offset(cx - eyeDX - 0.005f * w, eyeY - h * 0.006f))
        drawCircle(Color.White, w * 0.006f, Offset(cx + eyeDX - 0.005f * w, eyeY - h * 0.006f))

        // Brows
        val browLift = when (browIndex) {
            1 -> 0f
            2 -> 0.009f * h
            3 -> -h * 0.004f
            else -> 0.004f * h
        }
        drawLine(
            brow,
            Offset(cx - eyeDX - w * 0.025f, eyeY - h * 0.055f + browLift),
            Offset(cx - eyeDX + 0.026f * w, eyeY - h * 0.058f - browLift),
            (if (browIndex == 3) 0.009f else 0.014f) * w,
            StrokeCap.Round
        )
        drawLine(
            brow,
            Offset(cx + eyeDX - 0.026f * w, eyeY - h * 0.058f - browLift),
            Offset(cx + eyeDX + w * 0.025f, eyeY - h * 0.055f + browLift),
            (if (browIndex == 3) 0.009f else 0.014f) * w,
            StrokeCap.Round
        )

        // Cheeks
        drawCircle(Color(0xFFD9827E).copy(alpha = 0.22f), w * 0.032f, Offset(cx - 0.31f * headW, eyeY + h * 0.055f))
        drawCircle(Color(0xFFD9827E).copy(alpha = 0.22f), w * 0.032f, Offset(0.31f * headW + cx, eyeY + h * 0.055f))

        // Lips with a gloss line
        drawOval(lip, Offset(cx - 0.034f * w, eyeY + h * 0.07f), Size(0.068f * w, h * 0.025f))
        drawLine(
            Color.White.copy(alpha = 0.65f),
            Offset(cx - 0.022f * w, eyeY + h * 0.08f),
            Offset(0.022f * w + cx, eyeY + h * 0.08f),
            w * 0.005f,
            StrokeCap.Round
        )

        // Fringe over the forehead
        val fringe = Path().apply {
            moveTo(headLeft + headW * 0.04f, headTop + headH * 0.2f)
            quadraticBezierTo(cx - headW * 0.12f, headTop - 0.05f * headH, cx, headTop + headH * 0.12f)
            quadraticBezierTo(headW * 0.22f + cx, headTop - 0.03f * headH, headLeft + 0.96f * headW, headTop + 0.22f * headH)
            quadraticBezierTo(cx, headTop - headH * 0.15f, headLeft + headW * 0.04f, headTop + 0.2f * headH)
            close()
        }
        drawPath(fringe, hair)
        drawLine(
            Color.White.copy(alpha = 0.16f),
            Offset(cx - headW * 0.3f, headTop + 0.05f * headH),
            Offset(cx - headW * 0.12f, headTop + headH * 0.11f),
            w * 0.018f,
            StrokeCap.Round
        )

        // Necklace chain and pendant
        drawArc(
            dollNecklaces[necklaceIndex].color.copy(alpha = 0.88f),
            15f,
            150f,
            false,
            Offset(cx - w * 0.075f, h * 0.355f),
            Size(w * 0.15f, h * 0.11f),
            style = Stroke(width = w * 0.012f, cap = StrokeCap.Round)
        )
        drawCircle(dollNecklaces[necklaceIndex].color, w * 0.024f, Offset(cx, h * 0.425f))
        drawCircle(Color.White.copy(alpha = 0.58f), w * 0.007f, Offset(cx - 0.008f * w, h * 0.418f))
    }
}

/**
 * Dress-up studio. Each category's choice is an index read from the "doll_studio" preferences at
 * start, changed by tapping picker tiles, and written back only when the save bar is tapped. The
 * doll can be turned by swiping or by arrow buttons, and each pick also advances the pose.
 */
@Composable
fun MagicClosetGame(onComplete: (Int, Int) -> Unit) {
    val speaker = rememberGameSpeaker()
    val context = LocalContext.current
    // The preferences object is remembered so the lookup runs once per composition. It is read for
    // the initial values and edited in the save handler.
    val savedLook = remember { context.getSharedPreferences("doll_studio", Context.MODE_PRIVATE) }
    var selectedCategory by remember { mutableStateOf("hair") }
    // coerceIn clamps stale or corrupt stored values into the list range: a stored hair value of 9
    // becomes 5, a negative one becomes 0. Without it, LayeredFashionDoll would index out of
    // bounds.
    var head by remember { mutableIntStateOf(savedLook.getInt("head", 0).coerceIn(dollHeads.indices)) }
    var lip by remember { mutableIntStateOf(savedLook.getInt("lips", 0).coerceIn(dollLips.indices)) }
    var brow by remember { mutableIntStateOf(savedLook.getInt("brows", 0).coerceIn(dollBrows.indices)) }
    var hair by remember { mutableIntStateOf(savedLook.getInt("hair", 0).coerceIn(dollHair.indices)) }
    var necklace by remember { mutableIntStateOf(savedLook.getInt("necklace", 0).coerceIn(dollNecklaces.indices)) }
    var outfit by remember { mutableIntStateOf(savedLook.getInt("outfit", 0).coerceIn(dollOutfits.indices)) }
    var shoe by remember { mutableIntStateOf(savedLook.getInt("shoes", 0).coerceIn(dollShoes.indices)) }
    var background by remember { mutableIntStateOf(savedLook.getInt("background", 0).coerceIn(dollBackgrounds.indices)) }
    // dragX is the live horizontal drag distance in px, reset to 0 at the end of every gesture.
    // turn stays within -1..1. pose cycles through 0, 1 and 2.
    var dragX by remember { mutableFloatStateOf(0f) }
    var turn by remember { mutableIntStateOf(0) }
    var pose by remember { mutableIntStateOf(0) }
    var completed by remember { mutableStateOf(false) }
    // The list shown in the picker for the current tab. Background entries get a fixed purple tint
    // because dollBackgrounds has no colours.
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
    // The stored index for the current tab. The grid compares it with each tile's position to
    // highlight the current pick.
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
    // Keyed on Unit, the welcome prompt is spoken once when the screen enters composition, not on
    // recompositions.
    LaunchedEffect(Unit) { speaker.readQuestion("欢迎来到梦幻造型屋。选择头部、妆容、发型、项链、衣服、鞋子和背景，为女孩设计一套新造型。") }
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF332052), RoundedCornerShape(28.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The backdrop image is cropped to fill the whole panel. Because AssetPicture remembers by
        // name, picking a new background reloads only when the file name changes.
        AssetPicture(
            dollBackgrounds[background].first,
            modifier = Modifier.matchParentSize(),
            scale = ContentScale.Crop,
        )
        // A translucent horizontal gradient over the backdrop, darker on the right where the
        // wardrobe panel sits.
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
            // The doll column takes the space left after the wardrobe panel's 360–470 dp width,
            // weighted 1.22.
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
                // pointerInput(Unit) starts one gesture loop for the screen's lifetime. The
                // lambdas read dragX and turn through their state delegates, so they see current
                // values. Example: a drag totalling -80 px ends with abs 80 > 55, so turn moves
                // from 0 to 1. A +40 px drag changes nothing. Either way dragX returns to 0.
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
                    // A soft rounded halo behind the doll, slightly shorter than the doll itself
                    // (0.97 against 0.99 of the height).
                    Box(
                        Modifier
                            .fillMaxHeight(0.97f)
                            .aspectRatio(0.62f)
                            .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(160.dp)),
                    )
                    // While dragging, the doll follows the finger at one tenth of the distance:
                    // dragX -80 px shifts it 8 px left until release resets dragX.
                    LayeredFashionDoll(
                        headIndex = head,
                        lipIndex = lip,
                        browIndex = brow,
                        hairIndex = hair,
                        necklaceIndex = necklace,
                        outfitIndex = outfit,
                        shoeIndex = shoe,
                        turn = turn,
                        pose = pose,
                        modifier = Modifier
                            .fillMaxHeight(0.99f)
                            .aspectRatio(0.60f)
                            .offset { IntOffset((dragX * 0.10f).roundToInt(), 0) },
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The arrow buttons set turn directly to -1 or 1 and are highlighted while
                    // that turn is active. The middle button always shows as selected and steps
                    // pose 0 → 1 → 2 → 0, showing a sparkle, wave or dance icon.
                    DollPoseButton("↶", turn == -1) { turn = -1 }
                    DollPoseButton(if (pose == 1) "👋" else if (pose == 2) "💃" else "✨", true) { pose = (pose + 1) % 3 }
                    DollPoseButton("↷", turn == 1) { turn = 1 }
                }
            }
            Column(
                Modifier
                    .widthIn(min = 360.dp, max = 470.dp)
                    .fillMaxHeight()
                    .background(Color(0xEEFFF6E1), RoundedCornerShape(30.dp))
                    .border(4.dp, mango.copy(alpha = 0.92f), RoundedCornerShape(30.dp))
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
                        Text("梦幻衣橱", color = purple, fontWeight = FontWeight.Black, fontSize = 22.sp)
                        Text("每一件都可以自由搭配", color = softInk, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                    // Shows the icon of the current tab. first{} throws if selectedCategory is not
                    // one of the keys, which the tab row below prevents by assigning only real
                    // keys.
                    Text(dollStudioCategories.first { it.key == selectedCategory }.icon, fontSize = 30.sp)
                }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A tab tile per category. Tapping switches selectedCategory, which changes
                    // options and optionIndex on the next recomposition.
                    dollStudioCategories.forEach { category ->
                        val selected = selectedCategory == category.key
                        Column(
                            Modifier
                                .width(65.dp)
                                .height(60.dp)
                                .background(if (selected) purple else Color.White.copy(alpha = 0.88f), RoundedCornerShape(16.dp))
                                .border(2.dp, if (selected) mango else purple.copy(alpha = 0.15f), RoundedCornerShape(16.dp))
                                .clickable { selectedCategory = category.key }
                                .padding(vertical = 4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top,
                        ) { Text(category.icon, fontSize = 23.sp); Text(category.label, color = if (selected) Color.White else ink, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold) }
                    }
                }
                Text("选择${dollStudioCategories.first { it.key == selectedCategory }.label}", color = ink, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Options are laid out three per row. position rebuilds the flat index: row 1,
                    // column 2 gives 1*3+2 = 5, the sixth entry.
                    options.chunked(3).forEachIndexed { rowIndex, rowOptions ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            rowOptions.forEachIndexed { columnIndex, option ->
                                val position = rowIndex * 3 + columnIndex
                                // Only the tile whose position equals the current tab's stored
                                // index is highlighted.
                                val selected = optionIndex == position
                                Column(
                                    Modifier
                                        .weight(1f)
                                        .height(92.dp)
                                        .background(
                                            if (selected) mango.copy(alpha = 0.70f) else Color.White.copy(alpha = 0.92f),
                                            RoundedCornerShape(19.dp)
                                        )
                                        .border(
                                            if (selected) 3.dp else 1.5.dp,
                                            if (selected) coral else purple.copy(alpha = 0.16f),
                                            RoundedCornerShape(19.dp)
                                        )
                                        .clickable {
                                            // The tapped position is written to the variable of
                                            // the current tab. "background" and any other value
                                            // fall through to background.
                                            when (selectedCategory) {
                                                "head" -> head = position
                                                "lips" -> lip = position
                                                "brows" -> brow = position
                                                "hair" -> hair = position
                                                "necklace" -> necklace = position
                                                "outfit" -> outfit = position
                                                "shoes" -> shoe = position
                                                else -> background = position
                                            }
                                            // Every pick also steps the pose, so the doll reacts
                                            // to each change.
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
                                        color = ink,
                                        fontWeight = FontWeight.ExtraBold,
                                        fontSize = 11.sp,
                                        maxLines = 1,
                                    )
                                }
                            }
                            // Pads a short last row with empty weighted spacers so its tiles keep
                            // a third of the width. dollHeads' four entries leave one tile plus
                            // two spacers in row 2.
                            repeat(3 - rowOptions.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
                // Save bar, clickable only until the first save. It writes all eight indices under
                // the category keys read at start, so the same look comes back next time.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(Brush.horizontalGradient(listOf(purple, sky)), RoundedCornerShape(19.dp))
                        .border(3.dp, Color.White, RoundedCornerShape(19.dp))
                        .clickable(!completed) {
                            // apply() commits to memory at once and writes to disk in the
                            // background, so the handler does not block.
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
                            // completed flips first, disabling the bar and changing its label
                            // before onComplete is reported, so a second tap cannot report again.
                            completed = true
                            speaker.readQuestion("造型已收藏")
                            // A saved look is a finished creation, like the other magic-world games.
                            onComplete(100, 3)
                        },
                    contentAlignment = Alignment.Center,
                ) { Text(if (completed) "✓ 造型已收藏" else "📷 收藏这套造型", color = Color.White, fontWeight = FontWeight.ExtraBold) }
            }
        }
    }
}

/**
 * Round 48 dp button, filled with mango when selected, otherwise near-white.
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

/**
 * Draws a bitmap from the app's assets folder, or nothing at all when it cannot be loaded.
 */
@Composable
private fun AssetPicture(
    name: String,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
) {
    val context = LocalContext.current
    // remember(name) decodes once per file name instead of on every recomposition. runCatching
    // turns a failed open, such as a missing asset, into null, and use closes the stream even if
    // decoding throws. decodeStream itself can also return null for undecodable data, which the
    // null check below covers.
    val bitmap = remember(name) {
        runCatching { context.assets.open(name).use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }
    if (bitmap != null) Image(bitmap.asImageBitmap(), contentDescription = null, modifier = modifier, contentScale = scale)
}

// Pet-care screen: a spoken prompt, four care tasks, a progress counter
// and a reward button once all tasks are done.
@Composable
fun PetCareGame(onComplete: (Int, Int) -> Unit) {
    // The fox friend shown beside the tasks is drawn from the remembered wardrobe state.
    val wardrobe = rememberWardrobeState()
    val speaker = rememberGameSpeaker()
    var fed by remember { mutableStateOf(false) }
    var washed by remember { mutableStateOf(false) }
    var played by remember { mutableStateOf(false) }
    var rested by remember { mutableStateOf(false) }
    var completed by remember { mutableStateOf(false) }
    // allDone needs all four flags. PetTask disables a task once done, so flags only ever go from
    // false to true and the count never drops.
    val allDone = fed && washed && played && rested
    // The order here differs from the header's count, but count is order-independent, so both give
    // the same number.
    val progress = listOf(fed, washed, rested, played).count { it }
    // Re-runs whenever any flag changes and praises on reaching 1, 2 or 3 tasks. At 4 nothing is
    // said here; the cheer comes from finishCare. Once completed is set, later runs stay quiet.
    LaunchedEffect(fed, washed, played, rested) {
        if (!completed && progress == 1) speaker.praiseProgress("继续照顾")
        if (!completed && progress == 2) speaker.praiseProgress("宝宝好舒服")
        if (!completed && progress == 3) speaker.praiseProgress("还差最后一步")
    }
    // Spoken once on entry because the key is Unit.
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
            // Live heart counter, e.g. "❤️ 2/4" after two tasks.
            Text("❤️ ${listOf(fed, washed, played, rested).count { it }}/4", color = coral, fontWeight = FontWeight.ExtraBold)
        }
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
                // Each task only sets its own flag to true; there is no way to undo a task.
                PetTask("🍓", "喂小点心", fed) { fed = true }
                PetTask("🫧", "泡泡洗澡", washed) { washed = true }
                PetTask("🎾", "玩接球", played) { played = true }
                PetTask("🛏️", "晚安小窝", rested) { rested = true }
            }
        }
        // The reward button appears only after all four tasks and stays disabled after the first
        // tap.
        if (allDone) {
            // The click lambda is remembered and rebuilt only if speaker or onComplete change. It
            // writes completed through the setter passed to finishCare.
            Button(onClick = remember(speaker, onComplete) { {
                finishCare(speaker, onComplete) { completed = it }
            } }, modifier = Modifier.align(Alignment.CenterHorizontally), enabled = !completed) {
                Text(if (completed) "爱心徽章已点亮" else "❤️ 照顾完成，点亮爱心徽章", fontWeight = FontWeight.Bold)
            }
        }
        Feedback(if (allDone) "小宠物开心得转圈圈！" else "完成四件小事，宠物会越来越开心。", good = allDone)
    }
}

// Marks the care round complete, cheers, then reports the full result once.
private fun finishCare(speaker: GameSpeaker, onComplete: (Int, Int) -> Unit, setCompleted: (Boolean) -> Unit) {
    // completed is set before onComplete so the button is already disabled and relabelled when the
    // outcome is reported.
    setCompleted(true)
    speaker.wonderful()
    onComplete(100, 3)
}

/**
 * A task row that shows a check and a done label once finished; clicks are disabled then, so
 * onClick runs at most once per task.
 */
@Composable
private fun PetTask(icon: String, title: String, done: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().height(76.dp).background(if (done) mint.copy(.18f) else Color.White.copy(.92f), RoundedCornerShape(22.dp)).border(3.dp, if (done) mint else purple.copy(.20f), RoundedCornerShape(22.dp)).clickable(enabled = !done, onClick = { onClick() }).padding(horizontal = 15.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(if (done) "✓" else icon, color = if (done) mint else ink, fontSize = 33.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.width(13.dp))
        Text(if (done) "完成啦" else title, color = ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Building game: pick a block on the left, then tap squares of a 3 by 4 grid to place it. Once six
 * squares hold a block, a button reports completion.
 */
@Composable
fun MagicBuilderGame(onComplete: (Int, Int) -> Unit) {
    // Each pair is (emoji, label). The emoji is what gets selected and stored in the grid.
    val parts = remember { listOf("🧱" to "城墙", "🏰" to "塔楼", "🔺" to "屋顶", "🪟" to "窗户", "🌳" to "树木", "🏮" to "灯笼") }
    var selected by remember { mutableStateOf(parts.first().first) }
    // Maps grid index to the emoji placed there. An empty map means a blank grid.
    val slots = remember { mutableStateMapOf<Int, String>() }
    var completed by remember { mutableStateOf(false) }
    val speaker = rememberGameSpeaker()
    LaunchedEffect(Unit) { speaker.readQuestion("选一个魔法积木，再点空地搭建你的童话小屋。") }
    Row(Modifier.widthIn(max = 850.dp).fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(22.dp)) {
        Column(Modifier.width(210.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Text("魔法建造工坊", color = ink, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            Text("先选积木，再点空地。", color = softInk, fontWeight = FontWeight.Bold)
            parts.forEach { part -> Row(Modifier.fillMaxWidth().background(if (selected==part.first) purple else Color.White.copy(.88f), RoundedCornerShape(18.dp)).clickable { selected = part.first }.padding(11.dp), verticalAlignment=Alignment.CenterVertically) { Text(part.first, fontSize=29.sp); Spacer(Modifier.width(8.dp)); Text(part.second, color=if (selected==part.first) Color.White else ink, fontWeight=FontWeight.ExtraBold) } }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("你的童话小屋", color = ink, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Column(Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(sky.copy(.3f), mint.copy(.23f))), RoundedCornerShape(32.dp)).padding(17.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                // Twelve squares, index row*4+col: row 2, column 1 is 9. Tapping a square always
                // stores the selected emoji, so tapping a filled square replaces its block without
                // changing the count of filled squares.
                repeat(3) { row -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) { repeat(4) { col -> val index = row*4+col; Box(Modifier.weight(1f).aspectRatio(1f).background(if (slots[index]==null) Color.White.copy(.7f) else mango.copy(.25f), RoundedCornerShape(18.dp)).clickable { slots[index] = selected }, contentAlignment=Alignment.Center) { Text(slots[index] ?: "＋", fontSize=if (slots[index]==null) 24.sp else 43.sp) } } } }
            }
            // slots.size counts filled squares, not distinct blocks: six squares of the same wall
            // piece are enough. enabled = !completed keeps onComplete to one call.
            if (slots.size >= 6) Button(onClick={ completed=true; speaker.wonderful(); onComplete(100, 3) }, enabled = !completed) { Text(if (completed) "小屋已点亮" else "🏠 建好啦，点亮小屋", fontWeight=FontWeight.Bold) }
        }
    }
}

/**
 * Milk tea maker run in four steps: choose a base, add at least two toppings by tap or drag, shake
 * the cup three times by dragging it sideways, then seal and deliver. Delivering reports
 * completion.
 */
@Composable
fun MagicBakeryGame(onComplete: (Int, Int) -> Unit) {
    val bases = remember { listOf("🌿" to "茉莉奶绿", "🍓" to "草莓牛乳", "🍫" to "可可奶茶") }
    val toppings = remember { listOf("🟤" to "珍珠", "🍮" to "布丁", "🍓" to "草莓", "⭐️" to "星星糖") }
    var selectedBase by remember { mutableStateOf("") }
    // Holds topping labels. A snapshot list, so adding or removing recomposes the cup and the
    // tiles.
    val chosen = remember { mutableStateListOf<String>() }
    var shakes by remember { mutableIntStateOf(0) }
    var cupOffset by remember { mutableStateOf(Offset.Zero) }
    var sealed by remember { mutableStateOf(false) }
    var delivered by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("先选择一种奶茶口味。") }
    // ready requires a base, at least two toppings and an unsealed cup. Sealing turns ready false,
    // which stops the shake gesture for good.
    val ready = selectedBase.isNotEmpty() && chosen.size >= 2 && !sealed
    // Shakes stay counted if a topping is later removed, so re-adding one restores finished
    // without new shakes.
    val finished = ready && shakes >= 3
    val speaker = rememberGameSpeaker()
    LaunchedEffect(Unit) { speaker.readQuestion("欢迎来到梦幻奶茶屋。先选择口味，再把两种配料拖进杯子，抓住杯子左右摇三次，最后封杯。") }
    // Status text: the sealed flavour name, a prompt to add toppings, or shake progress such as
    // "1/3".
    val instruction = when { sealed -> "✨ ${selectedBase} · 梦幻特调"; !ready -> "把配料拖进杯子里"; else -> "抓住杯子左右摇动 $shakes/3" }
    Box(Modifier.fillMaxSize().background(Color(0xFF46263F), RoundedCornerShape(28.dp)), contentAlignment = Alignment.TopStart) {
        AssetPicture("storybook_game_stage.png", Modifier.matchParentSize(), ContentScale.Crop)
        Box(Modifier.matchParentSize().background(Brush.linearGradient(listOf(coral.copy(alpha = .20f), Color.Black.copy(alpha = .17f), purple.copy(alpha = .30f)))))
        Column(Modifier.fillMaxSize().padding(start = 11.dp, end = 11.dp, bottom = 11.dp, top = 11.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column { Text("🧋 梦幻奶茶屋", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black); Text(if (sealed) "你的招牌奶茶完成啦！" else feedback, color = Color.White.copy(alpha = .94f), fontWeight = FontWeight.Bold) }
                Spacer(Modifier.weight(1f))
                Text(if (sealed) "✨ 完成" else "口味 · 配料 · 摇一摇 · 封杯", modifier = Modifier.background(mango, CircleShape).padding(horizontal = 15.dp, vertical = 8.dp), color = ink, fontWeight = FontWeight.ExtraBold)
            }
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Box(Modifier.widthIn(min = 150.dp, max = 225.dp).fillMaxHeight().background(Color.Black.copy(alpha = .28f), RoundedCornerShape(25.dp)).border(3.dp, Color.White.copy(alpha = .68f), RoundedCornerShape(25.dp)), contentAlignment = Alignment.BottomCenter) {
                    AssetPicture("doll_3d_barista.png", Modifier.fillMaxSize().padding(top = 7.dp).graphicsLayer { scaleX = 1.85f; scaleY = 1.85f; transformOrigin = TransformOrigin(.5f, 1f) }, ContentScale.Fit)
                    Text("奶茶店长小星", modifier = Modifier.padding(bottom = 8.dp).background(Color.Black.copy(alpha = .48f), CircleShape).padding(horizontal = 12.dp, vertical = 6.dp), color = Color.White, fontWeight = FontWeight.ExtraBold)
                }
                Column(Modifier.weight(1f).fillMaxHeight().background(Color.Black.copy(alpha = .23f), RoundedCornerShape(25.dp)).border(3.dp, Color.White.copy(alpha = .68f), RoundedCornerShape(25.dp)), horizontalAlignment = Alignment.CenterHorizontally) {
                    // A drag that ends more than 45px sideways counts as one shake.
                    Box(Modifier.weight(1f).fillMaxWidth().pointerInput(ready) {
                        // pointerInput(ready) restarts the detector when ready changes, so the
                        // lambdas see the current value. While ready, the cup follows the finger.
                        // A release more than 45 px sideways counts one shake, capped at 3 by min:
                        // ending at x = -60 px raises 1 to 2. The offset snaps back to zero after
                        // every gesture.
                        detectDragGestures(onDrag = { change, delta -> if (ready) { change.consume(); cupOffset += delta } }, onDragEnd = { if (ready && abs(cupOffset.x) > 45f) { shakes = min(3, shakes + 1); feedback = if (shakes >= 3) "摇匀啦，现在给奶茶封杯。" else "再摇一摇，奶茶会更香！" }; cupOffset = Offset.Zero }, onDragCancel = { cupOffset = Offset.Zero })
                    }, Alignment.Center) {
                        // Once sealed the drawn cup is replaced by a picture. Until then the cup
                        // tilts with the drag at x/9 degrees, e.g. 90 px gives 10 degrees, and is
                        // enlarged 1.28 times.
                        if (sealed) AssetPicture("milk_tea_3d.png", Modifier.fillMaxSize(.92f), ContentScale.Fit)
                        else MilkTeaCupAndroid(selectedBase, chosen.toSet(), Modifier.offset { IntOffset(cupOffset.x.roundToInt(), cupOffset.y.roundToInt()) }.graphicsLayer { rotationZ = cupOffset.x / 9f; scaleX = 1.28f; scaleY = 1.28f })
                    }
                    Text(instruction, modifier = Modifier.padding(bottom = 8.dp).background(Color.Black.copy(alpha = .42f), CircleShape).padding(horizontal = 13.dp, vertical = 7.dp), color = Color.White, fontWeight = FontWeight.ExtraBold)
                }
                Column(Modifier.widthIn(min = 245.dp, max = 305.dp).fillMaxHeight().background(Color.Black.copy(alpha = .43f), RoundedCornerShape(25.dp)).border(3.dp, Color.White.copy(alpha = .68f), RoundedCornerShape(25.dp)).padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("1 选择口味", color = Color.White, fontWeight = FontWeight.ExtraBold)
                    // Picking a base stores its label; the cup later picks its drink colour from
                    // that label's text.
                    bases.forEach { (emoji, label) -> MilkTeaChoice(label, emoji, selectedBase == label) { selectedBase = label; feedback = "把至少两种配料拖进杯子。" } }
                    Text("2 拖入配料（至少两种）", color = Color.White, fontWeight = FontWeight.ExtraBold)
                    // Toppings are shown two per row.
                    toppings.chunked(2).forEach { row -> Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { item -> val (emoji, label) = item; val selected = label in chosen
                            // Tapping or dropping a chosen topping takes it out again; otherwise
                            // it is added while fewer than four are chosen. Feedback reflects the
                            // new count, and a removal names the topping's emoji.
                            DraggableToppingAndroid(label, emoji, selected, Modifier.weight(1f)) { if (item.second in chosen) { chosen.remove(item.second); feedback = "已取回${item.first}。" } else if (chosen.size < 4) { chosen.add(item.second); feedback = if (chosen.size >= 2) "现在抓住杯子摇一摇。" else "再拖入一种配料。" } } }
                    } }
                    // The seal bar is enabled only when finished and not yet sealed. Sealing makes
                    // ready false, which also disables shaking and turns the bar's fill off again.
                    Box(Modifier.fillMaxWidth().height(48.dp).background(if (finished) mango else Color.White.copy(alpha = .16f), RoundedCornerShape(16.dp)).clickable(enabled = finished && !sealed) { sealed = true; feedback = "奶茶封杯好啦！送给小伙伴吧。"; speaker.readFeedback("奶茶封杯啦，香香的梦幻奶茶准备好了。") }, contentAlignment = Alignment.Center) { Text(if (sealed) "✓ 奶茶已封杯" else "✨ 3 给奶茶封杯", color = if (finished) ink else Color.White.copy(alpha = .65f), fontWeight = FontWeight.ExtraBold) }
                    // The deliver bar appears after sealing. The inner !delivered check repeats
                    // the enabled guard so onComplete runs once even if taps queue up.
                    if (sealed) Box(Modifier.fillMaxWidth().height(48.dp).background(coral, RoundedCornerShape(16.dp)).clickable(enabled = !delivered) { if (!delivered) { delivered = true; speaker.readQuestion("成功啦，小星把梦幻奶茶送给你啦。"); onComplete(100, 3) } }, contentAlignment = Alignment.Center) { Text(if (delivered) "✓ 已经送到啦" else "♥ 送给小伙伴", color = Color.White, fontWeight = FontWeight.ExtraBold) }
                }
            }
        }
    }
}

private fun readSelectedBase(selectedBase: MutableState<String>): String = selectedBase.value

private fun writeSelectedBase(selectedBase: MutableState<String>, value: String) {
    selectedBase.value = value
}

private fun readShakes(shakes: MutableIntState): Int = shakes.intValue

private fun writeShakes(shakes: MutableIntState, value: Int) {
    shakes.intValue = value
}

private fun readCupOffset(cupOffset: MutableState<Offset>): Offset = cupOffset.value

private fun writeCupOffset(cupOffset: MutableState<Offset>, value: Offset) {
    cupOffset.value = value
}

private fun readSealed(sealed: MutableState<Boolean>): Boolean = sealed.value

private fun writeSealed(sealed: MutableState<Boolean>, value: Boolean) {
    sealed.value = value
}

private fun readCompleted(completed: MutableState<Boolean>): Boolean = completed.value

private fun writeCompleted(completed: MutableState<Boolean>, value: Boolean) {
    completed.value = value
}

private fun readFeedback(feedback: MutableState<String>): String = feedback.value

private fun writeFeedback(feedback: MutableState<String>, value: String) {
    feedback.value = value
}

private fun magicBakeryChooseIngredient(
    chosen: SnapshotStateList<String>,
    item: Pair<*, String>,
    feedback: MutableState<String>
) {
    if (!chosen.contains(item.second)) {
        chosen.add(item.second)
    }
    writeFeedback(
        feedback,
        if (chosen.size >= 2) {
            "\u6293\u4f4f\u4e2d\u95f4\u7684\u676f\u5b50\u5de6\u53f3\u6447\u4e09\u6b21\u3002"
        } else {
            "\u518d\u653e\u4e00\u79cd\u914d\u6599\u5427\u3002"
        }
    )
}

private fun magicBakeryFinishSealed(
    speaker: GameSpeaker,
    sealed: MutableState<Boolean>,
    feedback: MutableState<String>
) {
    writeSealed(sealed, true)
    speaker.wonderful()
    writeFeedback(feedback, "\u5b8c\u6210\u5566\uff0c\u70b9\u51fb\u9001\u7ed9\u5c0f\u4f19\u4f34\u3002")
}

private fun magicBakeryFinishComplete(
    speaker: GameSpeaker,
    onComplete: (Int, Int) -> Unit,
    completed: MutableState<Boolean>
) {
    writeCompleted(completed, true)
    speaker.wonderful()
    onComplete(100, 3)
}

/**
 * A full-width choice row that shows a check and dark text when selected, over a mango fill.
 */
@Composable
private fun MilkTeaChoice(title: String, icon: String, selected: Boolean, action: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .background(if (selected) Mango else Color.White.copy(alpha = 0.14f), RoundedCornerShape(14.dp))
            .border(2.dp, Color.White.copy(alpha = 0.56f), RoundedCornerShape(14.dp))
            .clickable(onClick = action)
            .padding(horizontal = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(icon, fontSize = 20.sp)
        Spacer(Modifier.width(7.dp))
        Text(
            title,
            Modifier.weight(1f),
            color = if (selected) Ink else Color.White,
            fontWeight = FontWeight.ExtraBold
        )
        if (selected) Text("✓", color = Ink, fontWeight = FontWeight.Black)
    }
}

// Topping tile that is dropped by a tap or by dragging it more than 25 px; it springs back after each drag.
@Composable
private fun DraggableToppingAndroid(title: String, icon: String, selected: Boolean, modifier: Modifier = Modifier, onDrop: () -> Unit) {
    // Local drag offset in px. The tile moves with it and returns to its place when the gesture
    // ends or is cancelled.
    var offset by remember { mutableStateOf(Offset.Zero) }
    Column(
        modifier
            .height(52.dp)
            .offset { IntOffset(offset.x.roundToInt(), offset.y.roundToInt()) }
            .background(Color.White.copy(alpha = .9f), RoundedCornerShape(14.dp))
            .border(2.dp, if (selected) mint else Color.White, RoundedCornerShape(14.dp))
            .clickable(onClick = onDrop)
            .pointerInput(Unit) {
                // Tap and drag both call onDrop. A drag counts only if the straight-line distance
                // at release exceeds 25 px: (20, 20) gives hypot ≈ 28.3 and drops, (15, 15) ≈ 21.2
                // does not.
                detectDragGestures(
                    onDragEnd = {
                        val distance = hypot(offset.x, offset.y)
                        if (distance > 25f) onDrop()
                        offset = Offset.Zero
                    },
                    onDragCancel = { offset = Offset.Zero },
                ) { change, dragAmount ->
                    change.consume()
                    // Consuming each change keeps parent scroll or gesture handlers from also
                    // acting on this drag.
                    offset += dragAmount
                }
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(if (selected) "✓" else icon, color = if (selected) mint else ink, fontSize = 23.sp, fontWeight = FontWeight.ExtraBold)
        Text(title, color = ink, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
    }
}

// Draws a milk tea cup: the base drink colour, the chosen flavour text, the topping emojis,
// a row of pearls when pearls are picked, and a tilted straw.
@Composable
private fun MilkTeaCupAndroid(base: String, toppings: Set<String>, modifier: Modifier = Modifier) {
    // The drink colour is chosen by substring of the base label: "草莓" gives coral, "可可" gives
    // brown, anything else mint. An empty base is handled separately below as a pale cup.
    val drink = when {
        base.contains("草莓") -> coral.copy(alpha = 0.82f)
        base.contains("可可") -> Color(0xFF7A452B)
        else -> mint.copy(alpha = 0.82f)
    }
    Box(modifier.size(210.dp, 250.dp), contentAlignment = Alignment.BottomCenter) {
        // The cup body is 145 by 190 dp, centred at the bottom of a 210 by 250 dp frame that
        // leaves room for the straw above.
        Box(Modifier.size(145.dp, 190.dp).background(if (base.isEmpty()) Color.White.copy(alpha = 0.5f) else drink, RoundedCornerShape(32.dp)).border(7.dp, Color.White.copy(alpha = 0.94f), RoundedCornerShape(32.dp)), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(if (base.isEmpty()) "选择口味" else base, color = Color.White, fontWeight = FontWeight.ExtraBold)
                // Pearls are left out here and drawn as dots below. The other topping labels map
                // to emojis, and any unknown label maps to an empty string, so it adds nothing.
                Text(toppings.filter { it != "珍珠" }.joinToString("") { mapOf("布丁" to "🍮", "草莓" to "🍓", "星星糖" to "\u2B50\uFE0F")[it] ?: "" }, fontSize = 24.sp)
            }
            // Choosing the pearl topping adds a row of five dark dots 13 dp above the cup's
            // bottom.
            if (toppings.contains("珍珠")) {
                Row(Modifier.align(Alignment.BottomCenter).padding(bottom = 13.dp), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                    repeat(5) { Box(Modifier.size(13.dp).background(Color(0xFF5B3525), CircleShape)) }
                }
            }
        }
        // The straw is moved up and right past the cup's top edge and tilted 10 degrees.
        // graphicsLayer comes before background, so the fill rotates with it.
        Box(Modifier.size(13.dp, 135.dp).offset(x = 47.dp, y = (-102).dp).graphicsLayer { rotationZ = 10f }.background(coral, CircleShape))
    }
}
