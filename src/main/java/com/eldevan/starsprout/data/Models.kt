/*
 * Lists eight skills, each as a Triple of key, Chinese label and emoji.
 */
package com.eldevan.starsprout.data

val SkillDefinitions: List<Triple<String, String, String>> = listOf(
    Triple("english", "英语", "🇬🇧"),
    Triple("chinese", "中文", "🀄️"),
    Triple("math", "数学", "🔢"),
    Triple("observation", "观察", "🔎"),
    Triple("memory", "记忆", "🧠"),
    Triple("logic", "逻辑", "🧩"),
    Triple("coordination", "协调", "🎯"),
    Triple("creativity", "创意", "🎨"),
)
