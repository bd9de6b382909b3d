/*
 * Holds the puzzle data and game logic for three children's puzzles: a tangram game where the
 * child picks the missing piece, a story game where the child orders picture cards, and the tap
 * rule for a rotating-blocks board. Each composable takes its rounds from LevelRotation.indices
 * and keeps round, selection, feedback, mistake and lock flags in remembered Compose state. A
 * correct answer sets locked. A LaunchedEffect keyed on locked then pauses and either starts the
 * next round or calls onComplete with the result that resultFromFirstTries builds from the count
 * of first-try rounds. Wrong answers bump wrongAttempt, which feeds answerShake on the root
 * column. The plain helper functions apply the same lock, mistake and first-try rules to
 * MutableState holders passed in to them.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import java.util.Locale
import kotlinx.coroutines.delay
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.eldevan.starsprout.ui.theme.coral

// Preset lists of tangram puzzles, story puzzles and rotating-block patterns, each built once at load time.

private val animalTangramPuzzles = listOf(
    TangramPuzzle(
        name = "小狐狸",
        hint = "🦊",
        description = "找出能补上耳朵的七巧板",
        pieceOptions = listOf("大三角", "小三角", "正方形", "平行四边形"),
        correctIndex = 1,
        pieces = listOf("小三角", "中三角", "正方形")
    ),
    TangramPuzzle(
        name = "小鱼",
        hint = "🐟",
        description = "找出能补上尾巴的七巧板",
        pieceOptions = listOf("大三角", "平行四边形", "小三角", "正方形"),
        correctIndex = 2,
        pieces = listOf("正方形", "小三角", "大三角")
    ),
    TangramPuzzle(
        name = "小兔子",
        hint = "🐰",
        description = "找出能补上长耳朵的七巧板",
        pieceOptions = listOf("中三角", "小三角", "小三角", "正方形"),
        correctIndex = 0,
        pieces = listOf("平行四边形", "中三角", "大三角")
    ),
    TangramPuzzle(
        name = "小鸟",
        hint = "🐦",
        description = "找出能补上翅膀的七巧板",
        pieceOptions = listOf("大三角", "中三角", "平行四边形", "小三角"),
        correctIndex = 2,
        pieces = listOf("小三角", "正方形", "平行四边形")
    ),
    TangramPuzzle(
        name = "小猫",
        hint = "🐱",
        description = "找出能补上脸蛋的七巧板",
        pieceOptions = listOf("小三角", "正方形", "大三角", "中三角"),
        correctIndex = 1,
        pieces = listOf("中三角", "正方形", "平行四边形")
    ),
    TangramPuzzle(
        name = "小企鹅",
        hint = "🐧",
        description = "找出能补上肚皮的七巧板",
        pieceOptions = listOf("大三角", "正方形", "中三角", "小三角"),
        correctIndex = 0,
        pieces = listOf("小三角", "平行四边形", "大三角")
    ),
    TangramPuzzle(
        name = "小螃蟹",
        hint = "🦀",
        description = "找出能补上钳子的七巧板",
        pieceOptions = listOf("平行四边形", "小三角", "中三角", "大三角"),
        correctIndex = 1,
        pieces = listOf("小三角", "正方形", "中三角")
    ),
    TangramPuzzle(
        name = "小乌龟",
        hint = "🐢",
        description = "找出能补上背壳的七巧板",
        pieceOptions = listOf("正方形", "大三角", "中三角", "小三角"),
        correctIndex = 0,
        pieces = listOf("平行四边形", "正方形", "大三角")
    )
)

/**
 * choices names the steps by the id string passed first to each StoryStep, not by their
 * position in steps. Each puzzle has three steps, and its choices use each of those three
 * ids exactly once, in the order the cards are shown. The order in which steps are listed is the
 * expected answer. In 向日葵长大, for example, steps are listed as seed, sprout, flower, while the
 * cards show flower, seed, sprout. Renaming an id means changing it in both places.
 */
