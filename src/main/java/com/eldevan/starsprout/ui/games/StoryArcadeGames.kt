/*
 * Compose screens for several children's mini-games and a picture-book reader; each game entry
 * point takes an onComplete(score, stars) callback. The three quiz games share one pattern. A
 * session of indices into a fixed question list comes from LevelRotation. A tap either locks the
 * round on the right answer or marks the round as missed. An effect keyed on locked then waits
 * 720ms before starting the next round or passing resultFromFirstTries to onComplete. The
 * storybook reader moves from a shelf of ten-round books, through an optional language overlay,
 * into a pager of cover, story pages and end page, and speaks each page once it settles. The
 * remaining helpers wrap state holders for answer handlers, and the restart functions forward to
 * the private composables.
 */
package com.eldevan.starsprout.ui.games

import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.theme.Ink
import com.eldevan.starsprout.ui.theme.Mango
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.cream
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Index 1 is the first story page, because the reading pager puts the cover at index 0.
 */
private suspend fun PagerState.scrollToSecondPage() {
    animateScrollToPage(1)
}

/**
 * Each answer here appears among its own three choices, checked round by round. The scene string
 * is drawn in large type as the sketch. None of these rounds sets an artKey, so no scene art is
 * drawn for them.
 */
internal val sketchRounds = listOf(
    FinalChoiceRound("◯  ◯\n /|\\\n / \\", "小星先画了两个轮子和车身", "看小星画的线条，这是什么？", "汽车", listOf("汽车", "小船", "小鸟")),
    FinalChoiceRound("  ☀︎\n\\  |  /\n  |", "圆圆的脸，还有好多光芒", "小星画的是什么？", "太阳", listOf("月亮", "太阳", "雨伞")),
    FinalChoiceRound("  /\\\n /  \\\n/____\\", "尖尖屋顶，下面有一扇门", "猜猜这幅小画是什么？", "房子", listOf("房子", "帐篷", "蛋糕")),
    FinalChoiceRound("  ◯\n /|\\\n  / \\", "圆脑袋，张开两只翅膀", "小星在画哪位朋友？", "小鸟", listOf("小鸟", "小鱼", "小猫")),
    FinalChoiceRound("  ★\n ★★★\n★★★★★", "尖尖角，一闪一闪亮晶晶", "这条线画成了什么？", "星星", listOf("花朵", "星星", "雪人")),
    FinalChoiceRound("  🍎\n  |\n / \\", "圆圆果子，上面有一片叶子", "小星画的是哪种水果？", "苹果", listOf("西瓜", "苹果", "香蕉")),
    FinalChoiceRound(" ~~~~~\n  /\\\n /  \\", "上面是水波，下面有小小船身", "猜猜线条变成了什么？", "小船", listOf("汽车", "小船", "火箭")),
    FinalChoiceRound("  /\\\n /  \\\n |  |\n |__|", "高高的尖顶，准备飞到天空", "小星画的交通工具是什么？", "火箭", listOf("火箭", "飞机", "火车"))
)

/**
 * Paths over the 3×3 grid that TrackingBallsGame builds with (0..8).chunked(3), numbered row by
 * row from the top left. The last cell of a path is the correct answer. For example, 6, 3, 4, 5
 * starts bottom left, moves up once and right twice, and ends in the middle of the right column.
 */
private val trackingRoutes = listOf(
    TrackingRoute(listOf(0, 1, 4)),
    TrackingRoute(listOf(2, 5, 8)),
    TrackingRoute(listOf(6, 3, 4, 5)),
    TrackingRoute(listOf(1, 2, 5, 4)),
    TrackingRoute(listOf(7, 4, 1)),
    TrackingRoute(listOf(3, 6, 7, 8)),
    TrackingRoute(listOf(8, 5, 2, 1)),
    TrackingRoute(listOf(4, 3, 0))
)

/**
 * Each entry's integer list is played in order through ToneGenerator.startTone by
 * InstrumentEarsGame, and its clue text is shown under the ear icon.
 */
internal val instrumentQuestions = listOf(
    InstrumentQuestion("小鼓", listOf(1, 1, 2), "低低的、短短的“咚咚”"),
    InstrumentQuestion("铃铛", listOf(5, 7, 9), "亮亮的、高高的“叮铃”"),
    InstrumentQuestion("长笛", listOf(2, 5, 8), "轻轻地往上飞的声音"),
    InstrumentQuestion("钢琴", listOf(1, 3, 5), "像走台阶一样的音"),
    InstrumentQuestion("小鼓", listOf(2, 1, 2), "低低的、短短的“咚咚”"),
    InstrumentQuestion("铃铛", listOf(9, 7, 9), "亮亮的、高高的“叮铃”"),
    InstrumentQuestion("长笛", listOf(8, 5, 2), "轻轻地连成一条线的声音"),
    InstrumentQuestion("钢琴", listOf(5, 3, 1), "像按下三个琴键的音")
)

// Shows the storybook_<artKey>.png asset; nothing is drawn if it is missing or cannot be decoded.
@Composable
private fun StorybookSceneArt(artKey: String) {
    val context = LocalContext.current
    // Keyed on artKey, so the asset is opened and decoded once per key instead of on every
    // recomposition. runCatching turns a missing asset or stream error into null. decodeStream
    // gives null for data it cannot decode, so either failure hits the early return.
    val image = remember(artKey) {
        runCatching {
            context.assets.open("storybook_$artKey.png").use { input ->
                BitmapFactory.decodeStream(input)?.asImageBitmap()
            }
        }.getOrNull()
    } ?: return
    // Crop fills the fixed 142dp strip (at most 330dp wide) by trimming the image edges rather
    // than leaving empty bars.
    Image(bitmap = image, contentDescription = "原创绘本角色插图", modifier = Modifier.fillMaxWidth().widthIn(max = 330.dp).height(142.dp), contentScale = ContentScale.Crop)
}

/**
 * Runs one multiple-choice session. The header shows the round counter, the white card shows the
 * scene and caption, and a row of choice cards takes the taps. A right tap locks the round. A
 * wrong tap marks a miss and bumps wrongAttempt for the shake on the root column. All state is
 * held in remember here, so the session starts again from round 0 if this composable leaves and
 * re-enters composition.
 */
