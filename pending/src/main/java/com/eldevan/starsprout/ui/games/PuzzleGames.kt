package com.eldevan.starsprout.ui.games

// Preset lists of tangram puzzles, story puzzles and rotating-block patterns, each built once at load time.

val tangramPuzzles = listOf(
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
 * correctOrder names the steps by the id string passed first to each StoryStep, not by their
 * position in steps. Each puzzle has three steps, and its correctOrder uses each of those three
 * ids exactly once. The order in which steps are listed is never the expected answer. In 向日葵长大,
 * for example, steps are listed as seed, sprout, flower, but correctOrder is flower, seed, sprout.
 * Renaming an id means changing it in both places.
 */
val storyPuzzles = listOf(
    StoryPuzzle(
        name = "向日葵长大",
        description = "按发生的先后，把小故事拼完整",
        steps = listOf(
            StoryStep("seed", "🌱", "种下种子"),
            StoryStep("sprout", "🌿", "长出嫩芽"),
            StoryStep("flower", "🌻", "开出花朵")
        ),
        correctOrder = listOf("flower", "seed", "sprout")
    ),
    StoryPuzzle(
        name = "下雨天",
        description = "看看天气怎么变化",
        steps = listOf(
            StoryStep("cloud", "☁️", "乌云来了"),
            StoryStep("rain", "🌧️", "下起雨来"),
            StoryStep("rainbow", "🌈", "彩虹出现")
        ),
        correctOrder = listOf("rainbow", "rain", "cloud")
    ),
    StoryPuzzle(
        name = "小鸡出生",
        description = "帮小鸡排好它的故事",
        steps = listOf(
            StoryStep("egg", "🥚", "一颗鸡蛋"),
            StoryStep("crack", "🐣", "蛋壳裂开"),
            StoryStep("chick", "🐥", "小鸡出来")
        ),
        correctOrder = listOf("chick", "egg", "crack")
    ),
    StoryPuzzle(
        name = "做一块蛋糕",
        description = "甜甜的蛋糕先做什么？",
        steps = listOf(
            StoryStep("mix", "🥣", "搅拌材料"),
            StoryStep("oven", "🔥", "放进烤箱"),
            StoryStep("cake", "🍰", "蛋糕做好")
        ),
        correctOrder = listOf("cake", "mix", "oven")
    ),
    StoryPuzzle(
        name = "放风筝",
        description = "风筝要怎么飞上天？",
        steps = listOf(
            StoryStep("fold", "🪁", "拿好风筝"),
            StoryStep("run", "🏃", "迎风奔跑"),
            StoryStep("sky", "🌤️", "飞到天空")
        ),
        correctOrder = listOf("sky", "fold", "run")
    ),
    StoryPuzzle(
        name = "小鱼回家",
        description = "顺着小鱼的旅程排一排",
        steps = listOf(
            StoryStep("pond", "💧", "离开小池塘"),
            StoryStep("river", "🏞️", "游过小河"),
            StoryStep("home", "🐠", "找到朋友")
        ),
        correctOrder = listOf("home", "river", "pond")
    ),
    StoryPuzzle(
        name = "洗手步骤",
        description = "干净小手是怎么来的？",
        steps = listOf(
            StoryStep("water", "🚰", "打开水龙头"),
            StoryStep("soap", "🧼", "搓搓肥皂"),
            StoryStep("clean", "✨", "小手干净")
        ),
        correctOrder = listOf("soap", "clean", "water")
    ),
    StoryPuzzle(
        name = "种树",
        description = "一棵树从哪里开始？",
        steps = listOf(
            StoryStep("dig", "🕳️", "挖一个小坑"),
            StoryStep("plant", "🌱", "种下树苗"),
            StoryStep("tree", "🌳", "长成大树")
        ),
        correctOrder = listOf("tree", "dig", "plant")
    )
)

/**
 * Each preset pairs startPattern and targetPattern index by index: both lists hold six entries,
 * each from 0 to 3. In every preset, each block's start value differs from its target, so no
 * pattern begins already solved. For example, in 太阳花 the first block starts at 0 and must reach 1,
 * while the fifth starts at 0 and must reach 2. A new preset should keep the two lists the same
 * length and the values within 0 to 3.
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