internal val storyPuzzles = listOf(
    StoryPuzzle(
        name = "向日葵长大",
        description = "按发生的先后，把小故事拼完整",
        steps = listOf(
            StoryStep("seed", "🌱", "种下种子"),
            StoryStep("sprout", "🌿", "长出嫩芽"),
            StoryStep("flower", "🌻", "开出花朵")
        ),
        choices = listOf("flower", "seed", "sprout")
    ),
    StoryPuzzle(
        name = "下雨天",
        description = "看看天气怎么变化",
        steps = listOf(
            StoryStep("cloud", "☁️", "乌云来了"),
            StoryStep("rain", "🌧️", "下起雨来"),
            StoryStep("rainbow", "🌈", "彩虹出现")
        ),
        choices = listOf("rainbow", "rain", "cloud")
    ),
    StoryPuzzle(
        name = "小鸡出生",
        description = "帮小鸡排好它的故事",
        steps = listOf(
            StoryStep("egg", "🥚", "一颗鸡蛋"),
            StoryStep("crack", "🐣", "蛋壳裂开"),
            StoryStep("chick", "🐥", "小鸡出来")
        ),
        choices = listOf("chick", "egg", "crack")
    ),
    StoryPuzzle(
        name = "做一块蛋糕",
        description = "甜甜的蛋糕先做什么？",
        steps = listOf(
            StoryStep("mix", "🥣", "搅拌材料"),
            StoryStep("oven", "🔥", "放进烤箱"),
            StoryStep("cake", "🍰", "蛋糕做好")
        ),
        choices = listOf("cake", "mix", "oven")
    ),
    StoryPuzzle(
        name = "放风筝",
        description = "风筝要怎么飞上天？",
        steps = listOf(
            StoryStep("fold", "🪁", "拿好风筝"),
            StoryStep("run", "🏃", "迎风奔跑"),
            StoryStep("sky", "🌤️", "飞到天空")
        ),
        choices = listOf("sky", "fold", "run")
    ),
    StoryPuzzle(
        name = "小鱼回家",
        description = "顺着小鱼的旅程排一排",
        steps = listOf(
            StoryStep("pond", "💧", "离开小池塘"),
            StoryStep("river", "🏞️", "游过小河"),
            StoryStep("home", "🐠", "找到朋友")
        ),
        choices = listOf("home", "river", "pond")
    ),
    StoryPuzzle(
        name = "洗手步骤",
        description = "干净小手是怎么来的？",
        steps = listOf(
            StoryStep("water", "🚰", "打开水龙头"),
            StoryStep("soap", "🧼", "搓搓肥皂"),
            StoryStep("clean", "✨", "小手干净")
        ),
        choices = listOf("soap", "clean", "water")
    ),
    StoryPuzzle(
        name = "种树",
        description = "一棵树从哪里开始？",
        steps = listOf(
            StoryStep("dig", "🕳️", "挖一个小坑"),
            StoryStep("plant", "🌱", "种下树苗"),
            StoryStep("tree", "🌳", "长成大树")
        ),
        choices = listOf("tree", "dig", "plant")
    )
)

/**
 * Each pattern gives six block states from 0 to 3 for start and target. rotateBlock advances a
 * block by (value + 1) % 4, so a target value outside 0..3 could never be reached. In every
 * pattern here, no block starts equal to its target. A block needs (target − start + 4) % 4 taps:
 * in 太阳花 the six blocks need 1, 2, 2, 3, 2 and 3 taps, 13 in all. A tap on a block that is already
 * aligned costs four extra taps.
 */
