/*
 * Runs one round of the game a definition names, choosing its composable by id and passing every
 * game the same finish callback. When a game reports its score and stars, the callback measures
 * the play time, saves the result to the store once, and shows a dialog with score, stars and
 * coins. The dialog's button clears the result and bumps a round counter, which rebuilds the game
 * from fresh state and restarts the clock. The ids "story-chain" and "picture-book" count as
 * storybook games: they hide the title and draw edge to edge instead of inside the scaffold
 * insets. A back arrow calls onBack, and an entertainment-time button sits at the end of the top
 * bar.
 */
package com.eldevan.starsprout.ui

import android.os.SystemClock
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.GameDefinition
import com.eldevan.starsprout.data.ProgressStore
import com.eldevan.starsprout.ui.games.*
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.softInk

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GameHost(
    game: GameDefinition,
    store: ProgressStore,
    entertainmentTime: EntertainmentTimeController,
    onBack: () -> Unit
) {
    // Null while a round is being played. Once set, it blocks further saves through finish and
    // makes the result dialog appear below.
    var result by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Round counter that is bumped only by the dialog's button. The start time, the finish
    // callback and the keyed game subtree all depend on it, so each bump gives a new round.
    var playKey by remember { mutableIntStateOf(0) }
    // Because this is remembered with playKey as its key, each new round gets a new holder stamped
    // with the current time. Since finish is keyed on this holder, finish is rebuilt too and reads
    // the new round's start.
    val started = remember(playKey) { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    val storybook = game.id == "story-chain" || game.id == "picture-book"
    // Each game receives this single lambda. The result check makes repeated calls within one
    // round save only the first score and stars, because result is read from state each time the
    // lambda runs.
    val finish = remember(store, game, started) {
        { score: Int, stars: Int ->
            if (result == null) {
                // Elapsed milliseconds are turned into whole seconds by integer division, so
                // fractions are dropped. For example, a start at 10000 ms and a finish at 73500 ms
                // give 63500 / 1000 = 63 seconds.
                val elapsed = ((SystemClock.elapsedRealtime() - started.longValue) / 1000L).toInt()
                // The result is saved before result is set. A call to finish therefore both
                // records progress and opens the dialog in the same step.
                store.finish(game, score, stars, elapsed)
                result = score to stars
            }
        }
    }
    // Both the scaffold and the top bar are transparent, so the AppBackground drawn inside the
    // content shows behind the bar as well.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { if (!storybook) Text(game.title, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    Surface(
                        onClick = onBack,
                        shape = RoundedCornerShape(18.dp),
                        color = Color.White.copy(alpha = 0.92f),
                        border = BorderStroke(2.dp, mango.copy(alpha = 0.78f))
                    ) { Text("←", modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), color = ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold) }
                },
                actions = { EntertainmentTimeButton(entertainmentTime, Modifier.padding(end = 10.dp)) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent, titleContentColor = Color.White)
            )
        },
        containerColor = Color.Transparent
    ) { insets ->
        AppBackground {
            // Storybook games skip the inset padding, so their stage also fills the area under the
            // top bar. Every other game is padded clear of the bar.
            StorybookGameStage(
                Modifier.fillMaxSize().then(if (storybook) Modifier else Modifier.padding(insets)),
                storybook
            ) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Restarting a round changes playKey, which recreates the game from scratch.
                key(playKey) {
                    // Any id not listed here shows a placeholder text. That placeholder never
                    // calls finish, so no result or dialog can appear for it. "hidden-objects" is
                    // the only entry that configures a shared blaster composable with its own
                    // title, launcher and rounds instead of using a dedicated game.
                    when (game.id) {
                        "clock-master" -> ClockMasterGame(finish)
                        "schulte-grid" -> SchulteGridGame(finish)
                        "english-listen" -> EnglishListeningGame(finish)
                        "free-canvas" -> MagicBoardGame(finish)
                        "word-shooter" -> WordShooterGame(finish)
                        "kid-sudoku" -> KidSudokuGame(finish)
                        "tangram" -> TangramGame(finish)
                        "little-lab" -> LittleLabGame(finish)
                        "spot-difference" -> PictureSpotDifferenceGame(finish)
                        "supermarket" -> SupermarketGame(finish)
                        "hidden-objects" -> BubbleBlasterGame(
                            gameId = game.id,
                            title = "寻找隐藏物",
                            subtitle = "发现目标，砰地射中它",
                            launcher = "🏹",
                            rounds = ObservationBlasterRounds.hidden,
                            onComplete = finish
                        )
                        "draw-guess" -> DrawGuessGame(finish)
                        "jigsaw" -> StoryPuzzleGame(finish)
                        "chinese-match" -> ChineseMatchGame(finish)
                        "number-slider" -> NumberSliderGame(finish)
                        "silly-scene" -> SillySceneGame(finish)
                        "sentence-maker" -> SentenceMakerGame(finish)
                        "reaction" -> ReactionGame(finish)
                        "rhythm-tap" -> RhythmPlanetGame(finish)
                        "picture-book" -> PictureBookGame(finish)
                        "pattern" -> PatternGame(finish)
                        "route-memory" -> RouteMemoryGame(finish)
                        "animal-sounds" -> AnimalSoundsGame(finish)
                        "memory-match" -> MemoryMatchGame(finish)
                        "radical-builder" -> RadicalBuilderGame(finish)
                        "little-detective" -> LittleDetectiveGame(finish)
                        "magic-bakery" -> MagicBakeryGame(finish)
                        "magic-closet" -> MagicClosetGame(finish)
                        "red-light" -> RedLightGreenLightGame(finish)
                        "maze" -> MazeGame(finish)
                        "make-ten" -> MakeTenGame(finish)
                        "phonics-train" -> PhonicsTrainGame(finish)
                        "rotating-blocks" -> RotatingBlocksGame(finish)
                        "pet-care" -> PetCareGame(finish)
                        "space-trip" -> VideoLibraryGame(finish)
                        "instrument-ears" -> InstrumentEarsGame(finish)
                        "word-builder" -> WordBuilderGame(finish)
                        "tracking-balls" -> TrackingBallsGame(finish)
                        "whats-missing" -> WhatsMissingGame(finish)
                        "magic-builder" -> MagicBuilderGame(finish)
                        "fruit-catcher" -> FruitCatcherGame(finish)
                        "color-trap" -> ColorTrapGame(finish)
                        "simon-directions" -> SimonDirectionsGame(finish)
                        "math-battle" -> MathBattleGame(finish)
                        "sequence-memory" -> SequenceMemoryGame(finish)
                        "idiom-pictures" -> PictureWordGame(finish)
                        "story-chain" -> StoryChainGame(finish)
                        "one-line" -> OneLineGame(finish)
                        "odd-one-out" -> OddOneOutGame(finish)
                        "number-flash" -> NumberFlashGame(finish)
                        "ai-draw-guess" -> StarSketchGuessGame(finish)
                        else -> Text("这个游戏正在建造中")
                    }
                }
            }
            }
        }
    }
    // onDismissRequest does nothing, so tapping outside the dialog or pressing back does not close
    // it. Only the button closes it, by clearing result, bumping playKey and resetting the start
    // time, which starts the next round.
    result?.let { (score, stars) ->
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                PrimaryButton("下一关", onClick = {
                    result = null
                    playKey += 1
                    started.longValue = SystemClock.elapsedRealtime()
                })
            },
            title = {
                Text(
                    text = if (stars == 3) "🎉  太棒啦！" else "🌟  游戏完成！",
                    color = ink, fontWeight = FontWeight.Bold
                )
            },
            text = {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    StarRow(stars, 34)
                    // Coins shown are five per star, so 3 stars display 15 coins, and 3 is also
                    // the only star count that gets the celebratory title above.
                    Text("得分 $score · 获得 ${stars * 5} 金币", color = softInk, fontWeight = FontWeight.Bold)
                }
            },
            shape = RoundedCornerShape(30.dp)
        )
    }
}
