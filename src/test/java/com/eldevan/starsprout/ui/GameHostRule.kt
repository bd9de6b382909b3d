package com.eldevan.starsprout.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.eldevan.starsprout.MainActivity
import com.eldevan.starsprout.data.GameCatalog
import com.eldevan.starsprout.data.ProgressStore
import com.eldevan.starsprout.ui.theme.StarSproutTheme
import org.junit.Assert.assertEquals

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Hosts the catalog's game [id] in GameHost as the app joins it: a real ProgressStore and
 * EntertainmentTimeController on the activity's context. Returns the store to check records in.
 */
fun AppRule.hostGame(id: String): ProgressStore {
    val game = GameCatalog.load(activity).first { it.id == id }
    val store = ProgressStore(activity.applicationContext)
    val time = EntertainmentTimeController(activity.applicationContext)
    // MainActivity has set its own content: replace it, as the app swaps in GameHost.
    runOnUiThread { activity.setContent { StarSproutTheme { GameHost(game, store, time, onBack = {}) } } }
    waitForIdle()
    return store
}

/** The result dialog is shown and the newest stored record is this game's, with [stars] kept in 1..3. */
fun AppRule.assertRoundRecorded(store: ProgressStore, id: String) {
    waitForIdle()
    onNodeWithText("下一关").assertExists()
    val record = store.records.first()
    assertEquals(id, record.gameId)
    assertEquals(true, record.stars in 1..3 && record.score in 0..100)
}
