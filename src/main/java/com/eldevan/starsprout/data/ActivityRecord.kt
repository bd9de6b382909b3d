/*
 * One record of a played game: date, game, score, stars, seconds and skills.
 */
package com.eldevan.starsprout.data

data class ActivityRecord(
    val id: String,
    val dateMillis: Long,
    val gameId: String,
    val gameTitle: String,
    val score: Int,
    val stars: Int,
    val seconds: Int,
    val skills: List<String>
)
