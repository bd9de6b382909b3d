/*
 * Checks the stored-progress rules under Robolectric: ProgressStore's rewards, clamps, streak,
 * daily chest, shop, limits and skill estimates, GameCatalog's loading and daily rotation, and
 * LevelRotation's repeated picks. Most store cases build a ProgressStore on the application
 * context and act on it. Several then build a second store on the same context to show that the
 * values come back from SharedPreferences. The expected coin totals assume each test starts with
 * empty stored progress. There a store holds 80 coins, as the shop case shows: 81 is refused and
 * 50 leaves 30.
 */
package com.eldevan.starsprout.data

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Written directly in the streak case, so the last play day lies in the past before any store
     * is built.
     */
    private val prefs get() = context.getSharedPreferences(ProgressStore.PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * Every game built here is available and in the learning category, with its id in both of its
     * first two fields; only the id and the skills vary.
     */
    private fun game(id: String, vararg skills: String) =
        GameDefinition(id, id, "", GameCategory.LEARNING, "", 5, true, skills.toList())

    @Test fun finishGrantsCoinsAndXpAndKeepsStarsInRange() {
        val store = ProgressStore(context)
        // Out-of-range input is clamped before it is stored: score 150 → 100, stars 7 → 3, seconds
        // 0 → 1. Coins rise by 15 for three stored stars; the later cases expect 10 for two stars
        // and 5 for one.
        store.finish(game("maze", "logic"), score = 150, stars = 7, seconds = 0)
        assertEquals(80 + 15, store.coins)
        assertEquals(60, store.xp)
        val record = store.records.first()
        assertEquals(listOf(100, 3, 1), listOf(record.score, record.stars, record.seconds))
        // records lists the newest round first, so first() is now this round: score -4 → 0 and
        // stars 0 → 1, and its one star lifts the coins from 95 to 100.
        store.finish(game("maze"), score = -4, stars = 0, seconds = 30)
        assertEquals(listOf(0, 1), store.records.first().let { listOf(it.score, it.stars) })
        assertEquals(100, store.coins)
        // A second store reads both records and the coins back, and the oldest record keeps its
        // game's skill list.
        val reloaded = ProgressStore(context)
        assertEquals(2, reloaded.records.size)
        assertEquals(100, reloaded.coins)
        assertEquals(listOf("logic"), reloaded.records.last().skills)
    }

    @Test fun streakGrowsOnConsecutiveDaysAndResetsAfterAGap() {
        // commit() writes synchronously, so the store built next already sees yesterday's date and
        // a streak of 4.
        prefs.edit().putString("lastPlayDay", LocalDate.now().minusDays(1).toString()).putInt("streak", 4).commit()
        // A play one day after the last one raises the streak to 5; a second play on the same day
        // leaves it at 5.
        ProgressStore(context).apply { finish(game("a"), 50, 2, 10); assertEquals(5, streak) }
        ProgressStore(context).apply { finish(game("a"), 50, 2, 10); assertEquals(5, streak) }
        // A three-day gap makes the next play restart the streak at 1.
        prefs.edit().putString("lastPlayDay", LocalDate.now().minusDays(3).toString()).commit()
        ProgressStore(context).apply { finish(game("a"), 50, 2, 10); assertEquals(1, streak) }
    }

    @Test fun chestOncePerDayAfterTheListedGames() {
        val store = ProgressStore(context)
        // No chest until a listed game has been finished. After one two-star round the chest pays
        // 30 (80 + 10 + 30), and a second claim right after is refused.
        assertFalse(store.claimChest(listOf("maze")))
        store.finish(game("maze"), 80, 2, 20)
        assertTrue(store.claimChest(listOf("maze")))
        assertEquals(80 + 10 + 30, store.coins)
        assertFalse(store.claimChest(listOf("maze")))
    }

    @Test fun decorationsAndLimitsAndSound() {
        val store = ProgressStore(context)
        assertFalse(store.buyDecoration("cloudRug", 10))
        // 81 is more than the 80 starting coins and is refused; 50 is accepted, and buying the
        // same id again is refused, leaving 30.
        assertFalse(store.buyDecoration("castle", 81))
        assertTrue(store.buyDecoration("castle", 50))
        assertFalse(store.buyDecoration("castle", 1))
        assertEquals(30, store.coins)
        // The daily limit is clamped into 10..40 minutes: 5 → 10 and 90 → 40.
        store.setDailyLimit(5); assertEquals(10, store.dailyLimitMinutes)
        store.setDailyLimit(90); assertEquals(40, store.dailyLimitMinutes)
        store.updateSoundEnabled(false)
        val reloaded = ProgressStore(context)
        assertEquals(40, reloaded.dailyLimitMinutes)
        assertFalse(reloaded.soundEnabled)
        assertTrue("castle" in reloaded.unlocked)
    }

    @Test fun skillsAndRecommendation() {
        val store = ProgressStore(context)
        // Before any round the text is a fixed getting-started line. After one strong math round
        // it changes, and after a weak English round it switches to a text about both results.
        assertEquals("先完成一次今日冒险，我们就能开始了解孩子的能力特点。", store.recommendation())
        store.finish(game("a", "math"), 90, 3, 10)
        assertEquals("本周节奏很好，继续保持每天 15–25 分钟的短时游戏。", store.recommendation())
        store.finish(game("b", "english"), 20, 1, 10)
        val math = store.skillSnapshots().first { it.key == "math" }
        // Expected estimates after the two rounds, within 1e-4: math 0.9 × 0.82 + 0.015 ≈ 0.753,
        // and memory 0.12 × 0.82 ≈ 0.098, although memory was in neither game's skill list.
        assertEquals(.9f * .82f + .015f, math.value, 1e-4f)
        assertEquals(.12f * .82f, store.skillSnapshots().first { it.key == "memory" }.value, 1e-4f)
        assertEquals("数学表现很亮眼。下次可多安排 1 个英语小游戏，保持轻松练习。", store.recommendation())
    }

    @Test fun catalogLoadsAndRotatesDailyGames() {
        val games = GameCatalog.load(context)
        // The asset catalog must list 51 games with distinct ids, all of them available.
        assertEquals(51, games.size)
        assertEquals(51, games.map { it.id }.toSet().size)
        assertTrue(games.all { it.available })
        // A context whose assets throw IOException makes load return an empty list rather than
        // throw.
        val broken = object : ContextWrapper(context) {
            override fun getAssets(): AssetManager = throw java.io.IOException("no assets")
        }
        assertEquals(emptyList<GameDefinition>(), GameCatalog.load(broken))

        val day = LocalDate.ofEpochDay(20_000)
        // The pick is fixed for a given list and date: epoch day 20 000 gives these five ids, and
        // a one-game pick five days later gives space-trip.
        val daily = GameCatalog.dailyGames(games, day)
        assertEquals(listOf("memory-match", "magic-closet", "pet-care", "magic-builder", "magic-bakery"), daily.map { it.id })
        assertEquals("space-trip", GameCatalog.dailyGames(games, day.plusDays(5), 1).single().id)
        val someUnavailable = games.map { if (it.id == "maze") it.copy(available = false) else it }
        // An unavailable game never appears, even in a 14-game pick.
        assertFalse(GameCatalog.dailyGames(someUnavailable, day, 14).any { it.id == "maze" })
    }

    @Test fun levelRotationNeverRepeatsTheLastIndex() {
        // The test relies on nextIndex remembering the last pick for each key: thirty further
        // calls with three choices never give the same index twice in a row, and with one choice
        // only 0 is possible.
        var last = LevelRotation.nextIndex("rotation-test", 3)
        repeat(30) {
            val next = LevelRotation.nextIndex("rotation-test", 3)
            assertNotEquals(last, next)
            last = next
        }
        assertEquals(0, LevelRotation.nextIndex("rotation-test", 1))
        // indices with these arguments must return four distinct indices.
        val picked = LevelRotation.indices("rotation-test-2", 4, 6)
        assertEquals(4, picked.toSet().size)
    }
}