val rotatingBlocksPatterns = listOf(
    RotatingBlocksPattern(
        name = "太阳花",
        startPattern = listOf(0, 1, 2, 3, 0, 1),
        targetPattern = listOf(1, 3, 0, 2, 2, 0)
    ),
    RotatingBlocksPattern(
        name = "小风车",
        startPattern = listOf(1, 2, 3, 0, 1, 2),
        targetPattern = listOf(0, 0, 1, 3, 3, 1)
    ),
    RotatingBlocksPattern(
        name = "箭头小路",
        startPattern = listOf(3, 0, 1, 2, 3, 0),
        targetPattern = listOf(2, 2, 0, 1, 1, 3)
    ),
    RotatingBlocksPattern(
        name = "星际信号",
        startPattern = listOf(0, 2, 0, 2, 1, 3),
        targetPattern = listOf(3, 0, 3, 1, 0, 2)
    ),
    RotatingBlocksPattern(
        name = "小海浪",
        startPattern = listOf(1, 1, 2, 2, 3, 3),
        targetPattern = listOf(3, 0, 0, 1, 1, 2)
    ),
    RotatingBlocksPattern(
        name = "森林密码",
        startPattern = listOf(2, 3, 0, 1, 2, 3),
        targetPattern = listOf(1, 1, 2, 0, 0, 2)
    ),
    RotatingBlocksPattern(
        name = "彩虹转盘",
        startPattern = listOf(3, 2, 1, 0, 3, 2),
        targetPattern = listOf(0, 0, 3, 2, 2, 1)
    ),
    RotatingBlocksPattern(
        name = "火箭发射",
        startPattern = listOf(0, 0, 1, 1, 2, 2),
        targetPattern = listOf(2, 3, 3, 0, 0, 1)
    )
)

/**
 * One tangram round. The entries of pieces are drawn left to right, and the slot at missingIndex
 * shows as "?" until the round locks. clue is shown and read aloud, animal is the large picture,
 * and choices are the tappable cards. A tap is right when its string equals answer. Because
 * selection and the check both compare strings, equal entries in choices act as one card: in 小兔子
 * the two "小三角" cards highlight together when either is tapped.
 */
internal data class TangramPuzzle(val name: String, val animal: String, val pieces: List<String>, val missingIndex: Int, val answer: String, val clue: String, val choices: List<String>)

/** An animal puzzle lists the pieces in place; the missing one, pieceOptions[correctIndex], takes the last slot. */
private fun TangramPuzzle(name: String, hint: String, description: String, pieceOptions: List<String>, correctIndex: Int, pieces: List<String>) =
    TangramPuzzle(name, hint, pieces + pieceOptions[correctIndex], pieces.size, pieceOptions[correctIndex], description, pieceOptions)
/**
 * The five hand-written puzzles come first, then the eight built by the animal helper, 13 entries
 * in all. TangramGame indexes this list with the values from LevelRotation.indices, so each of
 * those values must be below 13. For 小狐狸, the helper turns pieces [小三角, 中三角, 正方形] with
 * correctIndex 1 into pieces [小三角, 中三角, 正方形, 小三角], missingIndex 3 and answer 小三角.
 */