@Composable
private fun FinalChoiceGame(
    gameId: String,
    title: String,
    subtitle: String,
    rounds: List<FinalChoiceRound>,
    onComplete: (Int, Int) -> Unit,
    english: Boolean = false,
    showsStoryArt: Boolean = false,
    bookPageCount: Int = 0,
) {
    // Book mode plays one rotating page of rounds; otherwise a rotating set of five rounds.
    val session = remember(gameId) {
        // Book mode example: with 23 rounds and bookPageCount 10, pageCount is 23 / 10 = 2, so
        // start is 0 or 10 and the session covers rounds 0..9 or 10..19. With fewer rounds than
        // bookPageCount, pageCount is coerced to 1 and minOf clips the range to rounds.size.
        if (bookPageCount > 0) {
            val pageCount = (rounds.size / bookPageCount).coerceAtLeast(1)
            // nextIndex picks a page number below pageCount. Multiplying by bookPageCount turns it
            // into the first round of that page.
            val start = LevelRotation.nextIndex(gameId, pageCount) * bookPageCount
            (start until minOf(start + bookPageCount, rounds.size)).toList()
        } else {
            // Outside book mode, LevelRotation is asked for five indices into rounds under this
            // gameId.
            LevelRotation.indices(gameId, rounds.size, 5)
        }
    }
    // Zero-based position in session, not an index into rounds. Only the locked effect advances
    // it.
    var round by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<String?>(null) }
    // Counts rounds answered right with no earlier wrong pick in that round. Together with
    // session.size, it is the only input to the final score.
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    // Set by any wrong pick and cleared when the next round starts, so a later right pick in the
    // same round is not counted as a first try.
    var roundHadMistake by remember { mutableStateOf(false) }
    // Set only by a right pick. While true, every card is disabled and the advance effect below
    // runs.
    var locked by remember { mutableStateOf(false) }
    // Only ever grows, across rounds too. Each new value is handed to answerShake on the root
    // column.
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("听清题目，再选一张答案卡") }
    // session maps the round number to a position in rounds. For example, a session of [3, 0, 6]
    // at round 1 shows rounds[0].
    val current = rounds[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    // This locale only affects reading the prompt aloud. Answer feedback is spoken in simplified
    // Chinese in the click handler.
    val locale = if (english) Locale.US else Locale.SIMPLIFIED_CHINESE

    // Relaunches whenever locked changes, and the early return makes the unlock itself a no-op.
    // After 720ms, the last round ends the game. Otherwise every per-round value is reset, and
    // clearing locked re-enables the cards. Example: 4 first tries out of 5 give 4 × 40 / 5 + 60 =
    // 92, which earns three stars.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        delay(720)
        if (round == session.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, session.size)
            onComplete(result.score, result.stars)
        } else {
            round += 1
            selected = null
            locked = false
            roundHadMistake = false
            feedback = "听清题目，再选一张答案卡"
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 720.dp).answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth()) {
            Column {
                Text(title, color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            // round is zero-based, hence the + 1. The first round reads 1 of the session size.
            Text("第 ${round + 1}/${session.size} 关", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(current.prompt, Modifier.weight(1f), color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            QuestionReader(current.prompt, speaker, locale)
        }
        // Art is drawn only when the caller asks for it and the round has a key. StorybookSceneArt
        // itself draws nothing if the asset fails to load.
        if (showsStoryArt && current.artKey != null) {
            StorybookSceneArt(current.artKey)
        }
        Column(
            modifier = Modifier.fillMaxWidth().heightIn(min = 166.dp).background(Color.White, RoundedCornerShape(34.dp)).padding(14.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(current.scene, fontSize = 78.sp, textAlign = TextAlign.Center)
            // An empty caption is skipped, so no blank text line sits under the scene.
            if (current.caption.isNotEmpty()) {
                Text(current.caption, color = ink, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The cards share the row by equal weight, so the number of choices sets each card's
            // width.
            current.choices.forEach { choice ->
                val cardColor = when {
                    // Order matters: once locked, selected equals the answer, so checking locked
                    // first keeps the answer card green instead of the mango selection colour.
                    locked && choice == current.answer -> mint.copy(alpha = 0.34f)
                    selected == choice -> mango.copy(alpha = 0.28f)
                    else -> Color.White
                }
                Box(
                    modifier = Modifier.weight(1f).heightIn(min = 98.dp).background(cardColor, RoundedCornerShape(24.dp))
                        .clickable(enabled = !locked) {
                            selected = choice
                            // A right pick adds a first try only if no wrong pick came earlier in
                            // the round, then locks. A wrong pick marks the round and bumps
                            // wrongAttempt, and the cards stay enabled for another try.
                            if (choice == current.answer) {
                                if (!roundHadMistake) firstTryCorrect += 1
                                locked = true
                                feedback = "答对了：$choice"
                            } else {
                                roundHadMistake = true
                                wrongAttempt += 1
                                feedback = "再想一想，换一张试试"
                            }
                            // The feedback text is spoken in simplified Chinese even when the game
                            // runs with english set.
                            speaker.speak(feedback, Locale.SIMPLIFIED_CHINESE)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(choice, Modifier.padding(8.dp), color = ink, fontSize = 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
            }
        }
        // The good style covers the opening prompt, which contains 听清, and the right-answer text,
        // which contains 答对. The wrong-answer text contains neither.
        Feedback(feedback, good = feedback.contains("答对") || feedback.contains("听清"))
        Spacer(Modifier.weight(1f))
    }
}

// A right answer locks the round (and counts as first-try if no mistake was made); a wrong one marks the round.
private fun chooseAnswer(current: FinalChoiceRound, speaker: GameSpeaker, locked: MutableState<Boolean>, selected: MutableState<String>, roundHadMistake: MutableState<Boolean>, firstTryCorrect: MutableIntState, feedback: MutableState<String>, wrongAttempt: MutableIntState, choice: String) {
    // Rejects taps after a lock. Unlike the inline handler in FinalChoiceGame, it voices feedback
    // through speaker.wonderful and speaker.oops rather than speaking the text.
    if (locked.value) return
    selected.value = choice
    if (choice == current.answer) {
        if (!roundHadMistake.value) firstTryCorrect.intValue += 1
        locked.value = true
        feedback.value = "答对啦，真会猜！"
        speaker.wonderful()
    } else {
        roundHadMistake.value = true
        wrongAttempt.intValue++
        feedback.value = "Oops，再想一想线索"
        speaker.oops()
    }
}

/**
 * Uses the defaults: Chinese prompt locale, no scene art, and a five-round rotation instead of
 * book pages.
 */
@Composable fun StarSketchGuessGame(onComplete: (Int, Int) -> Unit) {
    FinalChoiceGame("ai-draw-guess", "小星画你猜", "看线条猜一猜", sketchRounds, onComplete)
}





/**
 * The Chinese library is the main list and the English library the alternative, so a cover tap
 * opens the language overlay first. english false means reading starts in Chinese.
 */
@Composable fun StoryChainGame(onComplete: (Int, Int) -> Unit) {
    StorybookReader("story-chain", "绘本故事", "点击封面，选择中文或英文阅读", ChineseStoryLibrary.rounds, EnglishPictureBookLibrary.rounds, false, onComplete = onComplete)
}

/**
 * With no alternative rounds, a cover tap opens the book straight away, without the language
 * overlay.
 */
@Composable fun PictureBookGame(onComplete: (Int, Int) -> Unit) {
    // Only the English library is passed, with english set.
    StorybookReader("picture-book", "英语绘本", "Swipe left or right to turn each story page", EnglishPictureBookLibrary.rounds, english = true, onComplete = onComplete)
}

// Splits the rounds into books of ten and switches between the shelf, the reading view and,
// when alternative rounds exist, the language choice for the picked book.
@Composable
private fun StorybookReader(
    gameId: String,
    title: String,
    subtitle: String,
    rounds: List<FinalChoiceRound>,
    alternativeRounds: List<FinalChoiceRound>? = null,
    english: Boolean,
    onComplete: (Int, Int) -> Unit,
) {
    // Ten rounds make one book, and the last book holds what is left. For example, 25 rounds give
    // books of 10, 10 and 5.
    val bookSize = 10
    val books = remember(rounds) { rounds.chunked(bookSize) }
    // Null when there is no second language. That null decides whether a cover tap goes straight
    // to reading or through the overlay.
    val alternativeBooks = remember(alternativeRounds) { alternativeRounds?.chunked(bookSize) }
    // Null means the shelf is showing. Keying on gameId resets to the shelf when the game changes.
    var selectedBook by remember(gameId) { mutableStateOf<Int?>(null) }
    // A book index waiting for a language choice. While it is non-null, the overlay is drawn over
    // the shelf.
    var pendingBook by remember(gameId) { mutableStateOf<Int?>(null) }
    // Starts from english and is then set by the overlay. It decides both which book list is read
    // and the reading locale.
    var usesEnglish by remember(gameId) { mutableStateOf(english) }
    // Uses books whenever there are no alternatives. The shelf indexes books, so if activeBooks
    // has fewer books, getOrNull below yields an empty page list.
    val activeBooks = if (usesEnglish && alternativeBooks != null) alternativeBooks else books

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        val chosen = selectedBook
        if (chosen == null) {
            // Shelf titles and covers always come from books, whichever language is active.
            StorybookShelf(title, subtitle, books, english) { index ->
                if (alternativeBooks == null) {
                    selectedBook = index
                } else {
                    pendingBook = index
                }
            }
        } else {
            // chooseAnother clears selectedBook to return to the shelf. usesEnglish is kept until
            // the overlay sets it again.
            StorybookReadingMode(
                pages = activeBooks.getOrNull(chosen).orEmpty(),
                fallbackTitle = title,
                english = usesEnglish,
                chooseAnother = { selectedBook = null },
            )
        }

        // Drawn after the shelf or reader in the same Box, so it lies on top. Each language choice
        // sets the language and the book and clears the pending index. Cancel clears only the
        // pending index, so the shelf stays.
        pendingBook?.let { bookIndex ->
            StorybookLanguageChoice(
                onChinese = {
                    usesEnglish = false
                    selectedBook = bookIndex
                    pendingBook = null
                },
                onEnglish = {
                    usesEnglish = true
                    selectedBook = bookIndex
                    pendingBook = null
                },
                onCancel = { pendingBook = null },
            )
        }
    }
}

// Opens the chosen book in English and closes the language chooser.
private fun chooseEnglishStorybook(
    selectedIndex: Int,
    usesEnglish: MutableState<Boolean>,
    selectedBook: MutableState<Int>,
    pendingBook: MutableState<Int?>,
) {
    // Makes the same three writes as the onEnglish callback in StorybookReader.
    usesEnglish.value = true
    selectedBook.value = selectedIndex
    pendingBook.value = null
}

// Dimmed overlay asking whether the book should be read in Chinese or English.
@Composable
private fun StorybookLanguageChoice(onChinese: () -> Unit, onEnglish: () -> Unit, onCancel: () -> Unit) {
    // Half-transparent black backdrop over the whole screen, with the chooser card centred on it.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(.5f)), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.widthIn(max = 570.dp).padding(horizontal = 22.dp).background(cream, RoundedCornerShape(34.dp)).border(4.dp, mango, RoundedCornerShape(34.dp)).padding(27.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("\uD83D\uDCD6", fontSize = 56.sp)
            Text("\u9009\u62e9\u9605\u8bfb\u8bed\u8a00", color = ink, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
            Text("Choose a language", color = softInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(15.dp), verticalAlignment = Alignment.Top) {
                // The two buttons split the row equally. The coral one calls onChinese and the sky
                // one calls onEnglish.
                StoryLanguageButton("\u4E2D", "\u4E2D\u6587\u6545\u4E8B", "\u4E2D\u6587\u6717\u8BFB", coral, Modifier.weight(1f), onChinese)
                StoryLanguageButton("A", "English", "English reading", sky, Modifier.weight(1f), onEnglish)
            }
            // clickable comes before padding, so the 8dp padding is part of the tap area.
            Text("\u5148\u4e0d\u770b\u4e86", color = softInk, fontWeight = FontWeight.Bold, modifier = Modifier.clickable(onClick = onCancel).padding(8.dp))
        }
    }
}

// A composable button that shows an icon, a title and a detail line
// inside a rounded, bordered, clickable column.
@Composable
private fun StoryLanguageButton(icon: String, title: String, detail: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first, so its weight sizes the button before the background,
    // border and click area are applied.
    Column(modifier.background(color, RoundedCornerShape(23.dp)).border(3.dp, Color.White.copy(.84f), RoundedCornerShape(23.dp)).clickable(onClick = onClick).padding(vertical = 17.dp), verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(icon, color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
        Text(title, color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold)
        Text(detail, color = Color.White.copy(.84f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Full-screen gradient shelf with a heading block and a horizontally scrolling row of book cards.
 */
@Composable
private fun StorybookShelf(title: String, subtitle: String, books: List<List<FinalChoiceRound>>, english: Boolean, onSelect: (Int) -> Unit) {
    Box(
        Modifier.fillMaxSize().background(Brush.linearGradient(listOf(purple.copy(.92f), sky.copy(.82f), cream))),
        contentAlignment = Alignment.TopStart
    ) {
        Text("☁️       ✦       ☁️             ✨       ☁️", Modifier.align(Alignment.TopCenter).padding(top = 72.dp), fontSize = 39.sp)

        Column(
            Modifier
                .fillMaxSize()
                .padding(top = 76.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Column(Modifier.padding(start = 164.dp)) {
                Text(if (english) "✦ Choose a Storybook" else "✦ 选择一本绘本", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold)
                Text(
                    if (english) "Tap a cover to open the book" else "点击喜欢的封面，进入读书模式",
                    color = Color.White.copy(.9f), fontSize = 16.sp, fontWeight = FontWeight.Bold
                )
            }

            // Books are stacked two per column; the columns scroll horizontally.
            Row(
                Modifier
                    .fillMaxSize()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 38.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(17.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each column holds two books, so the book index is columnIndex * 2 + rowIndex.
                // For example, column 2, row 1 is book 5. An odd book count leaves one card in the
                // last column.
                books.chunked(2).forEachIndexed { columnIndex, column ->
                    Column(verticalArrangement = Arrangement.spacedBy(17.dp)) {
                        column.forEachIndexed { rowIndex, book ->
                            val index = columnIndex * 2 + rowIndex
                            // A book's first round supplies both the title, from its caption, and
                            // the cover art key, from its prompt. A null first round falls back to
                            // the shelf title and shows no art.
                            val first = book.firstOrNull()
                            // Remembered per onSelect and index, so each card keeps the same click
                            // lambda across recompositions.
                            val open = remember(onSelect, index) { { onSelect(index) } }
                            StorybookShelfCard(storybookTitle(first?.caption, title, english), first?.prompt, english, open)
                        }
                    }
                }
            }
        }
    }
}

private fun storybookShelfSelect(onSelect: (Int) -> Unit, index: Int) = onSelect(index)

/**
 * Layers are drawn in order: optional art, a darkening gradient, the spine strip, the title block,
 * and finally the border so it stays above the art.
 */
@Composable
private fun StorybookShelfCard(
  title: String,
  coverArtKey: String?,
  english: Boolean,
  onOpen: () -> Unit,
) {
  // shadow is applied before clip, so it falls outside the rounded clip instead of being cut off.
  // The whole card is clickable.
  Box(
    modifier = Modifier
      .width(220.dp)
      .height(220.dp)
      .shadow(13.dp, RoundedCornerShape(27.dp), spotColor = ink.copy(alpha = 0.30f))
      .clip(RoundedCornerShape(27.dp))
      .background(mango.copy(alpha = 0.62f))
      .clickable(onClick = onOpen),
  ) {
    if (coverArtKey != null) {
      FullPageStoryArt(coverArtKey, Modifier.matchParentSize())
    }
    Box(
      Modifier
        .matchParentSize()
        .background(
          Brush.verticalGradient(
            listOf(
              Color.Transparent,
              Color.Black.copy(alpha = 0.12f),
              Color.Black.copy(alpha = 0.86f),
            ),
          ),
        ),
    )
    Box(
      Modifier
        .align(Alignment.CenterStart)
        .width(9.dp)
        .fillMaxHeight(0.91f)
        .background(
          Brush.verticalGradient(
            listOf(mango, Color.White.copy(alpha = 0.78f), mango),
          ),
        ),
    )
    Column(
      Modifier
        .align(Alignment.BottomStart)
        .padding(16.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // Capped at two lines, so a long title does not push the open label out of the fixed 220dp
      // card.
      Text(
        title,
        color = Color.White,
        fontSize = if (english) 17.sp else 20.sp,
        fontWeight = FontWeight.ExtraBold,
        lineHeight = 23.sp,
        maxLines = 2,
      )
      Spacer(Modifier.height(5.dp))
      Text(
        if (english) "▣ Open" else "▣ 打开绘本",
        color = mango,
        fontSize = 13.sp,
        fontWeight = FontWeight.ExtraBold,
      )
    }
    Box(
      Modifier
        .matchParentSize()
        .border(4.dp, mango.copy(alpha = 0.94f), RoundedCornerShape(27.dp)),
    )
  }
}

/**
 * Black full-screen pager for one book, with a top bar holding a back-to-shelf button and page
 * dots. Each page is spoken aloud once it settles.
 */
@Composable
private fun StorybookReadingMode(
    pages: List<FinalChoiceRound>,
    fallbackTitle: String,
    english: Boolean,
    chooseAnother: () -> Unit
) {
    // Cover page, one page per round, then the closing page.
    val total = pages.size + 2
    // Example: a 10-page book gives a total of 12, with the cover at 0, story pages 1 to 10, and
    // the end page at 11.
    val pagerState = rememberPagerState { total }
    val speaker = rememberGameSpeaker()
    val scope = rememberCoroutineScope()
    val locale = if (english) Locale.US else Locale.SIMPLIFIED_CHINESE
    // The title comes from the first page's caption: the text before ': ' in English, or up to and
    // including '》' in Chinese.
    val title = storybookTitle(pages.firstOrNull()?.caption, fallbackTitle, english)

    // Relaunches on every page change. The 170ms delay means that swiping quickly through several
    // pages cancels the earlier runs before they speak, so only the page the reader stops on is
    // read.
    LaunchedEffect(pagerState.currentPage) {
        delay(170)
        // Page 0 reads the title, the last page reads the closing line, and a story page reads its
        // caption body without the title prefix. A null result speaks nothing.
        val text = when (pagerState.currentPage) {
            0 -> title
            total - 1 -> if (english) "The story is finished. Choose another book when you are ready." else "故事讲完啦，想读时再选一本吧。"
            else -> pages.getOrNull(pagerState.currentPage - 1)?.let { storybookBody(it.caption, english) }
        }
        text?.let { speaker.speak(it, locale) }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        // StorybookPage is an extension on PagerScope, so it can only be called from inside this
        // pager's content.
        HorizontalPager(pagerState, Modifier.fillMaxSize()) { page ->
            StorybookPage(title, pages, english, scope, pagerState, total, chooseAnother, speaker, locale, page)
        }
        // Below the status bar and GameHost's 64dp top bar, which would otherwise take its taps.
        Row(Modifier.align(Alignment.TopCenter).fillMaxWidth().statusBarsPadding().padding(top = 75.dp, start = 164.dp, end = 164.dp), verticalAlignment = Alignment.CenterVertically) {
            // Calls the same chooseAnother as the end page, so the reader can go back to the shelf
            // from any page.
            Box(
                Modifier
                    .background(cream.copy(alpha = 0.95f), RoundedCornerShape(17.dp))
                    .clickable(onClick = chooseAnother)
                    .padding(horizontal = 16.dp, vertical = 11.dp),
                contentAlignment = Alignment.Center
            ) { Text(if (english) "▣  All books" else "▣  全部绘本", color = ink, fontWeight = FontWeight.ExtraBold) }
            Spacer(Modifier.weight(1f))
            Row(
                Modifier
                    .background(Color.Black.copy(alpha = 0.32f), RoundedCornerShape(30.dp))
                    .padding(horizontal = 13.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One dot per pager page, cover and end page included. The current page's dot is
                // widened to 21dp and drawn in mango.
                repeat(total) { index ->
                    Box(
                        Modifier
                            .size(width = if (index == pagerState.currentPage) 21.dp else 8.dp, height = 8.dp)
                            .background(if (index == pagerState.currentPage) mango else Color.White.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                    )
                }
            }
        }
    }
}

// Pager page 0 is the cover, the last page is the end page, and every page in between
// shows pages[index - 1].
@Composable
private fun PagerScope.StorybookPage(
    bookTitle: String,
    pages: List<FinalChoiceRound>,
    english: Boolean,
    scope: CoroutineScope,
    pager: PagerState,
    pageTotal: Int,
    chooseAnother: () -> Unit,
    speaker: GameSpeaker,
    locale: Locale,
    index: Int
) {
    // total is at least 2, so index 0 and pageTotal - 1 never meet, and pages[index - 1] is always
    // in range for the pages in between.
    when (index) {
        // A click handler cannot suspend, so the page animation is launched in the reading mode's
        // coroutine scope.
        0 -> StorybookCover(bookTitle, pages.firstOrNull()?.prompt, english) { scope.launch { pager.animateScrollToPage(1) } }
        // The end page borrows the last page's art key for its background.
        pageTotal - 1 -> StorybookEndPage(
            title = if (english) "The End" else "故事讲完啦",
            coverArtKey = pages.lastOrNull()?.artKey,
            english = english,
            chooseAnother = chooseAnother
        )
        else -> StorybookSpread(
            page = pages[index - 1],
            pageNumber = index,
            pageCount = pages.size,
            english = english,
            onSpeak = { speaker.speak(it, locale) }
        )
    }
}

/**
 * English example: 'Moon Trip: We fly.' gives 'Moon Trip', and a caption with no ': ' gives the
 * fallback. Chinese example: '《Moon》：text' gives '《Moon》', and with no '》' the fallback is used. A
 * null caption always gives the fallback.
 */
private fun storybookTitle(caption: String?, fallback: String, english: Boolean): String = when {
    caption == null -> fallback
    english -> caption.substringBefore(": ", fallback)
    else -> caption.indexOf('》').takeIf { it >= 0 }?.let { caption.substring(0, it + 1) } ?: fallback
}

/**
 * Drops the title prefix: English keeps the text after the first ': ', Chinese the text after the
 * first full-width '：'. With no separator, the whole caption is kept.
 */
private fun storybookBody(caption: String, english: Boolean): String = if (english) {
    caption.substringAfter(": ", caption)
} else {
    caption.substringAfter('：', caption)
}

/**
 * Splits the body into sentences, each keeping its end mark. For example, 'Hi! Go now.' gives
 * 'Hi!' and 'Go now.'. Trailing text without an end mark becomes the last sentence.
 */
private fun storybookSentences(caption: String, english: Boolean): List<String> {
    val body = storybookBody(caption, english)
    val endings = if (english) setOf('.', '!', '?') else setOf('。', '！', '？')
    val result = mutableListOf<String>()
    val current = StringBuilder()
    for (character in body) {
        current.append(character)
        if (character in endings) {
            current.toString().trim().takeIf { it.isNotEmpty() }?.let(result::add)
            current.clear()
        }
    }
    current.toString().trim().takeIf { it.isNotEmpty() }?.let(result::add)
    // The fallback means the spread always gets at least one row, even for an empty body.
    return result.ifEmpty { listOf(body) }
}

/**
 * Loads images the same way as StorybookSceneArt, but the caller's modifier sets the size. When
 * loading fails it emits nothing, so the layers underneath show through.
 */
@Composable
private fun FullPageStoryArt(artKey: String?, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val bitmap = remember(artKey) {
        runCatching {
            context.assets.open("storybook_$artKey.png").use { input ->
                BitmapFactory.decodeStream(input)?.asImageBitmap()
            }
        }.getOrNull()
    }
    bitmap?.let {
        Image(
            bitmap = it,
            contentDescription = "绘本整页插图",
            modifier = modifier,
            contentScale = ContentScale.Crop
        )
    }
}

// Tappable storybook cover card: optional full-page art, a darkening gradient,
// the title with a hint line, a golden spine on the left and a white frame.
@Composable
private fun StorybookCover(title: String, coverArtKey: String?, english: Boolean, onOpen: () -> Unit) {
    // shadow is applied before clip, as on the shelf card. The clickable covers the whole cover,
    // so any tap opens the book, and swiping works through the pager.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(6.dp)
            .shadow(18.dp, RoundedCornerShape(36.dp), spotColor = Ink.copy(alpha = 0.32f))
            .clip(RoundedCornerShape(36.dp))
            .background(Mango.copy(alpha = 0.6f))
            .clickable(onClick = onOpen)
    ) {
        // The key arrives as coverArtKey, which StorybookPage takes from the first page's prompt.
        coverArtKey?.let { FullPageStoryArt(it, Modifier.matchParentSize()) }
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Black.copy(alpha = 0.1f), Color.Black.copy(alpha = 0.84f))
                    )
                )
        )
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 28.dp, vertical = 25.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("✦  ✦  ✦", color = Mango, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            Text(
                title,
                color = Color.White,
                fontSize = if (english) 32.sp else 38.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))
            Text(
                if (english) "☝ Tap the cover or swipe to open" else "☝ 点击封面或向左滑动翻开",
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Book spine along the left edge
        Box(
            Modifier
                .align(Alignment.CenterStart)
                .width(14.dp)
                .fillMaxHeight(0.94f)
                .background(Brush.verticalGradient(listOf(Mango, Color.White.copy(alpha = 0.78f), Mango)))
        )
        // Drawn last, so the frame stays above the art, the gradient and the spine.
        Box(
            Modifier
                .matchParentSize()
                .border(5.dp, Color.White.copy(alpha = 0.86f), RoundedCornerShape(36.dp))
        )
    }
}

// One storybook page: full-page art, caption sentences with speak buttons, and a page counter.
@Composable
private fun StorybookSpread(
    page: FinalChoiceRound,
    pageNumber: Int,
    pageCount: Int,
    english: Boolean,
    onSpeak: (String) -> Unit
) {
    // Each sentence of the caption body gets its own speak button, so one line can be replayed.
    // The pager's page-change effect reads the whole body separately.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp, vertical = 7.dp)
            .shadow(18.dp, RoundedCornerShape(36.dp), spotColor = ink.copy(alpha = 0.24f))
            .clip(RoundedCornerShape(36.dp))
            .background(cream)
    ) {
        page.artKey?.let { FullPageStoryArt(it, Modifier.matchParentSize()) }
        // Darken the bottom so the white caption stays readable over the art.
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Transparent, Color.Black.copy(alpha = 0.78f))
                    )
                )
        )
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 27.dp, vertical = 23.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                storybookSentences(page.caption, english).forEach { sentence ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            sentence,
                            modifier = Modifier.weight(1f),
                            color = Color.White,
                            fontSize = if (english) 22.sp else 27.sp,
                            fontWeight = FontWeight.ExtraBold,
                            lineHeight = if (english) 29.sp else 35.sp
                        )
                        Spacer(Modifier.width(8.dp))
                        // Speaks just this sentence through onSpeak, which StorybookPage binds to
                        // the book's locale.
                        Box(
                            modifier = Modifier
                                .size(39.dp)
                                .background(mango, CircleShape)
                                .clickable { onSpeak(sentence) },
                            contentAlignment = Alignment.Center
                        ) { Text("\ud83d\udd0a", fontSize = 16.sp) }
                    }
                }
            }
            Spacer(Modifier.width(14.dp))
            // pageNumber is the pager index, which runs from 1 to pageCount because the cover
            // takes index 0.
            Text(
                "$pageNumber / $pageCount",
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.44f), RoundedCornerShape(40.dp))
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
        // Book spine along the left edge.
        Box(
            Modifier
                .align(Alignment.CenterStart)
                .width(12.dp)
                .fillMaxHeight(0.94f)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            ink.copy(alpha = 0.48f),
                            Color.White.copy(alpha = 0.5f),
                            ink.copy(alpha = 0.28f)
                        )
                    )
                )
        )
        Box(
            Modifier
                .matchParentSize()
                .border(5.dp, Color.White.copy(alpha = 0.88f), RoundedCornerShape(36.dp))
        )
    }
}

