/*
 * Three self-contained Compose games live here: a prompted drawing round, a two-picture
 * spot-the-difference round and a free drawing board with stickers. Each game keeps its state in
 * remembered Compose state and recomposes from it. When a round is finished, each game waits
 * briefly and then calls its onComplete callback with a score and a star count. Both canvas games
 * draw the same way: drag events build a list of points, a drag end turns that list into an
 * AndroidStroke in a snapshot list, and the canvas replays every stored stroke plus the one in
 * progress as a polyline. The spot-the-difference game reads its pictures from a level list that
 * is built once.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.Mascot
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Brush
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.mutableFloatStateOf
import com.eldevan.starsprout.ui.theme.softInk
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/**
 * Shows one random prompt, collects freehand strokes and lets the player ask for a guess. The
 * round ends on a press with five or more strokes, or on any press with at least one stroke once
 * the press counter has reached three. Presses on an empty canvas also raise the counter. The
 * reported score depends only on the stroke count.
 */
@Composable
fun DrawGuessGame(onComplete: (Int, Int) -> Unit) {
    val prompts = remember {
        listOf(
            DrawPrompt("elephant", "大象", "🐘", "嗯……它是不是有一条长鼻子？"),
            DrawPrompt("apple", "苹果", "🍎", "看起来圆圆的，上面有叶子吗？"),
            DrawPrompt("fish", "小鱼", "🐟", "它会不会住在水里？"),
            DrawPrompt("house", "房子", "🏠", "我好像看到屋顶了！")
        )
    }
    // The prompt is chosen once and kept across recompositions, so the spoken line, the title and
    // the hint all refer to the same prompt.
    val prompt = remember { prompts.random() }
    val speaker = rememberGameSpeaker()
    // Finished strokes live in a snapshot list, so adding, undoing or clearing them redraws the
    // canvas. The current list holds the drag in progress and is replaced on every move rather
    // than mutated, so each change is seen as a new state value.
    val strokes = remember { mutableStateListOf<AndroidStroke>() }
    var current by remember { mutableStateOf<List<Offset>>(emptyList()) }
    var color by remember { mutableStateOf(ink) }
    var guesses by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("先画出大大的轮廓吧！") }
    var guessed by remember { mutableStateOf(false) }
    // The palette is rebuilt on each recomposition. The selected swatch is found by comparing each
    // entry with color for equality.
    val palette = listOf(ink, coral, sky, mint, purple, mango)

    LaunchedEffect(Unit) { speaker.speak("Draw a ${prompt.english}") }
    // The effect is keyed on guessed, so it relaunches whenever the flag changes. Only the true
    // case waits 1.1 s and then reports the result.
    LaunchedEffect(guessed) {
        if (guessed) {
            delay(1_100)
            // The score is 76 plus 2 per stroke, capped at 100. For example, 3 strokes give 82
            // with 2 stars, 5 strokes give 86 with 3 stars, and 12 or more strokes give 100.
            onComplete((76 + strokes.size * 2).coerceAtMost(100), if (strokes.size >= 5) 3 else 2)
        }
    }

    Column(Modifier.fillMaxSize().widthIn(max = 1000.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Mascot(66)
            Column {
                Text("请画：${prompt.chinese}", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("🔊 ${prompt.english.replaceFirstChar { it.uppercase() }} · 不要写字哦", color = purple, fontWeight = FontWeight.Bold, modifier = Modifier.clickable { speaker.speak("Draw a ${prompt.english}") })
            }
        }
        Canvas(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(28.dp))
                .border(3.dp, sky.copy(alpha = .2f), RoundedCornerShape(28.dp))
                .clip(RoundedCornerShape(28.dp))
                .pointerInput(color) {
                    // Keying pointerInput on color restarts the drag detector whenever the paint
                    // changes. A drag start seeds current with its first point and each move
                    // appends the new position. On drag end, only strokes with more than one point
                    // are kept. A cancelled drag is dropped.
                    detectDragGestures(
                        onDragStart = { current = listOf(it) },
                        onDragEnd = {
                            if (current.size > 1) strokes += AndroidStroke(current, color)
                            current = emptyList()
                        },
                        onDragCancel = { current = emptyList() }
                    ) { change, _ ->
                        change.consume()
                        current = current + change.position
                    }
                }
        ) {
            // Finished strokes plus the one still being drawn
            (strokes + if (current.isNotEmpty()) listOf(AndroidStroke(current, color)) else emptyList()).forEach { stroke ->
                if (stroke.points.isNotEmpty()) {
                    // Each stroke becomes one path: it moves to the first point, then draws
                    // straight lines to each later point. The stroke's width is in dp and is
                    // converted to pixels here.
                    val path = Path().apply { moveTo(stroke.points.first().x, stroke.points.first().y); stroke.points.drop(1).forEach { lineTo(it.x, it.y) } }
                    drawPath(path, stroke.color, style = Stroke(stroke.width.dp.toPx()))
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.CenterVertically) {
            // Tapping a swatch sets the colour used for later strokes; finished strokes keep the
            // colour they were drawn with. The selected swatch gets a 4 dp white ring and the
            // others get a zero-width border.
            palette.forEach { paint ->
                Box(Modifier.size(48.dp).clickable { color = paint }.padding(5.dp).background(paint, CircleShape).border(if (paint == color) 4.dp else 0.dp, Color.White, CircleShape))
            }
            Spacer(Modifier.weight(1f))
            // Undo removes only the last finished stroke and never touches the drag in progress.
            // Clear empties the stroke list but leaves the guess counter unchanged.
            TextButton(onClick = { if (strokes.isNotEmpty()) strokes.removeAt(strokes.lastIndex) }) { Text("撤销") }
            TextButton(onClick = { strokes.clear() }) { Text("清空") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Feedback(feedback, Modifier.weight(1f), guessed)
            // The counter goes up before the checks run. Example: with 2 strokes, the first and
            // second presses show the hint and the third press ends the round. With 5 strokes, the
            // first press ends it. Once guessed is set, the button is disabled, so completion is
            // triggered only once.
            Button(onClick = {
                guesses++
                when {
                    strokes.isEmpty() -> { feedback = "先画一笔，我才能猜到你的作品！"; speaker.speak("Draw a line first") }
                    strokes.size >= 5 -> { guessed = true; speaker.speak("Beautiful drawing, you are right") }
                    guesses >= 3 -> { guessed = true; feedback = prompt.hint; speaker.speak(prompt.hint) }
                    else -> { feedback = prompt.hint; speaker.speak(prompt.hint) }
                }
            }, enabled = !guessed) { Icon(Icons.Rounded.Check, null); Spacer(Modifier.width(8.dp)); Text("让大熊猫猜") }
        }
    }
}

/**
 * Runs one spot-the-difference level, chosen through LevelRotation under the "spot-difference"
 * key. Taps on either picture either mark a difference or add a mistake. Once every difference is
 * found, the result from resultFromFirstTries is reported a single time.
 */
@Composable
fun PictureSpotDifferenceGame(onComplete: (Int, Int) -> Unit) {
    // The level index is taken when the game is first composed. The level data in current is
    // looked up from it on each recomposition.
    var level by remember { mutableIntStateOf(LevelRotation.nextIndex("spot-difference", DifferenceLevels.size)) }
    val foundIds = remember { mutableStateListOf<Int>() }
    var seconds by remember { mutableIntStateOf(0) }
    var mistakes by remember { mutableIntStateOf(0) }
    var rewarded by remember { mutableStateOf(false) }

    val current = DifferenceLevels[level]
    var hint by remember { mutableStateOf("") }
    // Keyed on level: the effect clears found spots, the timer, mistakes and the reward flag, then
    // counts seconds. The loop runs until the key changes or the game leaves composition, which
    // cancels the coroutine.
    LaunchedEffect(level) {
        foundIds.clear()
        seconds = 0
        mistakes = 0
        rewarded = false
        while (true) {
            delay(1_000L)
            seconds += 1
        }
    }

    val updateHint = { newHint: String ->
        hint = newHint
    }
    // An id listed in spotIds is added only once, and the hint is read by using that id as an
    // index into spots. Tapping a spot that was already found changes nothing and does not count
    // as a mistake. Any id not in spotIds adds one mistake.
    val selectSpot = { spotId: Int ->
        if (spotId in current.spotIds) {
            if (spotId !in foundIds) {
                foundIds += spotId
                updateHint(current.spots[spotId].hint)
            }
        } else {
            mistakes += 1
        }
    }
    // The round ends once every difference is found; each mistake costs one of the first tries.
    LaunchedEffect(foundIds.size) {
        // Re-checked whenever the found count changes. The rewarded flag is set before the delay,
        // so onComplete cannot fire twice. Example: 5 differences found with 2 mistakes calls
        // resultFromFirstTries(3, 5).
        if (foundIds.size == current.spotIds.size && !rewarded) {
            rewarded = true
            val result = resultFromFirstTries(current.spotIds.size - mistakes, current.spotIds.size)
            delay(900)
            onComplete(result.score, result.stars)
        }
    }

    Column(Modifier.fillMaxSize().answerShake(mistakes), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("找不同 · ${current.name}", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(current.subtitle, color = softInk, fontWeight = FontWeight.Bold)
            }
            Text("${foundIds.size}/${current.spotIds.size}", color = purple, fontWeight = FontWeight.Bold)
        }
        // The lambda form reads the found count at draw time. For example, 3 found out of 5 gives
        // a fraction of 0.6.
        LinearProgressIndicator({ foundIds.size / current.spotIds.size.toFloat() }, Modifier.fillMaxWidth(), mint)
        BoxWithConstraints(Modifier.weight(1f)) {
            spotDifferenceGameContent(current, foundIds, selectSpot)
        }
        if (hint.isNotEmpty()) Feedback(hint)
    }
}

/**
 * Built on first access of this top-level property. Levels are picked by the index that
 * LevelRotation returns for DifferenceLevels.size, so that index always refers to an entry in this
 * list.
 */
internal val DifferenceLevels = spotDifferenceLevels()

// Wide screens show the two scenes side by side, narrow ones stack them.
@Composable
private fun BoxWithConstraintsScope.spotDifferenceGameContent(
    level: SpotLevel,
    found: SnapshotStateList<Int>,
    selectSpot: (Int) -> Unit,
) {
    if (maxWidth > 700.dp) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both scenes share found and selectSpot, so a difference found in either picture is
            // marked in both. A variant of false draws the original symbols and true draws the
            // changed ones.
            DifferenceScene(level, false, found, selectSpot, Modifier.weight(1f))
            DifferenceScene(level, true, found, selectSpot, Modifier.weight(1f))
        }
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            DifferenceScene(level, false, found, selectSpot, Modifier.weight(1f))
            DifferenceScene(level, true, found, selectSpot, Modifier.weight(1f))
        }
    }
}

