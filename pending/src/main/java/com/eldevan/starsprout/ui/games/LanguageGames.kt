package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HighlightOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

private data class NewWordPick(val word: BasicChineseWord, val isNew: Boolean)

private data class EnglishSelectionResult(
    val words: List<BasicEnglishWord>,
    val newWordCount: Int
)

/**
 * Only the two category strings shown are kept. A word in any other category is left out.
 */
private val essentialChineseWords = basicChineseWords
    .filter { it.category == "问候" || it.category == "数字" }

private val essentialEnglishWords = basicEnglishWords
    .filter { it.category == "问候" || it.category == "面包" }

private val chinesePinyinQuestions = listOf(
    PinyinQuestion("你好", "nǐ hǎo", "🙋", listOf("+ǐ hǎo", "n+ hǎo", "nǐ + o", "nǐ hǎo")),
    PinyinQuestion("谢谢", "xiè xiè", "🙏", listOf("xiè xiè", "+iè xiè", "xi+ +ie", "xiè + ie")),
    PinyinQuestion("再见", "zài jiàn", "👋", listOf("zài jiàn", "zà+ jiàn", "+ài jiàn", "zài + ian")),
    PinyinQuestion("请问", "qǐng wèn", "🤲", listOf("+ǐng wèn", "qǐng + èn", "qǐng wèn", "q+ ng w+")),
    PinyinQuestion("对不起", "duì bù qǐ", "🙇", listOf("duì bù qǐ", "d+ì +ù qǐ", "dui bu +ǐ", "d+ bu q+")),
    PinyinQuestion("两遍", "liǎng biàn", "🔁", listOf("liǎng biàn", "lia+g bi+n", "+iǎng biàn", "l+ng b+n"))
)

private val chinesePinyinSentenceQuestions = listOf(
    PinyinSentenceQuestion("你想练习词语吗？", listOf("nǐ", "想", "练", "习"), "shì"),
    PinyinSentenceQuestion("我要发音！", listOf("wǒ", "要", "发", "音"), "yīn"),
    PinyinSentenceQuestion("今天练一遍吧！", listOf("jīn", "tiān", "liàn", "yí"), "jīn"),
    PinyinSentenceQuestion("请听两遍再锁定。", listOf("qǐng", "tīng", "liǎng", "biàn"), "suǒ"),
    PinyinSentenceQuestion("你好，谢谢！", listOf("nǐ", "hǎo", "xiè", "xiè"), "zài"),
    PinyinSentenceQuestion("对不起，再见！", listOf("duì", "bù", "qǐ", "zài"), "jiàn")
)

private val radicalQuestions = listOf(
    RadicalQuestion(listOf("木", "木"), "林", "lín", "树林", "🌳", listOf("林", "休", "本", "术")),
    RadicalQuestion(listOf("日", "月"), "明", "míng", "明亮", "✨", listOf("朋", "明", "早", "星")),
    RadicalQuestion(listOf("人", "木"), "休", "xiū", "休息", "😴", listOf("体", "休", "林", "本")),
    RadicalQuestion(listOf("女", "子"), "好", "hǎo", "友好", "🤝", listOf("好", "字", "安", "她")),
    RadicalQuestion(listOf("木", "子"), "李", "lǐ", "李子", "🍑", listOf("杏", "李", "林", "季")),
    RadicalQuestion(listOf("禾", "火"), "秋", "qiū", "秋天", "🍂", listOf("秋", "香", "灯", "种")),
    RadicalQuestion(listOf("田", "力"), "男", "nán", "男孩", "👦", listOf("由", "甲", "男", "田")),
    RadicalQuestion(listOf("小", "土"), "尘", "chén", "灰尘", "🌬️", listOf("尘", "尖", "少", "坐")),
    RadicalQuestion(listOf("火", "火"), "炎", "yán", "炎热", "🔥", listOf("炎", "林", "灵", "烟")),
    RadicalQuestion(listOf("木", "木", "木"), "森", "sēn", "森林", "🌲", listOf("林", "森", "品", "众")),
    RadicalQuestion(listOf("日", "生"), "星", "xīng", "星星", "⭐️", listOf("春", "星", "早", "晴")),
    RadicalQuestion(listOf("门", "日"), "间", "jiān", "房间", "🚪", listOf("问", "间", "闪", "闷")),
    RadicalQuestion(listOf("门", "口"), "问", "wèn", "问题", "❓", listOf("间", "问", "闪", "闲")),
    RadicalQuestion(listOf("雨", "田"), "雷", "léi", "雷声", "⛈️", listOf("雪", "需", "雷", "电")),
    RadicalQuestion(listOf("竹", "毛"), "笔", "bǐ", "铅笔", "✏️", listOf("笑", "笔", "笋", "笛")),
    RadicalQuestion(listOf("宀", "豕"), "家", "jiā", "家园", "🏠", listOf("家", "安", "宝", "室")),
    RadicalQuestion(listOf("氵", "青"), "清", "qīng", "清水", "💧", listOf("晴", "情", "清", "请")),
    RadicalQuestion(listOf("亻", "尔"), "你", "nǐ", "你好", "👋", listOf("你", "他", "们", "住")),
    RadicalQuestion(listOf("讠", "青"), "请", "qǐng", "请进", "🙏", listOf("话", "说", "请", "读")),
    RadicalQuestion(listOf("口", "鸟"), "鸣", "míng", "鸟鸣", "🐦", listOf("鸣", "吗", "唱", "吹"))
)

