package com.eldevan.starsprout.ui.games

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * This list has four entries while the other wardrobe lists have five, so an index must be checked
 * against its own list.
 */
internal val wardrobeHair = listOf("🍊", "🟤", "🟣", "🌈")
/**
 * The first entry is blank, so index 0 is the no-hat choice. Keep it first.
 */
private val wardrobeHats = listOf("", "👒", "🎩", "👑", "🧢")
internal val wardrobeOutfits = listOf("🧥", "👗", "🥋", "🦸", "🧙")
internal val wardrobePets = listOf("🦊", "🐰", "🐱", "🐶", "🐼")
/**
 * The first entry is blank, so index 0 means the pet wears nothing.
 */
private val wardrobePetAccessories = listOf("", "🎀", "🧢", "👑", "🧣")

private val dollStudioCategories = listOf(
    DollStudioCategory("head", "头部", "🙂"),
    DollStudioCategory("lips", "口红", "💄"),
    DollStudioCategory("brows", "眉毛", "〰️"),
    DollStudioCategory("hair", "发型", "💇‍♀️"),
    DollStudioCategory("necklace", "项链", "💎"),
    DollStudioCategory("outfit", "衣服", "👗"),
    DollStudioCategory("shoes", "鞋子", "👠"),
    DollStudioCategory("background", "背景", "🖼️"),
)

private val dollHeads = listOf(
    DollStudioOption("蜜桃鹅蛋脸", "🙂", Color(0xFFF4B79A)),
    DollStudioOption("暖杏圆脸", "😊", Color(0xFFE9A47E)),
    DollStudioOption("阳光小麦肤", "☺️", Color(0xFFC77D54)),
    DollStudioOption("月光瓷白肤", "😌", Color(0xFFFFC9B2)),
)

/**
 * Every lip option uses the same symbol, so only the name and colour tell them apart.
 */
private val dollLips = listOf(
    DollStudioOption("自然蜜桃", "♥", Color(0xFFE97878)),
    DollStudioOption("草莓红", "♥", Color(0xFFDD3E59)),
    DollStudioOption("玫瑰粉", "♥", Color(0xFFE85F9D)),
    DollStudioOption("珊瑚橘", "♥", Color(0xFFF47C52)),
    DollStudioOption("葡萄紫", "♥", Color(0xFFA64D79)),
)

private val dollBrows = listOf(
    DollStudioOption("自然弯眉", "⌒", Color(0xFF5A3428)),
    DollStudioOption("温柔平眉", "—", Color(0xFF6A4030)),
    DollStudioOption("俏皮挑眉", "⌁", Color(0xFF4D2C24)),
    DollStudioOption("轻柔细眉", "﹏", Color(0xFF8A5C48)),
)

private val dollHair = listOf(
    DollStudioOption("栗色长卷发", "〰️", Color(0xFF6E392C)),
    DollStudioOption("黑色公主发", "♛", Color(0xFF29233C)),
    DollStudioOption("蜂蜜双丸子", "●●", Color(0xFFC47A32)),
    DollStudioOption("樱粉短发", "✿", Color(0xFFD96B88)),
    DollStudioOption("银灰波浪发", "≈", Color(0xFF8D91AA)),
    DollStudioOption("紫色高马尾", "♪", Color(0xFF7147A8)),
)

private val dollNecklaces = listOf(
    DollStudioOption("星星吊坠", "★", Color(0xFFFFC83D)),
    DollStudioOption("珍珠项链", "●", Color(0xFFFFF4DE)),
    DollStudioOption("蓝宝石", "◆", Color(0xFF4A99F5)),
    DollStudioOption("爱心项链", "♥", Color(0xFFFF7290)),
    DollStudioOption("月亮吊坠", "☾", Color(0xFFFFE096)),
)

private val dollOutfits = listOf(
    DollStudioOption("星光礼服", "👗", Color(0xFF7655C9)),
    DollStudioOption("草莓公主裙", "👗", Color(0xFFF0648E)),
    DollStudioOption("海蓝舞会裙", "👗", Color(0xFF3E91D7)),
    DollStudioOption("薄荷花园裙", "👗", Color(0xFF45B990)),
    DollStudioOption("金色探险装", "🧥", Color(0xFFE5A83D)),
    DollStudioOption("奶茶店长装", "🧋", Color(0xFFB56E54)),
)

private val dollShoes = listOf(
    DollStudioOption("水晶鞋", "👠", Color(0xFFBFDFFF)),
    DollStudioOption("红舞鞋", "👠", Color(0xFFD9435D)),
    DollStudioOption("金色短靴", "👢", Color(0xFFBF8736)),
    DollStudioOption("白色运动鞋", "👟", Color(0xFFF7F4EE)),
    DollStudioOption("紫色公主鞋", "👠", Color(0xFF6E55C8)),
)

/**
 * Each entry is an image file name, a label and an emoji, not a DollStudioOption.
 */
private val dollBackgrounds = listOf(
    Triple("storybook_magic_lobby.png", "魔法城堡", "🏰"),
    Triple("storybook_playground_world.png", "彩虹花园", "🌈"),
    Triple("storybook_game_stage.png", "星光舞台", "✨"),
    Triple("storybook_app_background.png", "童话小屋", "🏡"),
)

@Composable
private fun rememberWardrobeState(): WardrobeState {
    val context = LocalContext.current
    // remember has no keys, so WardrobeState is built once at this point in the composition and
    // keeps the first Context it received. It is not saved across activity recreation.
    return remember { WardrobeState(context) }
}
