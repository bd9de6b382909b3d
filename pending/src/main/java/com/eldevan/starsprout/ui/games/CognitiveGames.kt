package com.eldevan.starsprout.ui.games

/** 侦探推理数据 */
private data class DetectiveCase(
    val question: String,
    val story: String,
    val answer: String,
    val options: List<String>,
    val avatars: Map<String, String>,
    val hint: String
)

/**
 * Each answer must appear in options and as a key in avatars. Its position in options varies
 * between cases.
 */
private val detectiveCases: List<DetectiveCase> = buildList {
    add(DetectiveCase(
        "谁带走了雨伞？",
        "雨伞是下雨天用的。小熊拿着一件防雨的东西。",
        "小熊", listOf("小兔","小熊","小猫"),
        mapOf("小兔" to "🐰","小熊" to "🐻","小猫" to "🐱"),
        "小熊拿着防雨的东西，所以是他带走雨伞。"
    ))
    add(DetectiveCase(
        "谁的脚印？",
        "脚印有四个圆圆的爪印，旁边还掉了一根羽毛。",
        "小鸟", listOf("小鸟","小狗","小鱼"),
        mapOf("小鸟" to "🐦","小狗" to "🐶","小鱼" to "🐟"),
        "羽毛是小鸟的线索。"
    ))
    add(DetectiveCase(
        "谁爱吃胡萝卜？",
        "桌上少了胡萝卜，窗边留着一对长耳朵的影子。",
        "小兔", listOf("小熊","小兔","小猫"),
        mapOf("小熊" to "🐻","小兔" to "🐰","小猫" to "🐱"),
        "长耳朵和胡萝卜都指向小兔。"
    ))
    add(DetectiveCase(
        "谁在水里游？",
        "水面有气泡，还看见一条尾巴在摆动。",
        "小鱼", listOf("小鸟","小鱼","小狗"),
        mapOf("小鸟" to "🐦","小鱼" to "🐟","小狗" to "🐶"),
        "会在水里游、还摆尾巴的是小鱼。"
    ))
    add(DetectiveCase(
        "谁送来了蜂蜜？",
        "盒子上有黄黑条纹，闻起来甜甜的。",
        "小蜜蜂", listOf("小蜜蜂","蝴蝶","瓢虫"),
        mapOf("小蜜蜂" to "🐝","蝴蝶" to "🦋","瓢虫" to "🐞"),
        "黄黑条纹和蜂蜜都是小蜜蜂的线索。"
    ))
    add(DetectiveCase(
        "谁躲在树洞？",
        "树洞旁有一颗松果，里面传来咔嚓咔嚓声。",
        "小松鼠", listOf("小松鼠","小海豚","小企鹅"),
        mapOf("小松鼠" to "🐿️","小海豚" to "🐬","小企鹅" to "🐧"),
        "小松鼠爱收集和啃松果。"
    ))
    add(DetectiveCase(
        "谁把花园浇湿？",
        "小花旁有一把长长的鼻子和水珠。",
        "大象", listOf("大象","长颈鹿","狮子"),
        mapOf("大象" to "🐘","长颈鹿" to "🦒","狮子" to "🦁"),
        "大象会用长鼻子吸水、喷水。"
    ))
    add(DetectiveCase(
        "谁在夜里醒着？",
        "月亮升起来后，树上有一双圆圆的大眼睛。",
        "猫头鹰", listOf("小鸡","猫头鹰","小鸭"),
        mapOf("小鸡" to "🐥","猫头鹰" to "🦉","小鸭" to "🦆"),
        "猫头鹰常在夜晚活动。"
    ))
    add(DetectiveCase(
        "谁会筑水坝？",
        "小河边堆起很多树枝，水流慢慢变小。",
        "河狸", listOf("河狸","小马","小羊"),
        mapOf("河狸" to "🦫","小马" to "🐴","小羊" to "🐑"),
        "河狸会用树枝筑水坝。"
    ))
    add(DetectiveCase(
        "谁有长长的脖子？",
        "高高的树叶被吃掉了，地上没有梯子。",
        "长颈鹿", listOf("大象","长颈鹿","斑马"),
        mapOf("大象" to "🐘","长颈鹿" to "🦒","斑马" to "🦓"),
        "长颈鹿的长脖子能吃到高处树叶。"
    ))
}.toList()

/** 一笔画关卡数据 */
private data class OneLinePattern(
    val name: String,
    val correctOrder: List<Int> // 正确的点连接顺序
)

/**
 * Points are 3x3 grid indices 0 to 8. Each step in correctOrder moves to an orthogonal neighbour,
 * and no point repeats. A path need not visit all nine points; the first uses six.
 */
private val oneLinePatterns: List<OneLinePattern> = buildList {
    // 3x3网格：0 1 2 / 3 4 5 / 6 7 8
    add(OneLinePattern("小蛇弯弯", listOf(0, 1, 2, 5, 4, 3)))
    add(OneLinePattern("楼梯小路", listOf(6, 3, 0, 1, 4, 7, 8)))
    add(OneLinePattern("月亮回环", listOf(2, 1, 0, 3, 6, 7, 4, 5, 8)))
    add(OneLinePattern("彩虹之桥", listOf(0, 3, 6, 7, 8, 5, 2, 1, 4)))
    add(OneLinePattern("星星小屋", listOf(8, 7, 6, 3, 0, 1, 2, 5, 4)))
    add(OneLinePattern("森林弯道", listOf(1, 0, 3, 4, 5, 2)))
    add(OneLinePattern("火箭路线", listOf(6, 7, 4, 1, 2, 5, 8)))
    add(OneLinePattern("海边小径", listOf(2, 5, 8, 7, 4, 3, 0)))
}.toList()

/** 数独关卡数据 */
private val sudokuSolution = listOf(
    "🐶","🐱","🐰","🐼",
    "🐰","🐼","🐶","🐱",
    "🐱","🐶","🐼","🐰",
    "🐼","🐰","🐱","🐶"
)

/**
 * Indices into the row-major 4x4 solution, 0 to 15. Cells 1, 4, 10 and 15 sit in four different
 * rows and columns, so each blank is fixed by the other three cells of its row. The solution holds
 * each animal once per row, column and 2x2 box.
 */
private val sudokuBlanks = setOf(1, 4, 10, 15)
