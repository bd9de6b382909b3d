/*
 * Holds six fixed themed lists of BlasterRound values, built once when the object is first used;
 * each list has five rounds. Every round passes a prompt, a target string and six choices, and in
 * every round shown the target appears exactly once among its choices.
 */
package com.eldevan.starsprout.ui.games

object ObservationBlasterRounds {
    /**
     * The target sits at a different position from round to round (for example index 2 for the
     * butterfly, 1 for the key), so it is not always found in the same slot.
     */
    val differences = listOf(
        BlasterRound("找出不一样的蝴蝶，射中它！", "🦋", listOf("🌸", "🐞", "🦋", "🌼", "🍀", "🐝")),
        BlasterRound("找出藏着的小钥匙，射中它！", "🔑", listOf("🍄", "🔑", "🌻", "🐿️", "🍎", "🌿")),
        BlasterRound("找出闪亮的小星星，射中它！", "⭐️", listOf("🌼", "🐞", "⭐️", "🍄", "🌈", "🍀")),
        BlasterRound("找出红苹果，射中它！", "🍎", listOf("🍐", "🍄", "🍎", "🌻", "🐞", "🍀")),
        BlasterRound("找出躲起来的瓢虫，射中它！", "🐞", listOf("🐝", "🐞", "🦋", "🌼", "🍄", "🌿"))
    )

    /**
     * The target can be the first choice, as the turtle is at index 0.
     */
    val hidden = listOf(
        BlasterRound("森林里藏着一只小乌龟，射中它！", "🐢", listOf("🐢", "🐰", "🐿️", "🐞", "🦋", "🍄")),
        BlasterRound("找出彩虹后面的兔子，射中它！", "🐰", listOf("🌈", "🐰", "🌼", "🐝", "🍎", "🐿️")),
        BlasterRound("找出发光的萤火虫，射中它！", "✨", listOf("🌻", "✨", "🍄", "🐞", "🍀", "🦋")),
        BlasterRound("找出小松鼠的松果，射中它！", "🌰", listOf("🍎", "🌰", "🌻", "🍄", "🐞", "🍀")),
        BlasterRound("找出花丛里的蝴蝶，射中它！", "🦋", listOf("🐝", "🌼", "🦋", "🍎", "🍀", "🐞"))
    )

    /**
     * The target here is the odd detail of the scene, for example the hat rather than the apple.
     */
    val silly = listOf(
        BlasterRound("哪件事不合理？射中会飞的鱼！", "🐟", listOf("🐦", "🐟", "🦋", "🐝", "🌼", "🍀")),
        BlasterRound("哪件事不合理？射中戴帽子的苹果！", "🎩", listOf("🍎", "🎩", "🌻", "🐞", "🦋", "🍄")),
        BlasterRound("哪件事不合理？射中雨天的太阳！", "☀️", listOf("☁️", "🌧️", "☀️", "☂️", "🌈", "💧")),
        BlasterRound("哪件事不合理？射中会唱歌的石头！", "🎵", listOf("🪨", "🎵", "🌿", "🍄", "🐞", "🌼")),
        BlasterRound("哪件事不合理？射中穿鞋的小鸟！", "👟", listOf("🐦", "👟", "🦋", "🐞", "🍀", "🌻"))
    )

    /**
     * Targets run "1" to "5" in list order, so the list order is the counting order.
     */
    val numbers = listOf(
        BlasterRound("按顺序，射中数字 1！", "1", listOf("4", "1", "7", "3", "9", "6")),
        BlasterRound("按顺序，射中数字 2！", "2", listOf("8", "5", "2", "9", "1", "6")),
        BlasterRound("按顺序，射中数字 3！", "3", listOf("6", "3", "9", "1", "8", "5")),
        BlasterRound("按顺序，射中数字 4！", "4", listOf("4", "7", "2", "8", "1", "6")),
        BlasterRound("按顺序，射中数字 5！", "5", listOf("9", "3", "5", "1", "7", "2"))
    )

    /**
     * Targets and choices are coloured-circle emoji, not words.
     */
    val colors = listOf(
        BlasterRound("不要念字，射中红色泡泡！", "🔴", listOf("🟢", "🔵", "🔴", "🟡", "🟣", "🟠")),
        BlasterRound("不要念字，射中蓝色泡泡！", "🔵", listOf("🟠", "🔵", "🔴", "🟢", "🟡", "🟣")),
        BlasterRound("不要念字，射中绿色泡泡！", "🟢", listOf("🟣", "🟡", "🟢", "🔴", "🟠", "🔵")),
        BlasterRound("不要念字，射中黄色泡泡！", "🟡", listOf("🔵", "🟡", "🟣", "🟢", "🔴", "🟠")),
        BlasterRound("不要念字，射中紫色泡泡！", "🟣", listOf("🟢", "🟠", "🔴", "🟣", "🟡", "🔵"))
    )

    /**
     * The choices include look-alikes of the target, such as the several star emoji around 🌟.
     */
    val tracking = listOf(
        BlasterRound("盯紧金色星星，射中它！", "🌟", listOf("⭐️", "✨", "🌟", "💫", "☀️", "🌙")),
        BlasterRound("盯紧粉色气球，射中它！", "🎈", listOf("🎈", "🎉", "🎁", "🪁", "🌈", "🎀")),
        BlasterRound("盯紧小月亮，射中它！", "🌙", listOf("⭐️", "🌙", "☀️", "☁️", "🌈", "✨")),
        BlasterRound("盯紧蓝色宝石，射中它！", "💎", listOf("🔮", "💎", "🧿", "🪙", "🔑", "📘")),
        BlasterRound("盯紧发光的星星，射中它！", "✨", listOf("💫", "✨", "🌟", "⭐️", "☀️", "🌙"))
    )
}
