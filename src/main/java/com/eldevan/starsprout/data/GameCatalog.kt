/*
 * Loads game definitions from the bundled game_catalog.json asset and chooses a daily subset of
 * them. load parses each JSON entry into a GameDefinition, and dailyGames walks a fixed id order
 * over that list, rotating the start by the epoch day.
 */
package com.eldevan.starsprout.data

import android.content.Context
import java.time.LocalDate
import org.json.JSONArray

object GameCatalog {
    /**
     * Any failure, such as a missing key or an unknown category, returns an empty catalog rather
     * than a partial one.
     */
    fun load(context: Context): List<GameDefinition> = runCatching {
        val json = context.assets.open("game_catalog.json").bufferedReader().use { it.readText() }
        val arr = JSONArray(json)
        buildList {
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val skillsArr = o.getJSONArray("skills")
                val skills = buildList { for (j in 0 until skillsArr.length()) add(skillsArr.getString(j)) }
                // A category like "memory-thinking" becomes MEMORY_THINKING, and only the status
                // "available" marks a game playable.
                add(
                    GameDefinition(
                        id = o.getString("id"),
                        title = o.getString("title"),
                        subtitle = o.getString("subtitle"),
                        category = GameCategory.valueOf(o.getString("category").replace('-', '_').uppercase()),
                        icon = o.getString("icon"),
                        minutes = o.getInt("minutes"),
                        available = o.getString("status") == "available",
                        skills = skills,
                    )
                )
            }
        }
    }.getOrDefault(emptyList())

    /** 每日5个推荐：基于日期轮换 */
    fun dailyGames(
        games: List<GameDefinition>,
        date: LocalDate = LocalDate.now(),
        count: Int = 5,
    ): List<GameDefinition> {
        val dailyOrder = listOf(
            "english-listen",
            "word-builder",
            "chinese-match",
            "radical-builder",
            "sentence-maker",
            "story-chain",
            "spot-difference",
            "maze",
            "memory-match",
            "magic-closet",
            "pet-care",
            "magic-builder",
            "magic-bakery",
            "space-trip",
        )
        // Keeps the fixed order and drops ids that are absent or unavailable.
        val route = dailyOrder.mapNotNull { id -> games.firstOrNull { it.id == id && it.available } }
        if (route.isEmpty()) return emptyList()

        // floorMod stays non-negative for dates before 1970; epoch day 20000 with 14 games gives
        // start 8.
        val start = Math.floorMod(date.toEpochDay(), route.size.toLong()).toInt()
        // Wraps around the route: start 12 of 14 with count 5 gives 12, 13, 0, 1, 2, and capping
        // count at the route size avoids repeats.
        return List(count.coerceAtMost(route.size)) { offset ->
            val index = (start + offset) % route.size
            route[index]
        }
    }
}
