/*
 * Holds fixed question banks for a phonics game, a picture-word game and a sentence-ordering game,
 * and builds further sentence puzzles and phonics questions from data. The generated sentence list
 * pairs every animal with every action, picks one of three sentence templates for each pair and
 * scrambles the result by rotating it. Phonics generation takes each word's first letter as the
 * answer and adds two distractor letters found at fixed alphabet offsets.
 */
package com.eldevan.starsprout.ui.games

/**
 * Each entry gives an English word, its emoji, a Chinese gloss, the word's first letter and three
 * letter options that include that letter.
 */
internal val phonicsTrainQuestions = listOf(
    PhonicsTrainQuestion("cat", "🐱", "小猫", "c", listOf("b", "c", "m")),
    PhonicsTrainQuestion("sun", "☀️", "太阳", "s", listOf("f", "m", "s")),
    PhonicsTrainQuestion("fish", "🐟", "小鱼", "f", listOf("d", "f", "t")),
    PhonicsTrainQuestion("moon", "🌙", "月亮", "m", listOf("m", "r", "s")),
    PhonicsTrainQuestion("dog", "🐶", "小狗", "d", listOf("b", "d", "p")),
    PhonicsTrainQuestion("rain", "🌧️", "下雨", "r", listOf("l", "r", "t")),
    PhonicsTrainQuestion("ball", "⚽️", "皮球", "b", listOf("b", "p", "s")),
    PhonicsTrainQuestion("tree", "🌳", "大树", "t", listOf("d", "f", "t")),
)

/**
 * The correct word always appears among its three options, though not always in the same position.
 */
internal val pictureWordQuestions = listOf(
    PictureWordQuestion("🐱", "小猫", listOf("小狗", "小猫", "小鸟")),
    PictureWordQuestion("🚗", "汽车", listOf("火车", "汽车", "飞机")),
    PictureWordQuestion("🍉", "西瓜", listOf("苹果", "西瓜", "草莓")),
    PictureWordQuestion("🌧️☂️", "雨伞", listOf("雨伞", "太阳", "彩虹")),
    PictureWordQuestion("🌙", "月亮", listOf("星星", "月亮", "云朵")),
    PictureWordQuestion("🌳", "大树", listOf("小草", "大树", "花朵")),
    PictureWordQuestion("✈️", "飞机", listOf("汽车", "轮船", "飞机")),
    PictureWordQuestion("🍰", "蛋糕", listOf("面包", "蛋糕", "饼干")),
)

/**
 * In each puzzle the last list holds the same words as the answer list, in a shuffled order.
 */
internal val sentencePuzzles = listOf(
    SentencePuzzle("🐱💤", "看小猫睡觉，把词语排成一句话。", listOf("小猫", "在", "睡觉"), listOf("在", "睡觉", "小猫")),
    SentencePuzzle("🐦☁️", "看小鸟飞过天空，把词语排成一句话。", listOf("小鸟", "快乐地", "飞过", "蓝天"), listOf("蓝天", "飞过", "小鸟", "快乐地")),
    SentencePuzzle("👧🍎", "看看小朋友分享苹果，把词语排成一句话。", listOf("我", "把", "红苹果", "送给", "好朋友"), listOf("好朋友", "红苹果", "我", "送给", "把")),
    SentencePuzzle("☀️⛰️", "看太阳升起来，把词语排成一句话。", listOf("清晨", "太阳", "从山后", "慢慢地", "升起来"), listOf("升起来", "从山后", "清晨", "慢慢地", "太阳")),
    SentencePuzzle("🐟🌊", "看小鱼在水里游，把词语排成一句话。", listOf("三条小鱼", "一起", "在清清的水里", "游来游去"), listOf("游来游去", "三条小鱼", "在清清的水里", "一起")),
    SentencePuzzle("👩‍🍳🍲", "看妈妈准备晚饭，把词语排成一句话。", listOf("傍晚", "妈妈", "在厨房里", "认真地", "准备", "晚饭"), listOf("晚饭", "认真地", "妈妈", "准备", "傍晚", "在厨房里")),
    SentencePuzzle("👫🌳", "看大家去公园，把词语排成一句话。", listOf("星期天", "我", "和妈妈", "一起", "去公园", "散步"), listOf("散步", "和妈妈", "星期天", "去公园", "我", "一起")),
    SentencePuzzle("🐶🏃", "看小狗追皮球，把词语排成一句话。", listOf("活泼的小狗", "在草地上", "飞快地", "追着", "红皮球", "跑"), listOf("红皮球", "追着", "活泼的小狗", "跑", "在草地上", "飞快地")),
    SentencePuzzle("🌧️🐻☂️", "看小熊雨天回家，把词语排成一句话。", listOf("下雨的时候", "小熊", "和好朋友", "撑着蓝雨伞", "慢慢地", "走回", "家"), listOf("家", "撑着蓝雨伞", "小熊", "慢慢地", "和好朋友", "走回", "下雨的时候")),
    SentencePuzzle("🐰🧺🍓", "看小兔采草莓，把词语排成一句话。", listOf("小兔", "提着篮子", "来到花园", "采下", "红草莓"), listOf("红草莓", "来到花园", "小兔", "采下", "提着篮子")),
    SentencePuzzle("🦋🌸", "看蝴蝶停在花朵上，把词语排成一句话。", listOf("一只蝴蝶", "轻轻地", "落在", "粉色花朵上"), listOf("粉色花朵上", "落在", "轻轻地", "一只蝴蝶")),
    SentencePuzzle("🚂🌾", "看小火车穿过田野，把词语排成一句话。", listOf("长长的火车", "鸣着汽笛", "穿过", "金色的田野"), listOf("金色的田野", "长长的火车", "穿过", "鸣着汽笛")),
    SentencePuzzle("🌙⭐🏠", "看夜晚的窗外，把词语排成一句话。", listOf("安静的夜晚", "月亮", "和星星", "照亮了", "小屋"), listOf("小屋", "和星星", "照亮了", "安静的夜晚", "月亮")),
)

