/*
 * Picks one screen for the app from three saved values: a welcome screen until the storybook is
 * opened, then a running game, a category shelf, or the category hall. A loop refreshes the
 * entertainment-time controller once a second. The controller's setup and lock flags decide which
 * dialog is drawn over the screen.
 */
package com.eldevan.starsprout.ui

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.eldevan.starsprout.data.GameCatalog
import com.eldevan.starsprout.data.GameCategory
import com.eldevan.starsprout.data.GameDefinition
import com.eldevan.starsprout.data.ProgressStore
import kotlinx.coroutines.delay

@Composable
fun StarSproutApp() {
    val context = LocalContext.current
    val games = remember { GameCatalog.load(context) }
    val progress = remember { ProgressStore(context.applicationContext) }
    val entertainmentTime = remember {
        EntertainmentTimeController(context.applicationContext)
    }
    var storybookOpened by rememberSaveable { mutableStateOf(false) }
    // Stored as the enum name string and resolved back below; a name matching no entry gives null,
    // so the hall shows.
    var modalCategoryName by rememberSaveable { mutableStateOf<String?>(null) }
    var activeGameId by rememberSaveable { mutableStateOf<String?>(null) }
    val category = modalCategoryName?.let { name ->
        GameCategory.entries.firstOrNull { it.name == name }
    }
    // An id that matches no catalog game gives null, so the screen falls through to the shelf or
    // hall.
    val activeGame = activeGameId?.let { id -> games.firstOrNull { it.id == id } }

    // At most one handler is enabled: the game closes before the shelf. On the hall neither is
    // enabled, so back is left to the system.
    BackHandler(enabled = activeGame != null) { activeGameId = null }
    BackHandler(enabled = activeGame == null && category != null) { modalCategoryName = null }

    // Keyed on Unit, so the loop starts once and runs until this composable leaves composition.
    LaunchedEffect(Unit) {
        while (true) {
            entertainmentTime.refresh()
            delay(1_000)
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        when {
            !storybookOpened -> FairytaleWelcomeScreen(onOpen = {
                storybookOpened = true
                entertainmentTime.showInitialSetup()
            })
            activeGame != null -> GameHost(
                game = activeGame,
                store = progress,
                entertainmentTime = entertainmentTime,
                onBack = { activeGameId = null }
            )
            category != null -> CategoryShelfScreen(
                category = category,
                catalog = games,
                entertainmentTime = entertainmentTime,
                onBack = { modalCategoryName = null },
                onSelectGame = { activeGameId = it.id }
            )
            else -> CategoryHallScreen(
                catalog = games,
                entertainmentTime = entertainmentTime,
                onSelectCategory = { selected ->
                    when (selected) {
                        // These two categories open a fixed game directly instead of a shelf; if
                        // that id is missing from the catalog, the hall stays shown.
                        GameCategory.STORYBOOKS -> activeGameId = "story-chain"
                        GameCategory.VIDEO_SCIENCE -> activeGameId = "space-trip"
                        else -> modalCategoryName = selected.name
                    }
                }
            )
        }

        // The setup dialog is hidden while locked, so the lock dialog is never drawn together with
        // it.
        if (storybookOpened && entertainmentTime.setupVisible && !entertainmentTime.locked) {
            EntertainmentTimeSetupDialog(entertainmentTime)
        }
        if (entertainmentTime.locked) {
            EntertainmentTimeLockDialog(entertainmentTime)
        }
    }
}