private val featuredWordShotQuestions = listOf(
    wordShot("apple", "🍎" to "apple", "🍌" to "banana", "🍇" to "grapes", "🍊" to "orange", "🥕" to "carrot", "🍰" to "cake"),
    wordShot("cat", "🐱" to "cat", "🐶" to "dog", "🐰" to "rabbit", "🐼" to "panda", "🐸" to "frog", "🐦" to "bird"),
    wordShot("sun", "☀️" to "sun", "🌙" to "moon", "⭐️" to "star", "☁️" to "cloud", "🌈" to "rainbow", "❄️" to "snow"),
    wordShot("bus", "🚌" to "bus", "🚗" to "car", "🚲" to "bike", "🚂" to "train", "✈️" to "plane", "🚤" to "boat"),
    wordShot("book", "📕" to "book", "✏️" to "pencil", "🎒" to "bag", "📏" to "ruler", "🪑" to "chair", "🔔" to "bell"),
    wordShot("fish", "🐟" to "fish", "🐙" to "octopus", "🦀" to "crab", "🐬" to "dolphin", "🐚" to "shell", "🦈" to "shark"),
    wordShot("house", "🏠" to "house", "🏫" to "school", "🏥" to "hospital", "🏰" to "castle", "\u26FA\uFE0F" to "tent", "🏢" to "office"),
    wordShot("flower", "🌸" to "flower", "🌳" to "tree", "🌿" to "leaf", "🍄" to "mushroom", "🌵" to "cactus", "🌱" to "plant"),
    wordShot("milk", "🥛" to "milk", "🧃" to "juice", "💧" to "water", "\u2615\uFE0F" to "tea", "🍲" to "soup", "🍦" to "ice cream"),
    wordShot("shoe", "👟" to "shoe", "🧢" to "cap", "👕" to "shirt", "🧦" to "sock", "👖" to "pants", "🧤" to "glove")
)

/**
 * Builds one question per word. Its choices are the words at offsets 0, 5, 11 and 17 from the
 * answer, wrapping around the list. An empty list gives no questions.
 */
private fun makeEnglishListeningQuestions(words: List<BasicEnglishWord>) =
    words.mapIndexed { index, word ->
        val choices = listOf(index, (index + 5) % words.size, (index + 11) % words.size, (index + 17) % words.size)
            .map { ListenChoice(words[it].emoji, words[it].word) }
        // Rotating left by index % 4 moves the correct choice to slot 0, 3, 2 or 1 as index % 4 is
        // 0, 1, 2 or 3. For index 2 the order is [c2, c3, c0, c1], so the answer sits in slot 2.
        ListenQuestion(words[index].word, choices.drop(index % choices.size) + choices.take(index % choices.size))
    }

