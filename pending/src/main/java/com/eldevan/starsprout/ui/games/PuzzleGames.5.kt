package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.random.Random

/**
 * 多个句子一句一句按顺序点选，搭成一个“开始-中间-结尾”的故事，帮助孩子理解故事顺序。
 */
@Composable
fun StoryPuzzleGame(
    speaker: GameSpeaker,
    rng: Random,
    onStarEarned: () -> Unit,
    configRepo: com.eldevan.starsprout.data.config.ConfigRepository
) {
    val challengedItems by configRepo.challengedTimelineOrders.collectAsState(
        initial = com.eldevan.starsprout.data.config.GameGenerators.defaultTimelineOrders()
    )
    // The puzzle set is rebuilt whenever the challenged timeline orders change. Until the flow
    // emits, it is built from the default orders.
    var puzzles by remember(challengedItems) {
        mutableStateOf(storyPuzzles(rng, challengedItems))
    }
    var round by remember { mutableIntStateOf(0) }
    // 已按正确次序搭出来的句子
    var picked by remember { mutableStateOf(listOf<String>()) }
    var selected by remember { mutableStateOf<String?>(null) }
    var firstTryCorrect by remember { mutableIntStateOf(0) }
    // "本轮是否出错" 追踪 —— 出错就不计 first-try。
    var roundHadMistake by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    var wrongAttempt by remember { mutableIntStateOf(0) }
    var stars by remember { mutableIntStateOf(0) }
    var feedback by remember { mutableStateOf<String?>(null) }
    var finished by remember { mutableStateOf(false) }

    fun restart() {
        // Restart uses a new generator seeded from the default Random rather than rng.
        puzzles = storyPuzzles(Random(Random.nextLong()), challengedItems)
        round = 0; picked = emptyList(); selected = null
        firstTryCorrect = 0; wrongAttempt = 0; locked = false; stars = 0
        roundHadMistake = false
        feedback = null; finished = false
    }

    // Runs again on every new round and every feedback change, so the narration key is set each
    // time.
    LaunchedEffect(round, feedback) { speaker.narrationKey = "games.story_timeline.narration" }

    // Valid only while round < puzzles.size. onReplay finishes the game instead of stepping past
    // the last story.
    val current = puzzles[round]

    // 选中重排顺序里正确的那句。
    fun pick(id: String) {
        // Once a story is complete, locked blocks further taps. Steps already placed are ignored,
        // so an id can never be added twice.
        if (locked || id in picked) return
        selected = id
        // The next expected step is the one at index picked.size. For example, after two correct
        // picks, steps[2] (the third sentence) is expected. This never overruns, because the round
        // locks as soon as every step is placed.
        val expected = current.steps[picked.size].id
        if (id == expected) {
            picked = picked + id
            if (picked.size == current.steps.size) {
                if (!roundHadMistake) firstTryCorrect++
                locked = true; feedback = "故事拼好啦！"; speaker.wonderful()
            } else {
                feedback = "接得对，故事继续"
            }
        } else {
            // Correct picks stay in place after a mistake, so the child carries on from the same
            // position. The flag holds until the next round starts.
            roundHadMistake = true
            wrongAttempt++; feedback = "想想看，故事是从哪里开始的？"; speaker.oops()
        }
    }

    GameScaffold(
        title = "故事时间线",
        subtitle = "把每一句按【开始 → 中间 → 结尾】排成完整的故事～",
        instructionText = if (finished) null else "先看这个故事会怎么讲，再把下面的句子按顺序排好！",
        narrationKey = "games.story_timeline.narration",
        progressLabel = if (finished) "棒极啦！" else "第 ${round + 1} / ${puzzles.size} 个故事",
        progressHint = when {
            finished -> "你把每个故事的顺序都排对了"
            locked -> "这个故事已经排好啦"
            else -> "搭到第 ${picked.size + 1} 句"
        },
        progressValue = round + 1,
        progressMax = puzzles.size,
        accent = Amber,
        onBack = {},
        autoExitOnBack = true,
        onSpeak = { speaker.keypad(cyrillic = false, text = it) },
        finished = finished,
        finishedStars = stars,
        onReplay = {
            val items = puzzles
            if (round < items.size - 1) {
                // Moving to the next story clears only per-round state. stars and firstTryCorrect
                // carry over.
                round++; picked = emptyList(); selected = null; feedback = null; locked = false
                wrongAttempt = 0; roundHadMistake = false
            } else {
                // On the last story, round is not incremented, so it stays a valid index.
                finished = true
            }
        },
        onRestart = { restart() },
    ) {
        if (!finished) {
            val puzzle = puzzles[round]
            FeedbackLine(feedback, locked)
            if (picked.isNotEmpty()) {
                // 已搭好的顺序。
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    for (id in picked) {
                        val step = puzzle.steps.first { it.id == id }
                        Text(
                            text = step.emoji,
                            fontSize = 34.sp,
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(Mint)
                                .border(2.dp, JadeDeep, RoundedCornerShape(12.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        )
                    }
                }
            }

            // 当前句子选项。
            val label = if (picked.isEmpty()) "从开头的句子开始" else "接着做这件事"
            Text(text = label, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            WrapRow6dp {
                for (step: StoryStep in puzzle.steps) {
                    if (step.id in picked) continue  // 已搭的不再列出
                    ChoiceButton(
                        label = step.emoji,
                        onClick = { pick(step.id) },
                        checkMark = selected == step.id && locked,
                    )
                }
            }
            StarRow(stars)
        }
    }
}
