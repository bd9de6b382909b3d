/*
 * Keeps a child's coins, xp, streak, chest day, unlocked decorations, settings and activity
 * history as Compose state, loaded once from SharedPreferences at construction. Most mutators
 * change state and then call save(), which rewrites every key, with records stored as a JSON
 * array. finish() is the main entry point: it advances the streak, grants rewards and prepends a
 * record. The derived properties, skillSnapshots() and recommendation() all read those records.
 */
package com.eldevan.starsprout.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ProgressStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    var coins by mutableIntStateOf(prefs.getInt("coins", 80)); private set
    var xp by mutableIntStateOf(prefs.getInt("xp", 0)); private set
    var streak by mutableIntStateOf(prefs.getInt("streak", 1)); private set
    var lastChestDay by mutableStateOf(prefs.getString("lastChestDay", null)); private set
    var unlocked by mutableStateOf(prefs.getStringSet("unlocked", setOf("cloudRug")) ?: setOf("cloudRug")); private set
    var dailyLimitMinutes by mutableIntStateOf(prefs.getInt("dailyLimitMinutes", 25)); private set
    var soundEnabled by mutableStateOf(prefs.getBoolean("soundEnabled", true)); private set
    val records: SnapshotStateList<ActivityRecord> = mutableStateListOf<ActivityRecord>().apply { addAll(loadRecords()) }
    /**
     * Each level takes 180 xp, so 400 xp gives level 3 with progress 40/180, about 0.22.
     */
    val level get() = xp / 180 + 1
    val levelProgress get() = (xp % 180).toFloat() / 180f
    /**
     * Total seconds are rounded up, so 61 seconds played today counts as 2 minutes.
     */
    val todayMinutes get() = Math.ceil(records.filter { it.dateMillis.isToday() }.sumOf { it.seconds } / 60.0).toInt()
    val weekRecords: List<ActivityRecord>
        get() {
            val cutoff = System.currentTimeMillis() - 7 * 86_400_000L
            return records.filter { it.dateMillis >= cutoff }
        }

    fun completedToday(gameId: String) = records.any { it.gameId == gameId && it.dateMillis.isToday() }

    fun finish(game: GameDefinition, score: Int, stars: Int, seconds: Int) {
        updateStreak()
        // Stars are clamped to 1..3 before rewards, so 3 stars give 15 coins and 60 xp; score is
        // clamped to 0..100 and seconds to at least 1.
        val clean = stars.coerceIn(1, 3)
        coins += clean * 5; xp += clean * 20
        records.add(0, ActivityRecord(UUID.randomUUID().toString(), System.currentTimeMillis(), game.id, game.title, score.coerceIn(0, 100), clean, seconds.coerceAtLeast(1), game.skills))
        // Records stay newest first because of the insert at index 0, so removing from the end
        // drops the oldest once there are more than 300.
        while (records.size > 300) records.removeAt(records.lastIndex)
        save()
    }

    fun claimChest(ids: List<String>): Boolean {
        val day = LocalDate.now().toString()
        // Fails if the chest was already claimed today or any listed game has no record today; an
        // empty list passes the check.
        if (lastChestDay == day || !ids.all(::completedToday)) return false
        lastChestDay = day; coins += 30; xp += 35; save(); return true
    }

    fun buyDecoration(id: String, price: Int): Boolean {
        if (id in unlocked || coins < price) return false
        coins -= price; unlocked = unlocked + id; save(); return true
    }

    fun setDailyLimit(minutes: Int) {
        // The limit is clamped to 10..40 and stored alone, without a full save().
        dailyLimitMinutes = minutes.coerceIn(10, 40)
        prefs.edit().putInt("dailyLimitMinutes", dailyLimitMinutes).apply()
    }

    fun updateSoundEnabled(enabled: Boolean) {
        soundEnabled = enabled
        prefs.edit().putBoolean("soundEnabled", enabled).apply()
    }

    fun skillSnapshots(): List<SkillSnapshot> = SkillDefinitions.map { (key, name, emoji) ->
        val sessions = records.filter { key in it.skills }
        val recent = sessions.take(12)
        // Averages the 12 newest matching scores, or uses .12 when there are none; an average of
        // 80 over 10 sessions gives .8*.82 + min(.2, .15) = .806, capped at 1.
        val skillScore = if (recent.isEmpty()) .12f else recent.sumOf { it.score }.toFloat() / recent.size / 100f
        val practice = minOf(.20f, sessions.size * .015f)
        SkillSnapshot(key, name, emoji, minOf(1f, skillScore * .82f + practice), sessions.size)
    }

    fun recommendation(): String {
        // Only skills with at least one session are compared; with none, a fixed prompt is
        // returned.
        val skills = skillSnapshots().filter { it.sessions > 0 }
        if (skills.isEmpty()) return "先完成一次今日冒险，我们就能开始了解孩子的能力特点。"
        val strongest = skills.maxBy { it.value }
        val weakest = skills.minBy { it.value }
        // Keys match when only one skill has sessions or all values tie, because maxBy and minBy
        // then pick the same first element.
        return if (strongest.key == weakest.key) "本周节奏很好，继续保持每天 15–25 分钟的短时游戏。"
        else "${strongest.name}表现很亮眼。下次可多安排 1 个${weakest.name}小游戏，保持轻松练习。"
    }

    private fun updateStreak() {
        val today = LocalDate.now(); val previous = prefs.getString("lastPlayDay", null)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        // The same day keeps the streak, yesterday adds one, a missing or unparsable date keeps
        // it, and any older day resets it to 1.
        streak = when (previous) { today -> streak; today.minusDays(1) -> streak + 1; null -> streak; else -> 1 }
        prefs.edit().putString("lastPlayDay", today.toString()).apply()
    }

    private fun save() {
        prefs.edit().putInt("coins", coins).putInt("xp", xp).putInt("streak", streak)
            .putString("lastChestDay", lastChestDay).putStringSet("unlocked", unlocked)
            .putInt("dailyLimitMinutes", dailyLimitMinutes)
            .putBoolean("soundEnabled", soundEnabled)
            .putString("records", JSONArray().apply {
                records.forEach { put(JSONObject().apply {
                    put("id", it.id); put("date", it.dateMillis); put("gameId", it.gameId); put("title", it.gameTitle)
                    put("score", it.score); put("stars", it.stars); put("seconds", it.seconds)
                    put("skills", JSONArray(it.skills))
                }) }
            }.toString()).apply()
    }

    /**
     * Any missing key or malformed entry fails the whole load and yields an empty history.
     */
    private fun loadRecords() = runCatching {
        val array = JSONArray(prefs.getString("records", "[]"))
        List(array.length()) { index -> array.getJSONObject(index).let { item ->
            val skills = item.getJSONArray("skills")
            ActivityRecord(item.getString("id"), item.getLong("date"), item.getString("gameId"), item.getString("title"),
                item.getInt("score"), item.getInt("stars"), item.getInt("seconds"), List(skills.length()) { skills.getString(it) })
        } }
    }.getOrDefault(emptyList())

    /**
     * Compares calendar days in the device time zone, while weekRecords uses a rolling window of 7
     * days in milliseconds.
     */
    private fun Long.isToday() = Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate() == LocalDate.now()

    companion object {
        const val PREFERENCES_NAME = "star_sprout_progress"
    }
}
