package com.eldevan.starsprout.ui.games

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * In each round the fourth value, the correct answer, also appears in the three-item choice list,
 * at a different position from round to round.
 */
private val sketchRounds = listOf(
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
 * Indices stay within 0..8. Read row-major on a 3x3 grid, each step moves one cell up, down, left
 * or right.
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
 * Each instrument appears twice with a different three-number list, and every value lies between 1
 * and 9.
 */
private val instrumentQuestions = listOf(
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
    // Keyed on artKey, so the asset is decoded once per key rather than on every recomposition.
    val image = remember(artKey) {
        runCatching {
            // use closes the stream even if decoding throws.
            context.assets.open("storybook_$artKey.png").use { input ->
                BitmapFactory.decodeStream(input)?.asImageBitmap()
            }
        }.getOrNull()
    } ?: return
    // fillMaxWidth then widthIn caps the width at 330dp, and Crop fills the 142dp-high strip by
    // trimming the image edges.
    Image(bitmap = image, contentDescription = "原创绘本角色插图", modifier = Modifier.fillMaxWidth().widthIn(max = 330.dp).height(142.dp), contentScale = ContentScale.Crop)
}