// Storybook end screen: the full-page cover art, the title, and the button that lets the
// reader choose another book.
@Composable
private fun StorybookEndPage(
    title: String,
    coverArtKey: String?,
    english: Boolean,
    chooseAnother: () -> Unit
) {
    // The ink background shows when there is no art. The 58% black layer dims any art so the white
    // title and mango button stand out.
    Box(Modifier.fillMaxSize().padding(6.dp).clip(RoundedCornerShape(36.dp)).background(ink)) {
        if (coverArtKey != null) FullPageStoryArt(coverArtKey, Modifier.matchParentSize())
        Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = .58f)))

        Column(
            Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("✦  ✦  ✦", color = mango, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
            Text(
                title,
                color = Color.White,
                fontSize = 41.sp,
                fontWeight = FontWeight.ExtraBold
            )
            // This button and the reading mode's top-bar button both call chooseAnother, which
            // returns to the shelf.
            Box(
                Modifier.background(mango, RoundedCornerShape(20.dp))
                    .clickable(onClick = chooseAnother)
                    .padding(horizontal = 26.dp, vertical = 15.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    if (english) "▣  Choose another book" else "▣  再选一本绘本",
                    color = ink,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }

        Box(
            Modifier.matchParentSize().border(
                5.dp,
                Color.White.copy(alpha = .88f),
                RoundedCornerShape(36.dp)
            )
        )
    }
}

/**
 * Each round animates the yellow ball along a route on a 3×3 grid and then takes taps. The last
 * cell of the route is the right one.
 */
@Composable
fun TrackingBallsGame(onComplete: (Int, Int) -> Unit) {
    // Five route indices requested from LevelRotation under 'tracking-balls', remembered for the
    // whole game.
    val session = remember { LevelRotation.indices("tracking-balls", trackingRoutes.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    // The cell the ball is on during playback, null before and after. The highlighted cell draws a
    // dot in mango.
    var highlighted by remember { mutableStateOf<Int?>(null) }
    // False while the route plays. Cells take taps only when this is true and the round is not
    // locked.
    var accepting by remember { mutableStateOf(false) }
    // Each bump reruns the route animation. The replay button and a wrong pick both bump it.
    var replayToken by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("先看黄球走路，停下后再点最后的位置") }
    // The index is capped at lastIndex so it stays inside session.
    val route = trackingRoutes[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    val scope = rememberCoroutineScope()

    // Plays the ball's path step by step, then lets the player answer.
    LaunchedEffect(round, replayToken) {
        // Keyed on round and replayToken, not on locked, so this check is how a replay during a
        // lock is skipped. Timing example: a three-step route runs 330 + 3 × 360 = 1410ms before
        // taps are accepted.
        if (locked) return@LaunchedEffect
        // Clearing accepting first keeps the cells disabled for the whole replay.
        accepting = false
        highlighted = null
        delay(330)
        route.path.forEach {
            highlighted = it
            delay(360)
        }
        highlighted = null
        accepting = true
    }

    // After a correct answer, moves on to the next round or finishes the game.
    LaunchedEffect(locked) {
        // Same 720ms advance as FinalChoiceGame, but highlighted and accepting are left alone. The
        // route effect, relaunched by the new round, resets them before playing.
        if (!locked) return@LaunchedEffect
        delay(720)
        if (round == session.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, session.size)
            onComplete(result.score, result.stars)
        } else {
            round += 1
            roundHadMistake = false
            locked = false
            feedback = "先看黄球走路，停下后再点最后的位置"
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .widthIn(max = 560.dp)
            .answerShake(wrongAttempt),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth()) {
            Column {
                Text("追踪小球", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("眼睛跟着黄球走一走", color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1}/${session.size} 关", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "看黄球走过的小路，最后停在哪里？",
                Modifier.weight(1f),
                color = softInk,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // Called without a locale, so QuestionReader's default is used.
            QuestionReader("看黄球走过的小路，最后停在哪里？", speaker)
        }
        // The chunked range gives the rows 0–2, 3–5 and 6–8, matching the cell numbers in
        // trackingRoutes.
        Column(
            Modifier
                .fillMaxWidth()
                .background(sky.copy(alpha = 0.16f), RoundedCornerShape(32.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            (0..8).chunked(3).forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { cell ->
                        val color = when {
                            // The ball highlight is checked first, so a cell the ball is on shows
                            // mango even if it would otherwise be green.
                            highlighted == cell -> mango.copy(alpha = 0.82f)
                            locked && cell == route.path.last() -> mint.copy(alpha = 0.48f)
                            else -> Color.White
                        }
                        Box(
                            Modifier
                                .weight(1f)
                                .height(92.dp)
                                .background(color, RoundedCornerShape(25.dp))
                                .clickable(enabled = accepting && !locked) {
                                    // firstTry is read from roundHadMistake before anything in
                                    // this branch changes it. A right pick after a miss still
                                    // locks and advances, but adds nothing to firstTryCorrect.
                                    if (cell == route.path.last()) {
                                        locked = true
                                        val firstTry = !roundHadMistake
                                        if (firstTry) firstTryCorrect += 1
                                        speaker.phrase(if (firstTry) "真棒" else "再试一次")
                                        feedback = if (firstTry) "找对啦，小球停这里啦"
                                        else "找对啦，再试时会更稳"
                                    } else {
                                        roundHadMistake = true
                                        wrongAttempt += 1
                                        speaker.phrase("再试一次")
                                        // Setting locked also blocks the cells and the replay
                                        // button during the pause. It starts the advance effect
                                        // too, but clearing locked 430ms later cancels that effect
                                        // before its 720ms delay ends, so the round does not
                                        // advance. The 430 must stay below 720.
                                        scope.launch {
                                            locked = true
                                            feedback = "小球停在另一处，再看一遍"
                                            delay(430)
                                            // locked is cleared before the token bump, so the
                                            // relaunched route effect does not stop at its locked
                                            // check.
                                            locked = false
                                            replayToken += 1
                                        }
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) { Text(if (highlighted == cell) "●" else "", fontSize = 48.sp, fontWeight = FontWeight.ExtraBold, color = ink) }
                    }
                }
            }
        }
        // Disabled while locked, which includes the short pause after a wrong pick.
        TextButton(onClick = { replayToken += 1 }, enabled = !locked) { Text("再看一次") }
        // The opening prompt contains 先看 and both right-answer texts contain 找对, so these get the
        // good style. The wrong-pick text contains neither.
        Feedback(feedback, good = feedback.contains("先看") || feedback.contains("找对"))
        Spacer(Modifier.weight(1f))
    }
}

/**
 * Plain get and set wrappers over the state holders. choose reads and writes its state through
 * these, so it can work on holders passed in from outside a composable.
 */
private fun readRound(round: MutableIntState): Int = round.intValue

private fun writeRound(round: MutableIntState, value: Int) {
    round.intValue = value
}

private fun readHighlighted(highlighted: MutableState<Int?>): Int? = highlighted.value

private fun writeHighlighted(highlighted: MutableState<Int?>, value: Int?) {
    highlighted.value = value
}

private fun isAccepting(accepting: MutableState<Boolean>): Boolean = accepting.value

private fun setAccepting(accepting: MutableState<Boolean>, value: Boolean) {
    accepting.value = value
}

private fun readReplayToken(replayToken: MutableIntState): Int = replayToken.intValue

private fun writeReplayToken(replayToken: MutableIntState, value: Int) {
    replayToken.intValue = value
}

private fun readFirstTryCorrect(firstTryCorrect: MutableIntState): Int = firstTryCorrect.intValue

private fun writeFirstTryCorrect(firstTryCorrect: MutableIntState, value: Int) {
    firstTryCorrect.intValue = value
}

private fun hasRoundHadMistake(roundHadMistake: MutableState<Boolean>): Boolean = roundHadMistake.value

private fun setRoundHadMistake(roundHadMistake: MutableState<Boolean>, value: Boolean) {
    roundHadMistake.value = value
}

private fun isLocked(locked: MutableState<Boolean>): Boolean = locked.value

private fun setLocked(locked: MutableState<Boolean>, value: Boolean) {
    locked.value = value
}

private fun readWrongAttempt(wrongAttempt: MutableIntState): Int = wrongAttempt.intValue

private fun writeWrongAttempt(wrongAttempt: MutableIntState, value: Int) {
    wrongAttempt.intValue = value
}

private fun readFeedback(feedback: MutableState<String>): String = feedback.value

private fun writeFeedback(feedback: MutableState<String>, value: String) {
    feedback.value = value
}

// Handles a tapped cell: the ball's last cell on the route is correct; a wrong pick
// bumps the replay token after a short pause so the route is shown again.
private fun choose(
    current: TrackingRoute,
    speaker: GameSpeaker,
    scope: CoroutineScope,
    accepting: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState,
    replayToken: MutableIntState,
    cell: Int,
) {
    // Unlike the inline handler in TrackingBallsGame, this clears accepting on every pick. After a
    // wrong pick, taps come back only when the token bump reruns the route, which sets accepting
    // again at the end.
    if (!isAccepting(accepting) || isLocked(locked)) return
    setAccepting(accepting, false)
    if (cell == current.path.last()) {
        if (!hasRoundHadMistake(roundHadMistake)) writeFirstTryCorrect(firstTryCorrect, readFirstTryCorrect(firstTryCorrect) + 1)
        setLocked(locked, true)
        writeFeedback(feedback, "找对啦，黄球就在这里！")
        speaker.wonderful()
    } else {
        setRoundHadMistake(roundHadMistake, true)
        writeWrongAttempt(wrongAttempt, readWrongAttempt(wrongAttempt) + 1)
        writeFeedback(feedback, "Oops，再看清黄球最后停在哪里")
        speaker.oops()
        // The 520ms pause leaves the Oops feedback visible before the route starts again.
        scope.launch { delay(520); writeReplayToken(replayToken, readReplayToken(replayToken) + 1) }
    }
}

/**
 * Puts the cell first in the argument list and forwards everything to choose.
 */
private fun onCellChosen(
    cell: Int,
    current: TrackingRoute,
    speaker: GameSpeaker,
    scope: CoroutineScope,
    accepting: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    roundHadMistake: MutableState<Boolean>,
    firstTryCorrect: MutableIntState,
    feedback: MutableState<String>,
    wrongAttempt: MutableIntState,
    replayToken: MutableIntState,
) {
    choose(current, speaker, scope, accepting, locked, roundHadMistake, firstTryCorrect, feedback, wrongAttempt, replayToken, cell)
}

/**
 * Each round plays a short tone pattern and offers four fixed instrument names. A right pick locks
 * the round, and a wrong pick gives a rotating spoken hint.
 */
@Composable
fun InstrumentEarsGame(onComplete: (Int, Int) -> Unit) {
    // Five indices into instrumentQuestions, requested once from LevelRotation under
    // 'instrument-ears'.
    val session = remember { LevelRotation.indices("instrument-ears", instrumentQuestions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<String?>(null) }
    var replayToken by remember { mutableIntStateOf(0) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf("先听一听，再找出音乐朋友") }
    val current = instrumentQuestions[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()
    // Created once for the game. The second argument is ToneGenerator's volume on its 0–100 scale.
    // The DisposableEffect below releases it when the game leaves composition.
    val toneGenerator = remember { ToneGenerator(AudioManager.STREAM_MUSIC, 38) }
    // The same four choices every round. A question's answer must equal one of these strings for a
    // right pick to be possible.
    val choices = listOf("小鼓", "铃铛", "长笛", "钢琴")
    DisposableEffect(Unit) { onDispose { toneGenerator.release() } }
    // Plays the current pattern when a round starts or the replay button is pressed.
    LaunchedEffect(round, replayToken) {
        // Skipped while locked. After a 360ms lead-in, each tone plays for 165ms with starts 240ms
        // apart, so three tones span 360 + 3 × 240 = 1080ms.
        if (locked) return@LaunchedEffect
        delay(360)
        // With sound off, no tones play at all, but the round still takes answers.
        if (!speaker.isSoundEnabled()) return@LaunchedEffect
        current.tones.forEach { tone ->
            toneGenerator.startTone(tone, 165)
            delay(240)
        }
    }
    // After a correct answer, moves on to the next round or finishes the game.
    LaunchedEffect(locked) {
        if (!locked) return@LaunchedEffect
        delay(720)
        if (round == session.lastIndex) {
            val result = resultFromFirstTries(firstTryCorrect, session.size)
            onComplete(result.score, result.stars)
        } else {
            round++
            selected = null
            locked = false
            roundHadMistake = false
            feedback = "先听一听，再找出音乐朋友"
        }
    }
    Column(Modifier.fillMaxSize().widthIn(max = 720.dp).answerShake(wrongAttempt), verticalArrangement = Arrangement.spacedBy(15.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth()) {
            Column {
                Text("听音猜乐器", color = ink, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Text("听音高和节奏的小线索", color = softInk, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Text("第 ${round + 1}/${session.size} 题", color = purple, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("听一听，这段音乐像哪一种乐器？", Modifier.weight(1f), color = softInk, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            QuestionReader("听一听，这段音乐像哪一种乐器？", speaker)
        }
        Column(Modifier.fillMaxWidth().heightIn(min = 152.dp).background(Color.White, RoundedCornerShape(34.dp)), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("👂  🎶", fontSize = 78.sp)
            Text("提示：" + current.clue, color = ink, fontWeight = FontWeight.Bold)
        }
        TextButton(onClick = { replayToken++ }, enabled = !locked) { Text("再听一遍") }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            choices.forEach { choice ->
                val background = if (locked && choice == current.answer) mint.copy(alpha = .34f) else if (selected == choice) mango.copy(alpha = .28f) else Color.White
                // A right pick sets locked before counting the first try. The advance effect reads
                // firstTryCorrect only after its 720ms delay, so the order of these two writes
                // does not change the score.
                Box(Modifier.weight(1f).height(82.dp).background(background, RoundedCornerShape(21.dp)).clickable(enabled = !locked) {
                    selected = choice
                    if (choice == current.answer) {
                        locked = true
                        if (!roundHadMistake) firstTryCorrect++
                        feedback = "听到了，这是${current.answer}"
                        speaker.wonderful()
                    } else {
                        roundHadMistake = true
                        // wrongAttempt is bumped before the hint is chosen and is never reset
                        // between rounds. Even counts give the fixed message. Odd counts go to
                        // rotatingHint, where counts 1, 3 and 5 pick hints 1, 0 and 2.
                        wrongAttempt++
                        feedback = if (wrongAttempt % 2 == 0) "再听一遍线索，试一个更安静的选择。" else rotatingHint(wrongAttempt, "再听一遍，试另一个音乐朋友。", "想一想音高和节奏，再选一次。", "先排除不合适的选项。")
                        speaker.hint(feedback)
                    }
                }, contentAlignment = Alignment.Center) { Text(choice, color = ink, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) }
            }
        }
        // The opening prompt contains "先听", so it is shown in the good style, like a right answer.
        Feedback(feedback, good = feedback.contains("先听") || feedback.contains("听到了"))
        Spacer(Modifier.weight(1f))
    }
}

// Picks one of the hints in turn as the wrong-answer count grows.
private fun rotatingHint(count: Int, vararg hints: String): String = hints[count % hints.size]

// State accessors and the answer handler of the instrument ear-training game, plus the
// recomposition restarts of the game and storybook composables.

private var MutableIntState._round: Int
    get() = intValue
    set(value) { this.intValue = value }

/**
 * Property-style wrappers, so chooseInstrument can write plain assignments such as _locked = true.
 * Each one just reads or writes the holder's value.
 */
private var MutableState<String>._selected: String
    get() = value
    set(v) { value = v }

private var MutableIntState._replayToken: Int
    get() = intValue
    set(value) { this.intValue = value }

private var MutableIntState._firstTryCorrect: Int
    get() = intValue
    set(value) { this.intValue = value }

private var MutableState<Boolean>._roundHadMistake: Boolean
    get() = value
    set(v) { value = v }

private var MutableState<Boolean>._locked: Boolean
    get() = value
    set(v) { value = v }

private var MutableIntState._wrongAttempt: Int
    get() = intValue
    set(value) { this.intValue = value }

private var MutableState<String>._feedback: String
    get() = value
    set(v) { value = v }

// Ignored once the round is locked; a correct answer counts as first-try only if no mistake was made this round.
private fun MutableState<Boolean>.chooseInstrument(
    current: InstrumentQuestion, speaker: GameSpeaker, selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>, wrongAttempt: MutableIntState, feedback: MutableState<String>,
    firstTryCorrect: MutableIntState, choice: String,
) {
    // _locked is the receiver's own value, the locked holder this function is called on. Wrong
    // picks get a fixed message and speaker.oops, not the rotating hints of InstrumentEarsGame.
    if (_locked) return
    selected._selected = choice
    if (choice == current.answer) {
        if (!roundHadMistake._roundHadMistake) firstTryCorrect._firstTryCorrect += 1
        _locked = true
        feedback._feedback = "猜对啦，耳朵真灵！"
        speaker.wonderful()
    } else {
        roundHadMistake._roundHadMistake = true
        wrongAttempt._wrongAttempt += 1
        feedback._feedback = "Oops，按喇叭再听一遍"
        speaker.oops()
    }
}

/**
 * Takes its arguments in a different order and passes them on by name, so the reordering cannot
 * swap the two MutableState<Boolean> holders.
 */
internal fun onInstrumentChoice(
    choice: String, current: InstrumentQuestion, speaker: GameSpeaker, selected: MutableState<String>,
    roundHadMistake: MutableState<Boolean>, firstTryCorrect: MutableIntState, locked: MutableState<Boolean>,
    feedback: MutableState<String>, wrongAttempt: MutableIntState,
) {
    // The locked state is the receiver, so the lock check in chooseInstrument applies to every tap routed
    // through here.
    locked.chooseInstrument(current = current, speaker = speaker, selected = selected, roundHadMistake = roundHadMistake, wrongAttempt = wrongAttempt, feedback = feedback, firstTryCorrect = firstTryCorrect, choice = choice)
}

/**
 * Each restart function only forwards its arguments to the private composable of the matching
 * name, making it callable outside this file.
 */
@Composable
internal fun restartInstrumentEarsGame(onComplete: (Int, Int) -> Unit) {
    InstrumentEarsGame(onComplete)
}

@Composable
internal fun restartTrackingBallsGame(onComplete: (Int, Int) -> Unit) {
    TrackingBallsGame(onComplete)
}

@Composable
internal fun restartPictureBookGame(onComplete: (Int, Int) -> Unit) {
    PictureBookGame(onComplete)
}

@Composable
internal fun restartStoryChainGame(onComplete: (Int, Int) -> Unit) {
    StoryChainGame(onComplete)
}

@Composable
internal fun restartStarSketchGuessGame(onComplete: (Int, Int) -> Unit) {
    StarSketchGuessGame(onComplete)
}

/**
 * Every FinalChoiceGame option is required here. None of the defaults apply.
 */
@Composable
internal fun restartFinalChoiceGame(
    gameId: String,
    title: String,
    subtitle: String,
    rounds: List<FinalChoiceRound>,
    onComplete: (Int, Int) -> Unit,
    english: Boolean,
    showsStoryArt: Boolean,
    bookPageCount: Int,
) {
    FinalChoiceGame(gameId, title, subtitle, rounds, onComplete, english, showsStoryArt, bookPageCount)
}

@Composable
internal fun restartStoryLanguageButton(
    icon: String,
    title: String,
    detail: String,
    color: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    StoryLanguageButton(icon = icon, title = title, detail = detail, color = color, modifier = modifier, onClick = onClick)
}

@Composable
internal fun restartStorybookLanguageChoice(
    onChinese: () -> Unit,
    onEnglish: () -> Unit,
    onCancel: () -> Unit,
) {
    StorybookLanguageChoice(onChinese = onChinese, onEnglish = onEnglish, onCancel = onCancel)
}

/**
 * Requires a non-null art key, although the card itself also accepts null.
 */
@Composable
internal fun restartStorybookShelfCard(
    title: String,
    coverArtKey: String,
    english: Boolean,
    onOpen: () -> Unit,
) {
    StorybookShelfCard(title = title, coverArtKey = coverArtKey, english = english, onOpen = onOpen)
}

@Composable
internal fun restartStorybookShelf(
    title: String,
    subtitle: String,
    books: List<List<FinalChoiceRound>>,
    english: Boolean,
    onSelect: (Int) -> Unit,
) {
    StorybookShelf(title = title, subtitle = subtitle, books = books, english = english, onSelect = onSelect)
}

@Composable
internal fun restartStorybookCover(
    title: String,
    coverArtKey: String,
    english: Boolean,
    onOpen: () -> Unit,
) {
    StorybookCover(title = title, coverArtKey = coverArtKey, english = english, onOpen = onOpen)
}

@Composable
internal fun restartStorybookSpread(
    page: FinalChoiceRound,
    pageNumber: Int,
    pageCount: Int,
    english: Boolean,
    onSpeak: (String) -> Unit,
) {
    StorybookSpread(page = page, pageNumber = pageNumber, pageCount = pageCount, english = english, onSpeak = onSpeak)
}

@Composable
internal fun restartStorybookEndPage(
    title: String,
    coverArtKey: String,
    english: Boolean,
    chooseAnother: () -> Unit,
) {
    StorybookEndPage(title = title, coverArtKey = coverArtKey, english = english, chooseAnother = chooseAnother)
}

@Composable
internal fun restartFullPageStoryArt(artKey: String, modifier: Modifier) {
    FullPageStoryArt(artKey = artKey, modifier = modifier)
}

@Composable
internal fun restartStorybookSceneArt(artKey: String) {
    StorybookSceneArt(artKey = artKey)
}

@Composable
internal fun restartStorybookReadingMode(
    pages: List<FinalChoiceRound>,
    fallbackTitle: String,
    english: Boolean,
    chooseAnother: () -> Unit,
) {
    StorybookReadingMode(pages = pages, fallbackTitle = fallbackTitle, english = english, chooseAnother = chooseAnother)
}

/**
 * initialEnglish becomes the starting value of usesEnglish. alternativeRounds is non-null here, so
 * a cover tap always goes through the language overlay.
 */
@Composable
internal fun restartStorybookReader(
    gameId: String,
    title: String,
    subtitle: String,
    rounds: List<FinalChoiceRound>,
    alternativeRounds: List<FinalChoiceRound>,
    initialEnglish: Boolean,
    onComplete: (Int, Int) -> Unit,
) {
    StorybookReader(gameId, title, subtitle, rounds, alternativeRounds, initialEnglish, onComplete)
}