/**
 * Draws one picture of the pair: a rounded panel with the level's sky gradient as background, a
 * background click handler, and the tokens and spots laid out on top.
 */
@Composable
private fun DifferenceScene(
    level: SpotLevel,
    variant: Boolean,
    found: List<Int>,
    onSpot: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier = modifier
            // Fills its share of the row or column, so the spots placed by fractions of the
            // picture lie inside it.
            .fillMaxSize()
            .background(Brush.verticalGradient(level.sky), RoundedCornerShape(24.dp))
            .clip(RoundedCornerShape(24.dp))
            // A tap on the picture outside every spot reaches no spot id, so it counts as a mistake.
            .clickable { onSpot(-1) },
    ) {
        differenceSceneContent(level, found, onSpot, variant)
    }
}

// Places the decoration tokens and the tappable spots over the scene, scaled to its smaller side.
@Composable
private fun differenceSceneContent(level: SpotLevel, found: List<Int>, onSpot: (Int) -> Unit, variant: Boolean) {
    BoxWithConstraints {
        // sceneUnit is the smaller side in dp, so symbol sizes scale with the picture. For
        // example, a 300 × 500 dp scene with a scale of 0.2 gives 60 sp. Tokens are placed by
        // fractions of each side: x 0.5 in a 400 dp wide scene puts the 70 dp box's left edge at
        // 165 dp, centring it on 200 dp.
        val sceneUnit = minOf(maxWidth.value, maxHeight.value)
        level.background.forEach { item ->
            Text(
                item.symbol,
                modifier = Modifier.align(Alignment.TopStart)
                    .offset(maxWidth * item.x - 35.dp, maxHeight * item.y - 35.dp)
                    .size(70.dp),
                fontSize = (item.scale * sceneUnit).sp
            )
        }
        level.spots.forEachIndexed { index, item ->
            val isFound = found.contains(index)
            // Each spot's click lambda is remembered per onSpot and index. Each spot therefore
            // reports its own list index, which is the number selectSpot checks against spotIds
            // and uses to look up the hint.
            val onThisSpot = remember(onSpot, index) { { onSpot(index) } }
            // A 72 dp box centred on the spot's fractional position; for example, y 0.4 in a 500
            // dp tall scene puts its top at 164 dp. Found spots get a coral ring and a check mark
            // in both pictures.
            Box(
                Modifier.align(Alignment.TopStart)
                    .offset(maxWidth * item.x - 36.dp, maxHeight * item.y - 36.dp)
                    .size(72.dp)
                    .background(Color.White.copy(alpha = 0.001f), CircleShape)
                    .border(4.dp, if (isFound) coral else Color.Transparent, CircleShape)
                    .clickable(onClick = onThisSpot),
                contentAlignment = Alignment.Center
            ) {
                // Only the symbol differs between the two scenes. The position, size and hint come
                // from the same item.
                Text(if (variant) item.changed else item.original, fontSize = (item.scale * sceneUnit).sp)
                if (isFound) Text("✓", Modifier.align(Alignment.TopEnd), color = coral, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Shorthand constructors for the level data below; the arguments are passed through in field
 * order.
 */
private fun token(symbol: String, x: Float, y: Float, scale: Float) = SpotToken(symbol, x, y, scale)

private fun spot(original: String, changed: String, x: Float, y: Float, scale: Float, hint: String) =
    SpotItem(original, changed, x, y, scale, hint)

// Spot-the-difference levels: eight hand-made levels, followed by 500 generated ones.
private fun spotDifferenceLevels(): List<SpotLevel> = listOf(
    SpotLevel(
        name = "\u82b1\u56ed\u5c0f\u5c4b", subtitle = "\u4e24\u5e45\u56fe\u90fd\u80fd\u70b9\uff0c\u770b\u770b\u5929\u7a7a\u3001\u6811\u548c\u5c0f\u5c4b",
        sky = listOf(Color(0xFFA8E0FF), Color(0xFFEBF7C2)),
        background = listOf(token("\uD83C\uDF3C  \uD83C\uDF37  \uD83C\uDF3C", 0.48f, 0.88f, 0.08f), token("\uD83C\uDF3F", 0.08f, 0.77f, 0.09f)),
        spots = listOf(
            spot("\u2600\uFE0F", "\uD83C\uDF1E", 0.83f, 0.16f, 0.15f, "太阳的样子不一样！"),
            spot("\uD83C\uDF27\uFE0F", "\u2601\uFE0F", 0.29f, 0.23f, 0.16f, "云朵少了雨滴！"),
            spot("\uD83C\uDF32", "\uD83C\uDF33", 0.18f, 0.57f, 0.25f, "树变成了另一种！"),
            spot("\uD83C\uDFE0", "\uD83C\uDFE1", 0.55f, 0.54f, 0.28f, "小屋的样子变了！"),
            spot("\uD83D\uDCA7", "\uD83E\uDD86", 0.77f, 0.76f, 0.15f, "池塘里多了一只小鸭！")
        )
    ),
    SpotLevel(
        name = "\u6d77\u5e95\u4e16\u754c", subtitle = "\u6f5c\u8fdb\u6d77\u5e95\uff0c\u627e\u627e\u4e94\u4f4d\u53d8\u6837\u7684\u670b\u53cb",
        sky = listOf(Color(0xFF59D1FA), Color(0xFF147AC2)),
        background = listOf(token("\uD83E\uDEE7", 0.11f, 0.18f, 0.1f), token("\uD83E\uDEB8", 0.46f, 0.82f, 0.15f), token("\uD83E\uDEA8", 0.9f, 0.88f, 0.1f)),
        spots = listOf(
            spot("\uD83D\uDC20", "\uD83D\uDC1F", 0.22f, 0.34f, 0.17f, "小鱼换了颜色！"),
            spot("\uD83D\uDC19", "\uD83E\uDD91", 0.52f, 0.28f, 0.18f, "章鱼变成了鱿鱼！"),
            spot("\uD83D\uDC1A", "\u2B50\uFE0F", 0.78f, 0.42f, 0.15f, "贝壳变成了海星！"),
            spot("\uD83E\uDD80", "\uD83E\uDD9E", 0.30f, 0.72f, 0.17f, "螃蟹变成了龙虾！"),
            spot("\uD83D\uDC2C", "\uD83E\uDD88", 0.72f, 0.72f, 0.20f, "海豚变成了鲨鱼！")
        )
    ),
    SpotLevel(
        name = "\u661f\u7a7a\u65c5\u884c", subtitle = "\u4ed4\u7ec6\u770b\u661f\u7403\u548c\u98de\u8239\uff0c\u592a\u7a7a\u91cc\u4e5f\u6709\u4e0d\u540c",
        sky = listOf(Color(0xFF292E7A), Color(0xFF7347AD)),
        background = listOf(token("\u2728", 0.10f, 0.16f, 0.10f), token("\u2B50\uFE0F", 0.48f, 0.12f, 0.08f), token("\u2728", 0.92f, 0.54f, 0.09f)),
        spots = listOf(
            spot("\uD83C\uDF0D", "\uD83C\uDF0E", 0.19f, 0.37f, 0.18f, "地球转到了另一面！"),
            spot("\uD83D\uDE80", "\uD83D\uDEF8", 0.50f, 0.29f, 0.18f, "火箭变成了飞碟！"),
            spot("\uD83C\uDF19", "\u2604\uFE0F", 0.80f, 0.35f, 0.17f, "月亮变成了彗星！"),
            spot("\uD83E\uDE90", "\u2600\uFE0F", 0.31f, 0.72f, 0.20f, "土星变成了太阳！"),
            spot("\uD83D\uDC69\u200D\uD83D\uDE80", "\uD83D\uDC68\u200D\uD83D\uDE80", 0.72f, 0.72f, 0.18f, "宇航员变了！")
        )
    ),
    SpotLevel(
        name = "\u5feb\u4e50\u519c\u573a", subtitle = "\u519c\u573a\u91cc\u7684\u52a8\u7269\u548c\u4f5c\u7269\uff0c\u6709\u4e94\u5904\u4e0d\u4e00\u6837",
        sky = listOf(Color(0xFFADE6FF), Color(0xFFC7E684)),
        background = listOf(token("\u2601\uFE0F", 0.14f, 0.14f, 0.11f), token("\uD83C\uDF3E\uD83C\uDF3E\uD83C\uDF3E", 0.52f, 0.88f, 0.11f)),
        spots = listOf(
            spot("\uD83D\uDC04", "\uD83D\uDC16", 0.20f, 0.38f, 0.20f, "奶牛变成了小猪！"),
            spot("\uD83D\uDE9C", "\uD83D\uDE9A", 0.52f, 0.30f, 0.19f, "拖拉机变成了卡车！"),
            spot("\uD83C\uDF3D", "\uD83C\uDF3B", 0.82f, 0.36f, 0.17f, "玉米变成了向日葵！"),
            spot("\uD83D\uDC14", "\uD83D\uDC23", 0.30f, 0.70f, 0.18f, "母鸡变成了小鸡！"),
            spot("\uD83C\uDF4E", "\uD83C\uDF50", 0.72f, 0.70f, 0.16f, "苹果变成了梨！")
        )
    ),
    SpotLevel(
        name = "\u6050\u9f99\u5c71\u8c37", subtitle = "\u6050\u9f99\u4eec\u5728\u5c71\u8c37\u91cc\u73a9\uff0c\u770b\u770b\u8c01\u53d8\u4e86",
        sky = listOf(Color(0xFFEBC27A), Color(0xFF7AB86B)),
        background = listOf(token("\u2601\uFE0F", 0.10f, 0.15f, 0.10f), token("\uD83E\uDEA8", 0.51f, 0.87f, 0.10f)),
        spots = listOf(
            spot("\uD83E\uDD96", "\uD83E\uDD95", 0.20f, 0.40f, 0.22f, "暴龙变成了长颈龙！"),
            spot("\uD83E\uDD5A", "\uD83D\uDC23", 0.50f, 0.28f, 0.16f, "蛋里孵出了小家伙！"),
            spot("\uD83C\uDF0B", "\u26F0\uFE0F", 0.81f, 0.39f, 0.21f, "火山变成了高山！"),
            spot("\uD83C\uDF34", "\uD83C\uDF33", 0.29f, 0.73f, 0.21f, "棕榈树变成了大树！"),
            spot("\uD83D\uDC3E", "\uD83E\uDDB4", 0.72f, 0.71f, 0.17f, "脚印变成了骨头！")
        )
    ),
    SpotLevel(
        name = "\u9999\u9999\u53a8\u623f", subtitle = "\u53a8\u623f\u91cc\u5f88\u5fd9\uff0c\u627e\u51fa\u53d8\u4e86\u7684\u98df\u7269\u548c\u5de5\u5177",
        sky = listOf(Color(0xFFFFEBC2), Color(0xFFFFC2AB)),
        background = listOf(token("\u2728", 0.11f, 0.16f, 0.08f), token("\uD83E\uDDC2", 0.90f, 0.84f, 0.10f)),
        spots = listOf(
            spot("\uD83C\uDF72", "\uD83C\uDF73", 0.20f, 0.35f, 0.19f, "汤锅变成了平底锅！"),
            spot("\uD83C\uDF4E", "\uD83C\uDF4F", 0.50f, 0.28f, 0.16f, "红苹果变成了青苹果！"),
            spot("\uD83E\uDD5B", "\uD83E\uDDC3", 0.80f, 0.37f, 0.17f, "牛奶变成了果汁！"),
            spot("\uD83C\uDF82", "\uD83E\uDDC1", 0.30f, 0.72f, 0.18f, "蛋糕变成了纸杯蛋糕！"),
            spot("\uD83E\uDD44", "\uD83C\uDF74", 0.71f, 0.70f, 0.17f, "勺子变成了刀叉！")
        )
    ),
    SpotLevel(
        name = "\u51b0\u96ea\u4e16\u754c", subtitle = "\u96ea\u5730\u4e0a\u767d\u832b\u832b\uff0c\u4ed4\u7ec6\u627e\u51fa\u4e94\u5904\u53d8\u5316",
        sky = listOf(Color(0xFFB3E0FF), Color(0xFFF0F7FF)),
        background = listOf(token("\u2744\uFE0F", 0.11f, 0.15f, 0.08f), token("\u2744\uFE0F", 0.55f, 0.12f, 0.07f), token("\u2744\uFE0F", 0.91f, 0.18f, 0.08f)),
        spots = listOf(
            spot("\u26C4\uFE0F", "\u2603\uFE0F", 0.20f, 0.42f, 0.21f, "雪人的样子变了！"),
            spot("\uD83D\uDC27", "\uD83D\uDC3B\u200D\u2744\uFE0F", 0.50f, 0.31f, 0.19f, "企鹅变成了北极熊！"),
            spot("\uD83C\uDFBF", "\uD83D\uDEF7", 0.80f, 0.42f, 0.18f, "滑雪板变成了雪橇！"),
            spot("\uD83C\uDF32", "\uD83C\uDF84", 0.30f, 0.74f, 0.21f, "松树戴上了装饰！"),
            spot("\u2744\uFE0F", "\u2601\uFE0F", 0.72f, 0.71f, 0.16f, "雪花变成了云朵！")
        )
    ),
    SpotLevel(
        name = "\u70ed\u95f9\u5c0f\u9547", subtitle = "\u5c0f\u9547\u4ea4\u901a\u5f88\u7e41\u5fd9\uff0c\u8f66\u8f86\u548c\u5efa\u7b51\u6709\u53d8\u5316",
        sky = listOf(Color(0xFFA3DBFF), Color(0xFFD1D6C7)),
        background = listOf(token("\u2601\uFE0F", 0.12f, 0.13f, 0.10f), token("\uD83C\uDF33", 0.92f, 0.78f, 0.18f)),
        spots = listOf(
            spot("\uD83D\uDE97", "\uD83D\uDE95", 0.20f, 0.38f, 0.18f, "小汽车变成了出租车！"),
            spot("\uD83D\uDE8C", "\uD83D\uDE92", 0.50f, 0.30f, 0.19f, "公交车变成了消防车！"),
            spot("\uD83D\uDEA6", "\uD83D\uDED1", 0.80f, 0.39f, 0.17f, "红绿灯变成了停车牌！"),
            spot("\uD83C\uDFE0", "\uD83C\uDFE2", 0.30f, 0.72f, 0.22f, "房子变成了大楼！"),
            spot("\uD83D\uDEB2", "\uD83D\uDEF4", 0.70f, 0.72f, 0.18f, "自行车变成了滑板车！")
        )
    )
) + List(500) { level ->
    val theme = listOf(
        "彩虹公园" to "🌈", "海边假日" to "🏖️", "动物派对" to "🦊", "森林野餐" to "🌲",
        "云端旅行" to "☁️", "糖果小屋" to "🍭", "月球基地" to "🌙", "童话城堡" to "🏰",
        "花朵花园" to "🌷", "玩具工坊" to "🧸"
    )[level % 10]
    // colorPairs has ten entries and is indexed by level % 10, the same index as the theme. Each
    // theme therefore always gets the same sky gradient.
    val colorPairs = listOf(
        listOf(Color(0xFFA8E0FF), Color(0xFFEBF7C2)), listOf(Color(0xFF59D1FA), Color(0xFF147AC2)),
        listOf(Color(0xFF292E7A), Color(0xFF7347AD)), listOf(Color(0xFFEBC27A), Color(0xFF7AB86B)),
        listOf(Color(0xFFFFEBC2), Color(0xFFFFC2AB)), listOf(Color(0xFFB3E0FF), Color(0xFFF0F7FF)),
        listOf(Color(0xFFA3DBFF), Color(0xFFD1D6C7)), listOf(Color(0xFF7347AD), Color(0xFF292E7A)),
        listOf(Color(0xFFC7E684), Color(0xFFA8E0FF)), listOf(Color(0xFFFFC2AB), Color(0xFFFFEBC2))
    )
    // Ten item pairs, each holding an original symbol, a changed symbol and the hint shown when
    // that spot is found.
    val itemPairs = listOf(
        Triple("🐱", "🐶", "动物朋友变了！"), Triple("🍎", "🍐", "水果换了一个！"), Triple("🚗", "🚌", "车子变样了！"),
        Triple("⭐️", "🌙", "天空的图案不同！"), Triple("🌳", "🌴", "树的样子改变了！"), Triple("🎈", "🎁", "多了一份惊喜！"),
        Triple("🐟", "🦀", "海里的朋友不同！"), Triple("🏠", "⛺️", "房子换了样子！"), Triple("🌼", "🌻", "花朵不一样！"),
        Triple("⚽️", "🪁", "玩具换了一个！")
    )
    // Base x, y and scale for the five spots of each generated level; every level shifts these
    // values below.
    val positions = listOf(
        Triple(0.20f, 0.30f, 0.19f), Triple(0.50f, 0.25f, 0.17f), Triple(0.80f, 0.34f, 0.18f),
        Triple(0.30f, 0.70f, 0.19f), Triple(0.72f, 0.72f, 0.18f)
    )
    // The name comes from the theme and a picture number of level / 10 + 1. For example, level 0
    // is theme 0, picture 1, and level 23 is theme 3, picture 3. Token offsets cycle through small
    // steps; the first token's x ranges from 0.09 to 0.43 in steps of 0.02.
    SpotLevel(
        name = "${theme.first} · 第 ${level / 10 + 1} 幅",
        subtitle = "这是一幅新的观察图，找出五处变化",
        sky = colorPairs[level % colorPairs.size],
        background = listOf(
            token(theme.second, 0.09f + (level * 7 % 18) * 0.02f, 0.13f + (level % 6) * 0.018f, 0.10f + (level % 4) * 0.01f),
            token("✨", 0.76f + (level * 3 % 10) * 0.012f, 0.12f + (level * 5 % 7) * 0.015f, 0.07f + (level % 3) * 0.008f),
            token(theme.second, (0.26f + (level * 11 % 25) * 0.02f).coerceAtMost(0.8f), 0.83f + (level % 4) * 0.015f, 0.10f + (level % 5) * 0.008f)
        ),
        spots = positions.indices.map { index ->
            val pair = itemPairs[(level * 3 + index * 2 + level / 10) % itemPairs.size]
            // The pair index (level*3 + index*2 + level/10) % 10 adds offsets of 0, 2, 4, 6 and 8
            // for the five spots. These offsets are distinct modulo 10, so no level repeats a
            // pair. For example, level 12 picks pairs 7, 9, 1, 3 and 5.
            val point = positions[index]
            // x shifts by ((level*11 + index*7) % 17 − 8) × 0.016, within ±0.128, and is clamped
            // to 0.14–0.86. y shifts within ±0.126 and is clamped to 0.17–0.82. Example, level 0,
            // spot 0: x is 0.20 − 0.128 = 0.072, clamped to 0.14; y is 0.30 − 0.126 = 0.174; scale
            // is 0.19.
            spot(
                pair.first, pair.second,
                (point.first + ((level * 11 + index * 7) % 17 - 8) * 0.016f).coerceIn(0.14f, 0.86f),
                (point.second + ((level * 13 + index * 5) % 19 - 9) * 0.014f).coerceIn(0.17f, 0.82f),
                point.third + ((level + index * 3) % 5) * 0.008f, pair.third
            )
        }
    )
}

/**
 * A free drawing board with six colours, three brush widths and six stickers. Finishing unlocks at
 * three elements and reports a score based on how many strokes and stickers were placed.
 */
@Composable
fun MagicBoardGame(onComplete: (Int, Int) -> Unit) {
    val strokes = remember { mutableStateListOf<AndroidStroke>() }
    val currentStroke = remember { mutableStateOf<List<Offset>>(emptyList()) }
    val stickers = remember { mutableStateListOf<BoardSticker>() }
    val colorState = remember { mutableStateOf(purple) }
    // These are held as MutableState objects rather than delegated variables, so the helper
    // functions below can read and write them directly.
    val brushWidth = remember { mutableFloatStateOf(9f) }
    val finished = remember { mutableStateOf(false) }
    val palette = listOf(ink, coral, sky, mint, purple, mango)
    val stickerSymbols = listOf("⭐️", "🌈", "🦋", "🚀", "🌸", "🐾")
    // Seven preset sticker places, given as fractions of the board's width and height.
    val stickerPositions = listOf(
        0.18f to 0.22f,
        0.48f to 0.24f,
        0.76f to 0.24f,
        0.28f to 0.58f,
        0.62f to 0.56f,
        0.82f to 0.72f,
        0.42f to 0.78f,
    )
    // Counts strokes and stickers together. The count drives the header text, the empty-board
    // hint, the finish button and the score.
    val artworkCount = strokes.size + stickers.size
    LaunchedEffect(finished.value) {
        if (finished.value) {
            delay(550)
            // The score is 5 per element plus 70, capped at 100. For example, 3 elements give 85
            // with 2 stars, and 6 or more give 100 with 3 stars. The count used is the one from
            // the composition in which finished became true.
            onComplete((artworkCount * 5 + 70).coerceAtMost(100), if (artworkCount >= 6) 3 else 2)
        }
    }
    Column(
        Modifier.fillMaxSize().widthIn(max = 1000.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text("魔法画板", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("画线、换画笔，再贴上喜欢的贴纸", color = softInk)
            }
            Spacer(Modifier.weight(1f))
            Text("作品元素 $artworkCount", color = purple, fontWeight = FontWeight.Bold)
        }
        BoxWithConstraints(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(28.dp))
                .border(3.dp, sky.copy(alpha = 0.20f), RoundedCornerShape(28.dp))
                .clip(RoundedCornerShape(28.dp)),
        ) {
            // The canvas is laid down first and stickers are placed after it in the same box, so
            // stickers appear above the strokes.
            magicBoardArtwork(
                    stickers,
                    artworkCount,
                    colorState,
                    brushWidth,
                    currentStroke,
                    strokes,
                )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            palette.forEach { paint ->
                Box(
                    Modifier
                        .size(40.dp)
                        .clickable { magicBoardPickColor(paint, colorState) }
                        .padding(4.dp)
                        .background(paint, CircleShape)
                        .border(if (paint == magicBoardColor(colorState)) 3.dp else 0.dp, Color.White, CircleShape),
                )
            }
            Spacer(Modifier.width(8.dp))
            // Each button shows a dot of its width in dp. The selected width is found by exact
            // float equality with the state, and the default of 9 is one of these values.
            listOf(5f, 9f, 15f).forEach { width ->
                Box(
                    Modifier
                        .size(38.dp)
                        .background(
                            if (magicBoardWidth(brushWidth) == width) purple.copy(alpha = 0.15f) else Color.White,
                            CircleShape,
                        )
                        .clickable { magicBoardPickWidth(width, brushWidth) },
                    contentAlignment = Alignment.Center,
                ) {
                    Box(Modifier.size(width.dp).background(ink, CircleShape))
                }
            }
            Spacer(Modifier.weight(1f))
            // Undo removes the newest sticker while any remain, and only then removes strokes. A
            // stroke drawn after a sticker is therefore undone after that sticker. Clear empties
            // both lists.
            TextButton(onClick = { if (stickers.isNotEmpty()) stickers.removeAt(stickers.lastIndex) else if (strokes.isNotEmpty()) strokes.removeAt(strokes.lastIndex) }) { Text("撤销") }
            TextButton(onClick = { strokes.clear(); stickers.clear() }) { Text("清空") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            stickerSymbols.forEach { symbol ->
                Box(
                    Modifier
                        .size(42.dp)
                        .background(mango.copy(alpha = 0.13f), CircleShape)
                        .clickable { magicBoardPlaceSticker(stickerPositions, stickers, symbol) },
                    contentAlignment = Alignment.Center,
                ) { Text(symbol, fontSize = 24.sp) }
            }
            Spacer(Modifier.weight(1f))
            // The button stays disabled below three elements and after finishing, so the
            // completion effect starts only once.
            Button(
                onClick = { magicBoardSetFinished(finished, true) },
                enabled = artworkCount >= 3 && !magicBoardFinished(finished),
            ) { Text("完成作品") }
        }
        // The message and its good flag switch together at the same three-element threshold that
        // enables the finish button.
        Feedback(if (artworkCount < 3) "画几笔或贴贴纸，就能完成作品" else "作品越来越精彩，可以完成啦！", good = artworkCount >= 3)
    }
}

// Magic board helpers: the drawing area with its strokes and stickers, and the
// state updates for paint colour, brush width and placed stickers.

@Composable
private fun BoxWithConstraintsScope.magicBoardArtwork(
    stickers: SnapshotStateList<BoardSticker>,
    artworkCount: Int,
    color: MutableState<Color>,
    brushWidth: MutableFloatState,
    current: MutableState<List<Offset>>,
    strokes: SnapshotStateList<AndroidStroke>
) {
    // Restarts the drag detector when the colour or width changes. On drag end, any non-empty
    // stroke is kept, including a single point, with the colour and width in effect at that
    // moment.
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(color.value, brushWidth.floatValue) {
                detectDragGestures(
                    onDragStart = { current.value = listOf(it) },
                    onDrag = { change, _ -> change.consume(); current.value = current.value + change.position },
                    onDragEnd = {
                        if (current.value.isNotEmpty()) strokes += AndroidStroke(current.value, color.value, brushWidth.floatValue)
                        current.value = emptyList()
                    }
                )
            }
    ) {
        // Finished strokes plus the one still being drawn
        (strokes + if (current.value.isNotEmpty()) listOf(AndroidStroke(current.value, color.value, brushWidth.floatValue)) else emptyList()).forEach { art ->
            if (art.points.isNotEmpty()) {
                // The path is built the same way as in the guessing game. The brush width in dp
                // (5, 9 or 15) is converted to pixels for the stroke.
                val path = Path()
                path.moveTo(art.points.first().x, art.points.first().y)
                art.points.drop(1).forEach { path.lineTo(it.x, it.y) }
                drawPath(path, art.color, style = Stroke(width = art.width.dp.toPx()))
            }
        }
    }
    // Each sticker is drawn at 40 sp with its top-left 25 dp before its fractional point. For
    // example, x 0.48 on a 500 dp board puts the left edge at 215 dp.
    stickers.forEach { sticker -> Text(sticker.symbol, fontSize = 40.sp, modifier = Modifier.align(Alignment.TopStart).offset(x = maxWidth * sticker.x - 25.dp, y = maxHeight * sticker.y - 25.dp)) }
    // The placeholder appears only while the board has no strokes and no stickers.
    if (artworkCount == 0) Text("在这里画下你的奇思妙想 ✨", modifier = Modifier.align(Alignment.Center), color = softInk.copy(alpha = .55f), fontWeight = FontWeight.Bold)
}

/**
 * These helpers only read or write the state they are given. Writes notify every composable that
 * read the value, so swatch rings and the finish button update.
 */
private fun magicBoardPickColor(paint: Color, color: MutableState<Color>) {
    color.value = paint
}

private fun magicBoardPickWidth(width: Float, brushWidth: MutableFloatState) {
    brushWidth.floatValue = width
}

private fun magicBoardColor(color: MutableState<Color>): Color = color.value

private fun magicBoardWidth(brushWidth: MutableFloatState): Float = brushWidth.floatValue

private fun magicBoardFinished(finished: MutableState<Boolean>): Boolean = finished.value

private fun magicBoardSetFinished(finished: MutableState<Boolean>, value: Boolean) {
    finished.value = value
}

// Places stickers by cycling through the preset positions
private fun magicBoardPlaceSticker(stickerPositions: List<Pair<Float, Float>>, stickers: SnapshotStateList<BoardSticker>, symbol: String) {
    // The place index is the sticker count modulo the seven positions. The first sticker lands at
    // (0.18, 0.22) and the eighth returns there. After an undo, the next sticker reuses the place
    // that was freed.
    val position = stickerPositions[stickers.size % stickerPositions.size]
    stickers.add(BoardSticker(symbol, position.first, position.second))
}
