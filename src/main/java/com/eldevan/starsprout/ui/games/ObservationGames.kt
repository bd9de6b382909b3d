/*
 * Holds fixed question data for three observation games as internal top-level lists. The ten silly
 * scenes each list six emoji-name pairs through sceneObjects and set sillyIndex to 4 or 5. Counted
 * from zero, index 4 in the seabed scene lands on the bicycle pair, which is the object its
 * explanation names. Scene gradients mix theme colours, copied at reduced alpha, with fixed ARGB
 * colours. The twelve colour trap cards pair each of the four colour words with each of the other
 * three hues exactly once, so no word is ever shown in its own colour.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.ui.graphics.Color
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky

// Preset question lists for the observation games: silly scenes, animal sound matches and
// colour trap questions.

internal val sillyScenes = listOf(
    SillySceneQuestion(
        title = "海底世界",
        objects = sceneObjects(
            "🐠" to "小鱼", "🐙" to "章鱼", "🪸" to "珊瑚",
            "🦀" to "螃蟹", "🚲" to "自行车", "🤿" to "潜水员"
        ),
        sillyIndex = 4,
        explanation = "自行车不能在海底骑。",
        gradient = listOf(sky.copy(alpha = 0.62f), Color(0xFF4E89D8))
    ),
    SillySceneQuestion(
        title = "冰雪乐园",
        objects = sceneObjects(
            "⛄️" to "雪人", "🐧" to "企鹅", "🐻‍❄️" to "北极熊",
            "🛷" to "雪橇", "🌵" to "仙人掌", "🎿" to "滑雪板"
        ),
        sillyIndex = 4,
        explanation = "仙人掌喜欢温暖干燥的地方。",
        gradient = listOf(Color(0xFFBDEEFF), Color.White)
    ),
    SillySceneQuestion(
        title = "森林野餐",
        objects = sceneObjects(
            "🌳" to "大树", "🐿️" to "松鼠", "🧺" to "野餐篮",
            "🥪" to "三明治", "🐬" to "海豚", "🍄" to "蘑菇"
        ),
        sillyIndex = 4,
        explanation = "海豚应该生活在水里。",
        gradient = listOf(mint.copy(alpha = 0.55f), mango.copy(alpha = 0.32f))
    ),
    SillySceneQuestion(
        title = "太空旅行",
        objects = sceneObjects(
            "🚀" to "火箭", "👩‍🚀" to "宇航员", "🌍" to "地球",
            "🌙" to "月亮", "⭐️" to "星星", "🐟" to "小鱼"
        ),
        sillyIndex = 5,
        explanation = "小鱼离不开水，不能在太空游。",
        gradient = listOf(Color(0xFF4B4A9D), purple.copy(alpha = 0.76f))
    ),
    SillySceneQuestion(
        title = "香香厨房",
        objects = sceneObjects(
            "🍲" to "汤锅", "🍳" to "平底锅", "🍎" to "苹果",
            "🧁" to "蛋糕", "🛁" to "浴缸", "🥄" to "勺子"
        ),
        sillyIndex = 4,
        explanation = "浴缸应该放在浴室里。",
        gradient = listOf(mango.copy(alpha = 0.56f), coral.copy(alpha = 0.34f))
    ),
    SillySceneQuestion(
        title = "快乐农场",
        objects = sceneObjects(
            "🐄" to "奶牛", "🚜" to "拖拉机", "🌽" to "玉米",
            "🐔" to "母鸡", "🐖" to "小猪", "🛸" to "飞碟"
        ),
        sillyIndex = 5,
        explanation = "飞碟来自太空，不是农场工具。",
        gradient = listOf(sky.copy(alpha = 0.45f), mint.copy(alpha = 0.58f))
    ),
    SillySceneQuestion(
        title = "安静教室",
        objects = sceneObjects(
            "📚" to "图书", "✏️" to "铅笔", "🎒" to "书包",
            "📏" to "尺子", "🧑‍🏫" to "老师", "🦈" to "鲨鱼"
        ),
        sillyIndex = 5,
        explanation = "鲨鱼生活在海里，不会坐在教室。",
        gradient = listOf(sky.copy(alpha = 0.36f), mango.copy(alpha = 0.35f))
    ),
    SillySceneQuestion(
        title = "沙漠营地",
        objects = sceneObjects(
            "🐪" to "骆驼", "🌵" to "仙人掌", "☀️" to "太阳",
            "⛺️" to "帐篷", "🐧" to "企鹅", "💧" to "水壶"
        ),
        sillyIndex = 4,
        explanation = "企鹅更适合寒冷的地方。",
        gradient = listOf(mango.copy(alpha = 0.68f), coral.copy(alpha = 0.32f))
    ),
    SillySceneQuestion(
        title = "洗澡时间",
        objects = sceneObjects(
            "🛁" to "浴缸", "🧼" to "香皂", "🪥" to "牙刷",
            "🧻" to "毛巾", "🦒" to "长颈鹿", "🦆" to "小黄鸭"
        ),
        sillyIndex = 4,
        explanation = "长颈鹿太高大，不能待在浴室里。",
        gradient = listOf(Color(0xFFC9F3FF), purple.copy(alpha = 0.25f))
    ),
    SillySceneQuestion(
        title = "蓝蓝天空",
        objects = sceneObjects(
            "✈️" to "飞机", "🐦" to "小鸟", "☁️" to "云朵",
            "🪁" to "风筝", "🚗" to "汽车", "🌈" to "彩虹"
        ),
        sillyIndex = 4,
        explanation = "汽车应该在地面道路上行驶。",
        gradient = listOf(sky.copy(alpha = 0.58f), Color.White)
    )
)

/**
 * Each soundQuestion call passes the animal's name, its English sound text and a short fact, then
 * three emoji-name pairs as choices. In all ten entries the named animal is one of its own three
 * pairs. Its position varies between first, second and third, so the answer is not always in the
 * same slot; for example, 狮子 sits third, after 老虎 and 小猫. A new entry whose name matches none of
 * its pairs would give that question no matching choice in this data.
 */