internal val tangramPuzzles = listOf(
    TangramPuzzle("小鸟 1/5", "🐦", listOf("三角", "小三角", "正方形", "平行四边形", "大三角"), 4, "大三角", "小鸟的翅膀需要一个大三角。", listOf("大三角", "正方形", "小三角")),
    TangramPuzzle("房子 2/5", "🏡", listOf("大三角", "大三角", "正方形", "平行四边形", "小三角"), 3, "平行四边形", "屋顶需要一个斜斜的平行四边形。", listOf("平行四边形", "圆形", "大三角")),
    TangramPuzzle("鱼 3/5", "🐟", listOf("大三角", "圆形", "小三角", "小三角", "平行四边形"), 3, "平行四边形", "鱼尾摆起来，需要一个平行四边形。", listOf("平行四边形", "正方形", "小三角")),
    TangramPuzzle("小船 4/5", "⛵", listOf("大三角", "正方形", "小三角", "小三角", "平行四边形"), 0, "大三角", "帆需要一个稳稳的大三角。", listOf("大三角", "圆形", "正方形")),
    TangramPuzzle("太阳 5/5", "☀️", listOf("圆形", "小三角", "小三角", "正方形", "平行四边形"), 1, "小三角", "太阳光芒需要一个小三角。", listOf("小三角", "平行四边形", "大三角")),
) + animalTangramPuzzles
// Tangram game screen: draws the current puzzle, its clue, the pieces and the answer choices,
// and advances the rounds once an answer has been locked in.
@Composable fun TangramGame(onComplete: (Int, Int) -> Unit) { val puzzleOrder = remember { LevelRotation.indices("tangram", tangramPuzzles.size, 5) }; var round by remember { mutableIntStateOf(0) }; var selected by remember { mutableStateOf<String?>(null) }; var firstTryCorrect by remember { mutableIntStateOf(0) }; var roundHadMistake by remember { mutableStateOf(false) }; var locked by remember { mutableStateOf(false) }; var wrongAttempt by remember { mutableIntStateOf(0) }; var feedback by remember { mutableStateOf("看看轮廓，选出缺少的那块") }; val current = tangramPuzzles[puzzleOrder[round.coerceAtMost(puzzleOrder.lastIndex)]]
    // Once the right piece is locked in, pause briefly, then finish or start the next round.
    val speaker = rememberGameSpeaker(); LaunchedEffect(locked) { if (locked) { delay(680); if (round == puzzleOrder.lastIndex) { val result = resultFromFirstTries(firstTryCorrect, puzzleOrder.size); onComplete(result.score, result.stars) } else { round++; selected = null; locked = false; roundHadMistake = false; feedback = "看看轮廓，选出缺少的那块" } } }
    /**
     * answerShake restarts whenever wrongAttempt changes, so each wrong tap shakes the whole
     * screen. The counter adds one to round because round counts from zero.
     */
    Column(Modifier.fillMaxSize().widthIn(max=720.dp).answerShake(wrongAttempt), verticalArrangement = Arrangement.spacedBy(14.dp)) { Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) { Column { Text("七巧板", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold); Text(current.name, color = softInk, fontWeight = FontWeight.Bold) }; Spacer(Modifier.weight(1f)); Text("第 ${round + 1}/${puzzleOrder.size} 图", color = purple, fontWeight = FontWeight.Bold) }
        // QuestionReader is given the same clue string as the Text beside it, so what is read
        // aloud always matches what is shown.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) { Text(current.clue, color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center); QuestionReader(current.clue, speaker, Locale.SIMPLIFIED_CHINESE) }
        // current.animal is the emoji picture at 74 sp; the two caption lines next to it are fixed
        // and stay the same for every puzzle.
        Row(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(28.dp)).padding(18.dp), horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.CenterVertically) { Text(current.animal, fontSize = 74.sp); Column { Text("把少掉的一块补回去", color = ink, fontSize = 21.sp, fontWeight = FontWeight.Bold); Text("每一块都有不一样的形状", color = softInk, fontWeight = FontWeight.Bold) } }
        // Each piece gets equal weight in the row, so the five-piece puzzles have narrower cells
        // than the four-piece animal ones. The missing slot shows "?" and 缺一块 on a light sky tint
        // only while locked is false. During the 680 ms pause after locking, it shows the glyph
        // and name stored at that position in pieces.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) { current.pieces.forEachIndexed { index, shape -> val missing = index == current.missingIndex && !locked; Column(Modifier.weight(1f).height(103.dp).background(if (missing) sky.copy(alpha = .20f) else tangramColor(shape).copy(alpha = .24f), RoundedCornerShape(22.dp)), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { Text(if (missing) "?" else tangramGlyph(shape), color = if (missing) purple else ink, fontSize = 38.sp, fontWeight = FontWeight.ExtraBold); Text(if (missing) "缺一块" else shape, color = if (missing) purple else ink, fontSize = 12.sp, fontWeight = FontWeight.Bold) } } }
        Text("从下面选一块来拼", modifier = Modifier.align(Alignment.CenterHorizontally), color = ink, fontWeight = FontWeight.Bold)
        // The background is chosen in order. Once locked, the answer card turns mint; otherwise
        // the last tapped card is mango and the rest are white, so a wrong pick stays highlighted
        // until another card is tapped. A right tap adds to firstTryCorrect only while
        // roundHadMistake is false, then sets locked, which starts the effect above. A wrong tap
        // sets roundHadMistake and bumps wrongAttempt. clickable(enabled = !locked) ignores taps
        // during the pause.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) { current.choices.forEach { choice -> val background = when { locked && choice == current.answer -> mint.copy(alpha = .34f); selected != choice -> Color.White; else -> mango.copy(alpha = .28f) }; Column(Modifier.weight(1f).height(116.dp).background(background, RoundedCornerShape(24.dp)).clickable(enabled = !locked) { selected = choice; if (choice == current.answer) { if (!roundHadMistake) firstTryCorrect++; feedback = "拼好了，真棒。"; locked = true } else { roundHadMistake = true; feedback = "再想想，哪一块刚好合适？"; wrongAttempt++ } }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { Text(tangramGlyph(choice), color = ink, fontSize = 43.sp, fontWeight = FontWeight.ExtraBold); Text(choice, color = ink, fontWeight = FontWeight.Bold) } } }
        // good is derived from the text itself. The opening prompt contains 看看 and the success
        // line contains 拼好, while the wrong-answer line contains neither, so only that line shows
        // as not good. The Spacer takes the leftover height so the content stays at the top.
        Feedback(feedback, good = feedback.contains("拼好") || feedback.contains("看看")); Spacer(Modifier.weight(1f)) }
}