/**
 * Uses the same scheme as the English builder, with offsets 0, 3, 7 and 13. The second field joins
 * pinyin and emoji with "｜".
 */
private fun makeChineseListeningQuestions(words: List<BasicChineseWord>) =
    words.mapIndexed { index, word ->
        val choices = listOf(index, (index + 3) % words.size, (index + 7) % words.size, (index + 13) % words.size)
            .map { ListenChoice(words[it].hanzi, words[it].pinyin + "｜" + words[it].emoji) }
        // The same index % 4 rotation spreads the correct hanzi over all four slots.
        ListenQuestion(words[index].hanzi, choices.drop(index % choices.size) + choices.take(index % choices.size))
    }

private fun makeWordShotTask(index: Int): WordTask {
    val question = featuredWordShotQuestions[index]
    // The rotation amount steps by 3 per question. With six choices, index 0 rotates by 4 and
    // index 1 by 1. index must be within featuredWordShotQuestions, or the lookup above throws.
    val shuffledIndex = ((index * 3) + 4) % question.choices.size
    val choices = question.choices.drop(shuffledIndex) + question.choices.take(shuffledIndex)
    return WordTask(
        prompt = question.answer,
        cards = question.choices.indices.map { choiceIndex ->
            WordCard(
                text = choices[choiceIndex].second,
                emoji = choices[choiceIndex].first,
                stableId = "word_shot_${index}_$choiceIndex"
            )
        },
        celebration = "太棒了！你认识这个图片和单词"
    )
}

@Composable
private fun GameDone(win: Boolean) {
    // Stars are read when this composes, so the shown total follows the current progress.
    val stars = LocalProgress.current.progress.stars
    // This is keyed on win, so the sounds play once per result and do not replay on ordinary
    // recomposition. A change of win cancels and restarts them.
    LaunchedEffect(win) {
        if (win) {
            // The win sound is played three times, 180 ms apart.
            repeat(3) {
                Sfx.playName("purchase")
                delay(180)
            }
        } else {
            // The losing cue waits 360 ms, then plays two tones, the second lower and longer.
            delay(360)
            Sfx.playTone(196, 240)
            delay(300)
            Sfx.playTone(175, 340)
        }
    }
    Column(modifier = Modifier.padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(if (win) "🏆" else "🌱", fontSize = 72.sp)
        Text(
            text = if (win) "太厉害了！游戏通关！" else "再来一次，你可以的！",
            color = if (win) Color(0xFF2E7D32) else Color(0xFF546E7A),
            fontWeight = FontWeight.Black,
            fontSize = 24.sp
        )
        Text(
            text = if (win) "全部小问题都答对了，小星星已经把奖励星放进你的能量里啦。" else "小星星陪你重新答题，这一关马上就会完成！",
            textAlign = TextAlign.Center,
            color = Color(0xFF37474F)
        )
        Text(
            text = "学习能量 ${stars}",
            color = Color(0xFF6D4C00),
            fontWeight = FontWeight.Black
        )
    }
}

@Composable
private fun FeedbackText(text: String?) {
    // A null text draws nothing at all.
    if (text == null) return
    Text(
        text = text,
        color = if (text.startsWith("✅")) Color(0xFF2E7D32) else Color(0xFFC62828),
        fontWeight = FontWeight.Black,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun StarButton(text: String, onClick: () -> Unit) {
    // The minimum height of 58 dp keeps the button a large touch target.
    Button(onClick, shape = RoundedCornerShape(22.dp), modifier = Modifier.fillMaxWidth().heightIn(min = 58.dp)) {
        // The icon has a null contentDescription, so accessibility services skip it and read only
        // the label.
        Icon(Icons.Outlined.HighlightOff, contentDescription = null)
        Text(text = text, modifier = Modifier.padding(start = 8.dp), fontWeight = FontWeight.Black)
    }
}

@Composable
private fun PanelColumn(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.padding(18.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = { content() }
    )
}
