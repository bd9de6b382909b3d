/*
 * Renders a maze board and advances the player one step per call, enforcing walls, monsters,
 * pickups and the locked exit. MazeMap only centres mazeMapContent inside a BoxWithConstraints.
 * mazeGameStep reads and writes state holders that the caller owns, so each step builds on the
 * results of the one before. Once the finished flag is set, later calls do nothing. The score is
 * handed to onComplete inside the given scope.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun MazeMap(
    maze: Array<IntArray>,
    rows: Int,
    columns: Int,
    player: MazePoint,
    trail: Set<MazePoint>,
    keyPoints: Set<MazePoint>,
    collectedKeys: Set<MazePoint>,
    bubblePoint: MazePoint,
    hasBubble: Boolean,
    monsterPoints: Set<MazePoint>,
    defeatedMonsters: Set<MazePoint>,
    exitUnlocked: Boolean,
    isWalking: Boolean,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        mazeMapContent(columns, rows, player, trail, maze, exitUnlocked, keyPoints, hasBubble, bubblePoint, monsterPoints, collectedKeys, defeatedMonsters, isWalking)
    }
}

private fun mazeGameStep(
    maze: Array<IntArray>,
    rows: Int,
    columns: Int,
    speaker: GameSpeaker,
    monsterPoints: Set<MazePoint>,
    scope: CoroutineScope,
    keyPoints: Set<MazePoint>,
    bubblePoint: MazePoint,
    exit: MazePoint,
    finishedState: MutableState<Boolean>,
    playerState: MutableState<MazePoint>,
    feedbackState: MutableState<String>,
    wrongAttemptState: MutableIntState,
    defeatedMonstersState: MutableState<Set<MazePoint>>,
    hasBubbleState: MutableState<Boolean>,
    trailState: MutableState<Set<MazePoint>>,
    movesState: MutableIntState,
    isWalkingState: MutableState<Boolean>,
    collectedKeysState: MutableState<Set<MazePoint>>,
    onComplete: suspend (Int) -> Unit,
    direction: MazeDir,
) {
    // These delegates write straight through to the holders, so the caller and the map see every
    // change.
    var player by playerState
    var moves by movesState
    var finished by finishedState
    var isWalking by isWalkingState
    var wrongAttempt by wrongAttemptState
    var trail by trailState
    var collectedKeys by collectedKeysState
    var hasBubble by hasBubbleState
    var defeatedMonsters by defeatedMonstersState
    var feedback by feedbackState

    // After a win, further direction inputs are ignored and no longer count as moves or wrong
    // attempts.
    if (finished) return
    // A cell can be left in a direction only when that direction's bit is clear.
    val hasDoor = maze[player.row][player.column] and direction.bit == 0
    val next = MazePoint(player.row + direction.row, player.column + direction.column)
    // One check covers both walls and the grid edge, so maze is only ever indexed at the player's
    // current cell.
    if (!hasDoor || next.row !in 0 until rows || next.column !in 0 until columns) {
        feedback = "前面是树篱，换一条路试试。"
        wrongAttempt += 1
        speaker.oops()
        return
    }
    // An undefeated monster blocks the step only without the bubble; with it, the move goes ahead
    // and the when below defeats the monster.
    if (next in monsterPoints && next !in defeatedMonsters && !hasBubble) {
        feedback = "捣蛋怪挡住了小路！先绕开它，去找魔法泡泡。"
        wrongAttempt += 1
        speaker.oops()
        return
    }
    player = next
    // trail is a set, so revisited cells add nothing, while moves counts every step.
    trail = trail + next
    moves += 1
    isWalking = true
    scope.launch { delay(180); isWalking = false }
    when {
        next in keyPoints && next !in collectedKeys -> {
            collectedKeys = collectedKeys + next
            feedback = "拿到一把闪亮钥匙！继续出发。"
            speaker.wonderful()
        }
        next == bubblePoint && !hasBubble -> {
            hasBubble = true
            feedback = "拿到魔法泡泡，现在可以击退捣蛋怪啦！"
            speaker.wonderful()
        }
        next in monsterPoints && next !in defeatedMonsters -> {
            defeatedMonsters = defeatedMonsters + next
            feedback = "砰！魔法泡泡击退了捣蛋怪！"
            speaker.wonderful()
        }
        else -> feedback = "小狐狸正在沿着森林小路前进。"
    }
    // The exit is checked after the pickups, so a key lying on the exit cell already counts here.
    if (next == exit) {
        if (collectedKeys.size == keyPoints.size && defeatedMonsters.size == monsterPoints.size) {
            finished = true
            feedback = "全部任务完成，宝箱打开啦！"
            speaker.wonderful()
            // Each move beyond the expected count costs a point, down to a floor of 62.
            val optimalMoves = rows + columns + 16
            val score = max(62, 100 - max(0, moves - optimalMoves))
            scope.launch { onComplete(score) }
        } else {
            // The player stays on the exit cell, and stepping off and back checks again.
            feedback = "宝箱还锁着，找齐钥匙并击退两个捣蛋怪吧！"
            wrongAttempt += 1
            speaker.oops()
        }
    }
}