// Taps are ignored once the round is solved; only a round without mistakes
// counts as a first-try success.
private fun chooseTangramPiece(
    current: TangramPuzzle,
    speaker: GameSpeaker,
    locked: MutableState<Boolean>,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState,
    piece: String
) {
    // Returning here also leaves selected unchanged, so the highlighted card stays the one that
    // solved the round.
    if (locked.value) return
    selected.value = piece
    if (piece == current.answer) {
        // This helper never clears roundHadMistake, so after one wrong tap the round cannot count
        // here until the flag is reset elsewhere.
        if (!roundHadMistake.value) firstTryCorrect.intValue = firstTryCorrect.intValue + 1
        // locked is set before the feedback and sound, so any further tap returns at the top.
        locked.value = true
        feedback.value = "拼好啦！这块正好合适"
        speaker.wonderful()
    } else {
        // A wrong tap marks the round, bumps wrongAttempt and leaves locked false, so another
        // piece can still be tried.
        roundHadMistake.value = true
        wrongAttempt.intValue = wrongAttempt.intValue + 1
        feedback.value = "这块放不进去，再看看边边的形状"
        speaker.oops()
    }
}

/**
 * Only reorders the arguments, taking piece first, and forwards them to chooseTangramPiece with no
 * logic of its own.
 */
private fun onPieceTapped(
    piece: String,
    current: TangramPuzzle,
    speaker: GameSpeaker,
    locked: MutableState<Boolean>,
    selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState
) = chooseTangramPiece(
    current, speaker, locked, selected, roundHadMistake,
    firstTryCorrect, feedback, wrongAttempt, piece
)

/**
 * Names other than the three triangles and 正方形 fall through to ▰, so 平行四边形 and the 圆形 entries in
 * the preset choices share that glyph.
 */
private fun tangramGlyph(piece: String) = when (piece) {
    "大三角" -> "▲"
    "中三角" -> "◢"
    "小三角" -> "◣"
    "正方形" -> "◆"
    else -> "▰"
}

/**
 * Uses the same keys as tangramGlyph; 平行四边形, 圆形 and any unknown name get sky.
 */
private fun tangramColor(piece: String) = when (piece) {
    "大三角" -> mango
    "中三角" -> mint
    "小三角" -> purple
    "正方形" -> coral
    else -> sky
}

/**
 * Story ordering screen. The child taps cards in the order the events happen, and each tap fills
 * the next slot and reads the card's caption aloud. An attempt is judged only when every slot is
 * full: the right order locks the round, and a wrong full order clears the slots and counts a
 * mistake. onComplete is called after the last round's pause.
 */
