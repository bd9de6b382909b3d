/*
 * Fixed game categories, each with a Chinese display title and an emoji.
 */
package com.eldevan.starsprout.data

enum class GameCategory(val title: String, val emoji: String) {
    LEARNING("学习", "🌟"),
    STORYBOOKS("绘本故事", "📚"),
    MEMORY_THINKING("记忆思维", "🧠"),
    DRESS_UP("梦幻装扮", "👗"),
    VIDEO_SCIENCE("视频科普", "🎬"),
}
