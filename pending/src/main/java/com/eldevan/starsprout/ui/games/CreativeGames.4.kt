package com.eldevan.starsprout.ui.games

import androidx.compose.ui.graphics.Color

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
    // Ten sky gradients, picked by level % 10 like the theme, so each theme always gets the same
    // sky. The first seven match the hand-made levels; the last three reverse or recombine those
    // colours.
    val colorPairs = listOf(
        listOf(Color(0xFFA8E0FF), Color(0xFFEBF7C2)), listOf(Color(0xFF59D1FA), Color(0xFF147AC2)),
        listOf(Color(0xFF292E7A), Color(0xFF7347AD)), listOf(Color(0xFFEBC27A), Color(0xFF7AB86B)),
        listOf(Color(0xFFFFEBC2), Color(0xFFFFC2AB)), listOf(Color(0xFFB3E0FF), Color(0xFFF0F7FF)),
        listOf(Color(0xFFA3DBFF), Color(0xFFD1D6C7)), listOf(Color(0xFF7347AD), Color(0xFF292E7A)),
        listOf(Color(0xFFC7E684), Color(0xFFA8E0FF)), listOf(Color(0xFFFFC2AB), Color(0xFFFFEBC2))
    )
    // Pair index is (level * 3 + index * 2 + level / 10) % 10. The index * 2 steps 0, 2, 4, 6, 8
    // are distinct mod 10, so the five spots in one level always use five different pairs. Level 0
    // uses pairs 0, 2, 4, 6, 8 and level 1 uses 3, 5, 7, 9, 1. Without the level / 10 term, level
    // 10 would repeat level 0; with it, level 10 uses 1, 3, 5, 7, 9.
    val itemPairs = listOf(
        Triple("🐱", "🐶", "动物朋友变了！"), Triple("🍎", "🍐", "水果换了一个！"), Triple("🚗", "🚌", "车子变样了！"),
        Triple("⭐️", "🌙", "天空的图案不同！"), Triple("🌳", "🌴", "树的样子改变了！"), Triple("🎈", "🎁", "多了一份惊喜！"),
        Triple("🐟", "🦀", "海里的朋友不同！"), Triple("🏠", "⛺️", "房子换了样子！"), Triple("🌼", "🌻", "花朵不一样！"),
        Triple("⚽️", "🪁", "玩具换了一个！")
    )
    // Base (x, y, size) for the five spots, as fractions of the picture. Each generated level
    // shifts them by a per-level offset.
    val positions = listOf(
        Triple(0.20f, 0.30f, 0.19f), Triple(0.50f, 0.25f, 0.17f), Triple(0.80f, 0.34f, 0.18f),
        Triple(0.30f, 0.70f, 0.19f), Triple(0.72f, 0.72f, 0.18f)
    )
    // Level / 10 + 1 numbers the pictures within a theme. Levels 0 to 9 are picture 1 of each of
    // the ten themes, levels 10 to 19 are picture 2, and so on. The 500 levels give 50 pictures
    // per theme.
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
            // Read as first = x, second = y, third = size.
            val point = positions[index]
            // The x shift is (level * 11 + index * 7) % 17 - 8 steps of 0.016, which is at most
            // 0.128 either way. The y shift is (level * 13 + index * 5) % 19 - 9 steps of 0.014,
            // at most 0.126 either way. Both are then clamped to keep the spot inside the picture.
            // Size only grows, by 0 to 4 steps of 0.008. For level 0, index 0: x = 0.20 - 0.128 =
            // 0.072, clamped up to 0.14; y = 0.30 - 0.126 = 0.174; size stays 0.19.
            spot(
                pair.first, pair.second,
                (point.first + ((level * 11 + index * 7) % 17 - 8) * 0.016f).coerceIn(0.14f, 0.86f),
                (point.second + ((level * 13 + index * 5) % 19 - 9) * 0.014f).coerceIn(0.17f, 0.82f),
                point.third + ((level + index * 3) % 5) * 0.008f, pair.third
            )
        }
    )
}