@Composable
fun StoryPuzzleGame(onComplete: (score: Int, stars: Int) -> Unit) {
    // The values in session are used as indices into storyPuzzles. session.size is both the round
    // total shown on screen and the count passed to resultFromFirstTries.
    val session = remember { LevelRotation.indices("jigsaw", storyPuzzles.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    // Ids tapped so far in this attempt, in tap order; its length is the number of filled slots.
    var picked by remember { mutableStateOf(emptyList<String>()) }
    // Only colours the last tapped card; it is cleared after a wrong full attempt and at the start
    // of a new round.
    var selected by remember { mutableStateOf<String?>(null) }
    // Counts rounds solved with no wrong full attempt; nothing in this screen resets it, so it
    // covers the whole session.
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("从故事最开始的一张图点起") }
    // coerceAtMost keeps the lookup in range. round itself stops at lastIndex because the effect
    // calls onComplete there instead of incrementing.
    val puzzle = storyPuzzles[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    // Once a round is solved, wait briefly, then finish the game or move on to the next picture set.
    LaunchedEffect(locked) {
        // The effect also reruns when locked goes back to false at the start of a new round; this
        // early return makes that run do nothing.
        if (!locked) return@LaunchedEffect
        // Taps stay disabled during this 760 ms pause because locked is still true, so the solved
        // order and success line stay on screen.
        delay(760)
        if (round == session.lastIndex) {
            // Example: with a session of 5 and four rounds solved without a wrong full attempt,
            // resultFromFirstTries(4, 5) supplies the score and stars passed on.
            val result = resultFromFirstTries(firstTryCorrect, session.size)
            onComplete(result.score, result.stars)
        } else {
            // Everything scoped to the round is reset together, while firstTryCorrect and
            // wrongAttempt carry over to the next round.
            round += 1
            picked = emptyList()
            selected = null
            locked = false
            roundHadMistake = false
            feedback = "从故事最开始的一张图点起"
        }
    }
    // answerShake gets wrongAttempt, which changes only on a wrong full order, so single taps
    // never shake the screen.
    Column(
        Modifier
            .fillMaxSize()
            .widthIn(max = 760.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column {
                Text(
                    "故事拼图",
                    color = ink,
                    fontWeight = FontWeight.Bold,
                    fontSize = 23.sp
                )
                Text(
                    puzzle.name,
                    color = softInk,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.weight(1f))
            Text(
                "第 ${round + 1}/${session.size} 图",
                color = purple,
                fontWeight = FontWeight.Bold
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                puzzle.description,
                color = softInk,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            QuestionReader(puzzle.description, speaker, Locale.SIMPLIFIED_CHINESE)
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One slot per step. Slot i shows the step whose id was tapped i-th, looked up with
            // puzzle.step, or "?" and 第 n 格 while it is empty. Example: after tapping seed then
            // flower in 向日葵长大, the slots show 种下种子, 开出花朵 and 第 3 格.
            repeat(puzzle.steps.size) { index ->
                val step = picked.getOrNull(index)?.let(puzzle::step)
                Column(
                    Modifier
                        .weight(1f)
                        .height(116.dp)
                        .background(
                            if (step == null) {
                                sky.copy(alpha = 0.17f)
                            } else {
                                mint.copy(alpha = 0.19f)
                            },
                            RoundedCornerShape(22.dp)
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        step?.icon ?: "?",
                        fontSize = 42.sp
                    )
                    Text(
                        step?.caption ?: "第 ${index + 1} 格",
                        color = if (step == null) {
                            purple
                        } else {
                            ink
                        },
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        Text(
            "点图片，把故事按顺序排好",
            Modifier.align(Alignment.CenterHorizontally),
            color = ink,
            fontWeight = FontWeight.Bold
        )
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            puzzle.choices.forEach { id ->
                val step = puzzle.step(id)
                // A card already in picked is disabled, so an attempt never holds the same id
                // twice and is full after one tap per distinct card.
                val alreadyPicked = id in picked
                Column(
                    Modifier
                        .weight(1f)
                        .height(118.dp)
                        .background(if (selected == id) mango.copy(alpha = 0.27f) else Color.White, RoundedCornerShape(24.dp))
                        .clickable(enabled = !locked && !alreadyPicked) {
                            selected = id
                            // The caption is read aloud on every accepted tap, before the order is
                            // judged.
                            speaker.speak(step.caption, Locale.SIMPLIFIED_CHINESE)
                            val next = picked + id
                            picked = next
                            // picked is compared with the ids of steps in list order. A partial
                            // attempt matches neither branch and waits for the next tap, so a
                            // wrong early pick is reported only once every slot is full. In 向日葵长大,
                            // seed, sprout, flower locks the round, and flower, seed, sprout is
                            // counted wrong.
                            if (next == puzzle.steps.map { it.id }) {
                                if (!roundHadMistake) firstTryCorrect += 1
                                feedback = "故事拼好了，真棒！"
                                locked = true
                            } else if (next.size == puzzle.steps.size) {
                                selected = null
                                // The hint depends on the first pick: when puzzle.position of it
                                // is not 0, the text points at the opening card; otherwise it asks
                                // which card comes earlier.
                                feedback =
                                    if (next.first().let(puzzle::position) != 0) {
                                        "第一张图选得不对，再想想故事最开始在哪里"
                                    } else {
                                        "再听听哪一张图在前面"
                                    }
                                roundHadMistake = true
                                wrongAttempt += 1
                                // Clearing picked makes the next attempt start from the first slot
                                // again, while roundHadMistake stays true for the rest of the
                                // round.
                                picked = emptyList()
                                selected = null
                            }
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        step.icon,
                        fontSize = 46.sp
                    )
                    Text(
                        step.caption,
                        color = ink,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        // good is true for the opening prompt, which contains 从故事, and the success line, which
        // contains 拼好. Both wrong-order hints contain neither, so they show as not good.
        Feedback(
            feedback,
            good = feedback.contains("从故事") ||
                feedback.contains("拼好")
        )
        Spacer(Modifier.weight(1f))
    }
}

/**
 * Tap rule for one block of a rotating-blocks round. Each tap turns the block at index one step
 * through 0, 1, 2, 3 and back to 0. The round locks when the whole board equals current.target.
 * index must be a valid position in board.value.
 */
private fun rotateBlock(
    current: RotatingBlocksPattern,
    speaker: GameSpeaker,
    locked: MutableState<Boolean>,
    board: MutableState<List<Int>>,
    roundHadMistake: MutableState<Boolean>,
    wrongAttempt: MutableIntState,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    index: Int,
) {
    // A locked board ignores taps, so it cannot be turned away from the solved pattern.
    if (locked.value) return
    // 转动一个已经对准目标的方块算一次失误，本轮不再计入一次做对。
    if (board.value[index] == current.target[index]) {
        roundHadMistake.value = true
        wrongAttempt.intValue += 1
        speaker.oops()
    }
    // The rotation runs on every unlocked tap, including a mistaken one, so a block tapped while
    // aligned needs three more taps to come back. A new list is assigned rather than changed in
    // place, so the state holder sees a new value.
    val next = board.value.toMutableList()
    // Example: a block at 3 becomes (3 + 1) % 4 = 0, and a block at 1 becomes 2.
    next[index] = (next[index] + 1) % 4
    board.value = next
    // The whole board is compared after each tap, so the round ends on the tap that aligns the
    // last block.
    if (next == current.target) {
        if (!roundHadMistake.value) {
            firstTryCorrect.intValue += 1
        }
        locked.value = true
        feedback.value = "全都转好啦，和目标一模一样！"
        speaker.wonderful()
    } else {
        // A mistaken tap also ends up here, since the mistake branch above sets no feedback of its
        // own.
        feedback.value = "继续转，把每个箭头对准目标"
    }
}
