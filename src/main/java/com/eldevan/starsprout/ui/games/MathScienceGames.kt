/*
 * Holds three tables of fixed puzzle data, built once when the file's top-level properties
 * initialize and read by the games in this package: start layouts for a number slider, time-reading
 * questions and simple science questions. Each slider layout lists the values 0 to 8 exactly once
 * across nine positions, and the levels keep their list order. Nothing here computes anything.
 * Each clock or lab entry stores its correct answer beside its options, so edits must keep the two
 * matching.
 */
package com.eldevan.starsprout.ui.games

// Builds the preset lists of number slider levels, clock questions and lab questions.

internal val numberSliderLevels = listOf(
    NumberSliderLevel(
        name = "两步热身",
        startState = listOf(1, 2, 3, 4, 5, 6, 0, 7, 8)
    ),
    NumberSliderLevel(
        name = "小弯道",
        startState = listOf(1, 2, 3, 4, 5, 0, 7, 8, 6)
    ),
    NumberSliderLevel(
        name = "绕一绕",
        startState = listOf(1, 2, 3, 0, 5, 6, 4, 7, 8)
    ),
    NumberSliderLevel(
        name = "星光楼梯",
        startState = listOf(
            1,
            2,
            3,
            5,
            0,
            6,
            4,
            7,
            8
        )
    ),
    NumberSliderLevel(
        name = "数字散步",
        startState = listOf(
            1,
            2,
            3,
            5,
            6,
            0,
            4,
            7,
            8
        )
    ),
    NumberSliderLevel(
        name = "彩虹转角",
        startState = listOf(
            1,
            2,
            0,
            5,
            6,
            3,
            4,
            7,
            8
        )
    ),
    NumberSliderLevel(
        name = "小小迷阵",
        startState = listOf(
            1,
            0,
            2,
            5,
            6,
            3,
            4,
            7,
            8
        )
    ),
    NumberSliderLevel(
        name = "最后冲刺",
        startState = listOf(
            0,
            1,
            2,
            5,
            6,
            3,
            4,
            7,
            8
        )
    )
)

/**
 * Each question pairs an hour and minute with the matching time text, and that text is always the
 * middle of its three options. The other two options are usually one hour either side, wrapping on
 * a twelve-hour face, so 12:00 sits between 11:00 and 1:00 and 1:30 between 12:30 and 2:30. Only
 * whole and half hours occur. The 7:30 entry instead uses 7:00 and 8:30.
 */
internal val clockQuestions = listOf(
    ClockQuestion(3, 0, "3:00", listOf("2:00", "3:00", "4:00")),
    ClockQuestion(7, 30, "7:30", listOf("7:00", "7:30", "8:30")),
    ClockQuestion(9, 0, "9:00", listOf("8:00", "9:00", "10:00")),
    ClockQuestion(1, 30, "1:30", listOf("12:30", "1:30", "2:30")),
    ClockQuestion(5, 0, "5:00", listOf("4:00", "5:00", "6:00")),
    ClockQuestion(10, 30, "10:30", listOf("9:30", "10:30", "11:30")),
    ClockQuestion(12, 0, "12:00", listOf("11:00", "12:00", "1:00")),
    ClockQuestion(4, 30, "4:30", listOf("3:30", "4:30", "5:30"))
)

/**
 * The answer text is repeated word for word as the first of each question's three choices.
 * Changing one without the other leaves the answer missing from its own options, because nothing
 * here derives one from the other.
 */
internal val labQuestions = listOf(
    LabQuestion(
        title = "冰块去哪了？",
        emoji = "🧊☀️",
        prompt = "冰块晒到太阳下，会变成什么？",
        answer = "水",
        choices = listOf("水", "石头", "木头"),
        explanation = "冰受热会融化成水。"
    ),
    LabQuestion(
        title = "种子喝水",
        emoji = "🌱💧☀️",
        prompt = "种子有水和阳光，接下来会怎样？",
        answer = "发芽",
        choices = listOf("发芽", "变小", "飞走"),
        explanation = "水和阳光帮助种子发芽。"
    ),
    LabQuestion(
        title = "磁铁朋友",
        emoji = "🧲📎",
        prompt = "磁铁靠近回形针，会发生什么？",
        answer = "吸住",
        choices = listOf("吸住", "融化", "变甜"),
        explanation = "回形针里的铁会被磁铁吸住。"
    ),
    LabQuestion(
        title = "影子游戏",
        emoji = "🔦🧸",
        prompt = "光照到玩具后，后面会出现什么？",
        answer = "影子",
        choices = listOf("影子", "彩虹", "雪花"),
        explanation = "物体挡住光，就会出现影子。"
    ),
    LabQuestion(
        title = "雨衣实验",
        emoji = "🌧️🧥",
        prompt = "雨水落到雨衣上，最可能怎样？",
        answer = "滑落",
        choices = listOf("滑落", "吸干", "变成火"),
        explanation = "雨衣表面不容易吸水，水会滑落。"
    ),
    LabQuestion(
        title = "纸船旅行",
        emoji = "🛶💧",
        prompt = "轻轻把纸船放进水里，它会怎样？",
        answer = "漂着",
        choices = listOf("漂着", "立刻沉", "长叶子"),
        explanation = "纸船里面有空气，所以能暂时漂在水上。"
    ),
    LabQuestion(
        title = "彩色影子",
        emoji = "🔴🔦",
        prompt = "红色玻璃纸放在灯前，光会更像什么颜色？",
        answer = "红色",
        choices = listOf("红色", "绿色", "黑色"),
        explanation = "彩色玻璃纸会让相近颜色的光通过。"
    ),
    LabQuestion(
        title = "风的力量",
        emoji = "💨🪁",
        prompt = "有风的时候，风筝最可能怎样？",
        answer = "飞起来",
        choices = listOf("飞起来", "沉下去", "变成雨"),
        explanation = "风推动风筝，风筝就能飞起来。"
    )
)