internal val animalSoundQuestions = listOf(
    soundQuestion("小猫", "Meow, meow", "小猫开心时还会发出呼噜声。",
        "🐱" to "小猫", "🐶" to "小狗", "🐮" to "奶牛"
    ),
    soundQuestion("小狗", "Woof, woof", "小狗会用叫声提醒伙伴。",
        "🐷" to "小猪", "🐶" to "小狗", "🦆" to "鸭子"
    ),
    soundQuestion("奶牛", "Moo, moo", "奶牛是吃草的动物。",
        "🐮" to "奶牛", "🐑" to "绵羊", "🐸" to "青蛙"
    ),
    soundQuestion("鸭子", "Quack, quack", "鸭子的脚掌像小船桨。",
        "🐔" to "母鸡", "🦆" to "鸭子", "🐱" to "小猫"
    ),
    soundQuestion("青蛙", "Ribbit, ribbit", "青蛙既能在水里，也能在陆地生活。",
        "🐸" to "青蛙", "🦁" to "狮子", "🐷" to "小猪"
    ),
    soundQuestion("绵羊", "Baa, baa", "绵羊身上有保暖的羊毛。",
        "🐮" to "奶牛", "🐑" to "绵羊", "🐶" to "小狗"
    ),
    soundQuestion("小猪", "Oink, oink", "小猪的鼻子很灵敏。",
        "🐷" to "小猪", "🦆" to "鸭子", "🐔" to "母鸡"
    ),
    soundQuestion("狮子", "Roar! Roar!", "狮子的吼声可以传得很远。",
        "🐯" to "老虎", "🐱" to "小猫", "🦁" to "狮子"
    ),
    soundQuestion("母鸡", "Cluck, cluck", "母鸡会用不同叫声呼唤小鸡。",
        "🐔" to "母鸡", "🐸" to "青蛙", "🐑" to "绵羊"
    ),
    soundQuestion("小鸟", "Tweet, tweet", "许多鸟会用歌声交流。",
        "🐦" to "小鸟", "🐶" to "小狗", "🐮" to "奶牛"
    )
)

// 卡片上的颜色词与显示的颜色故意不同。
internal val colorTrapQuestions = listOf(
    ColorTrapQuestion("红色", ColorTrapHue.BLUE),
    ColorTrapQuestion("蓝色", ColorTrapHue.GREEN),
    ColorTrapQuestion("绿色", ColorTrapHue.PURPLE),
    ColorTrapQuestion("紫色", ColorTrapHue.RED),
    ColorTrapQuestion("红色", ColorTrapHue.GREEN),
    ColorTrapQuestion("蓝色", ColorTrapHue.PURPLE),
    ColorTrapQuestion("绿色", ColorTrapHue.RED),
    ColorTrapQuestion("紫色", ColorTrapHue.BLUE),
    ColorTrapQuestion("蓝色", ColorTrapHue.RED),
    ColorTrapQuestion("红色", ColorTrapHue.PURPLE),
    ColorTrapQuestion("紫色", ColorTrapHue.GREEN),
    ColorTrapQuestion("绿色", ColorTrapHue.BLUE)
)