/**
 * The nested loops yield 100 puzzles: ten actions for each animal, in animal order.
 */
internal val generatedSentencePuzzles: List<SentencePuzzle> = buildList {
    val animals = listOf(
        "小猫" to "🐱",
        "小狗" to "🐶",
        "小兔" to "🐰",
        "小鸟" to "🐦",
        "熊猫" to "🐼",
        "小朋友" to "🧒",
        "妈妈" to "👩",
        "爸爸" to "👨",
        "小狐狸" to "🦊",
        "小松鼠" to "🐿️",
    )
    val actions = listOf(
        Triple("软软的垫子上", "安静地睡觉", "💤"),
        Triple("绿色的草地上", "快乐地跑步", "🏃"),
        Triple("明亮的舞台上", "大声地唱歌", "🎵"),
        Triple("小小的画桌前", "认真地画画", "🎨"),
        Triple("阳光书房里", "专心地看书", "📖"),
        Triple("香香的厨房里", "品尝红苹果", "🍎"),
        Triple("热闹的操场上", "和朋友做游戏", "🎲"),
        Triple("开满花的小路上", "慢慢地散步", "🌸"),
        Triple("清清的小河边", "仔细观察小鱼", "🐟"),
        Triple("星光帐篷里", "轻声讲故事", "⛺"),
    )
    for ((animalIndex, animalPair) in animals.withIndex()) {
        val (animal, animalEmoji) = animalPair
        for ((actionIndex, actionTriple) in actions.withIndex()) {
            val (place, action, emojiSuffix) = actionTriple
            // The template cycles with the index sum, so neighbouring pairs get different forms.
            // Animal 0 with action 0 gets the four-word form, with action 1 the five-word form,
            // and with action 2 the seven-word form.
            val answer = when ((animalIndex + actionIndex) % 3) {
                0 -> listOf(animal, "正在", place, action)
                1 -> listOf("清晨", animal, "在", place, action)
                else -> listOf("放学以后", animal, "和好朋友", "一起", "在", place, action)
            }
            // Scrambled starting order: the answer rotated by half its length.
            val starter = answer.drop(answer.size / 2) + answer.take(answer.size / 2)
            // For a seven-word answer the rotation moves the last four words to the front, giving
            // 一起, 在, place, action, 放学以后, animal, 和好朋友. A four-word answer becomes place, action,
            // animal, 正在.
            add(
                SentencePuzzle(
                    animalEmoji + emojiSuffix,
                    "看图片，把这些词语排成一句完整的话。",
                    answer,
                    starter,
                ),
            )
        }
    }
}

internal fun generatedPhonicsQuestions(words: List<BasicEnglishWord>): List<PhonicsTrainQuestion> {
    val letters = ('a'..'z').map { it.toString() }
    return words.mapNotNull { item ->
        val answer = item.word.firstOrNull()?.lowercaseChar()?.toString() ?: return@mapNotNull null
        val answerIndex = letters.indexOf(answer)
        // A first character outside a to z, such as a digit or an accented letter, is skipped as
        // well.
        if (answerIndex < 0) return@mapNotNull null
        // The answer is always the first option, and the distractors sit 7 and 15 letters later,
        // wrapping past z. So c gives j and r, and z gives g and o. Because neither offset is a
        // multiple of 26, neither distractor can equal the answer or the other distractor.
        PhonicsTrainQuestion(
            item.word,
            item.emoji,
            item.chinese,
            answer,
            listOf(
                answer,
                letters[(answerIndex + 7) % letters.size],
                letters[(answerIndex + 15) % letters.size],
            ),
        )
    }
}
