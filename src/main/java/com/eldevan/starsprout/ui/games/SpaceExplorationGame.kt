/*
 * Runs a short planet quiz as one composable. A remembered list of questions is drawn into a
 * per-session order of indices, and a round counter walks that order. Each tap goes through
 * answer(), which updates the shared state and speaks feedback. Once the correct planet is chosen
 * the round locks, and a LaunchedEffect keyed on that lock waits, then either resets state for the
 * next round or reports the final score to onComplete. The layout reads the same state to pick the
 * clue, the card colours and whether the fact card is shown.
 */
package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.LevelRotation
import com.eldevan.starsprout.ui.Feedback
import com.eldevan.starsprout.ui.kidCard
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.mint
import com.eldevan.starsprout.ui.theme.purple
import kotlinx.coroutines.delay

@Composable
fun SpaceExplorationGame(onComplete: (Int, Int) -> Unit) {
    // Kept with remember so the list, and the indices that point into it, stay the same across
    // recompositions.
    val questions = remember {
        listOf(
            SpaceQuestion("水星", "☄️", "我是离太阳最近、跑得最快的行星。", "水星绕太阳一圈只需要约 88 天。", listOf("水星", "火星", "海王星")),
            SpaceQuestion("金星", "🌕", "我是太阳系里最热的行星，天空有厚厚的云。", "金星和地球大小很接近。", listOf("土星", "金星", "地球")),
            SpaceQuestion("地球", "🌍", "我有蓝色海洋，也是我们的家。", "地球表面大约七成是水。", listOf("地球", "木星", "天王星")),
            SpaceQuestion("火星", "🔴", "大家叫我红色星球。", "火星上有太阳系最高的火山。", listOf("火星", "水星", "金星")),
            SpaceQuestion("木星", "🟠", "我是太阳系里个头最大的行星。", "木星的大红斑是一场巨大的风暴。", listOf("海王星", "木星", "地球")),
            SpaceQuestion("土星", "🪐", "我戴着最显眼、最漂亮的光环。", "土星环主要由冰块和岩石组成。", listOf("土星", "火星", "天王星")),
            SpaceQuestion("天王星", "🔵", "我像躺着一样，侧着身子绕太阳转。", "天王星的自转轴几乎横躺着。", listOf("金星", "天王星", "木星")),
            SpaceQuestion("海王星", "🌊", "我是离太阳最远的行星，风也非常猛烈。", "海王星呈现漂亮的深蓝色。", listOf("水星", "海王星", "土星"))
        )
    }
    // Remembered once, so the order of questions is fixed for the session; session.size is the
    // number of rounds, and each entry is used as an index into questions.
    val session = remember { LevelRotation.indices("space-trip", questions.size, 5) }
    var round by remember { mutableIntStateOf(0) }
    // Counts only rounds solved with no wrong pick before the right one.
    var firstTry by remember { mutableIntStateOf(0) }
    var roundHadMistake by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<String?>(null) }
    var locked by remember { mutableStateOf(false) }
    var feedback by remember { mutableStateOf("读线索，找到正确的星球") }
    // The coerce keeps the lookup inside session even though round is only advanced while it is
    // below lastIndex.
    val current = questions[session[round.coerceAtMost(session.lastIndex)]]
    val speaker = rememberGameSpeaker()

    // A wrong pick leaves the round open so the child can try again, while a right pick locks it
    // and hands control to the LaunchedEffect below.
    fun answer(choice: String) {
        // Guards against taps arriving after the round is locked, in addition to the disabled
        // clickable.
        if (locked) return
        selected = choice
        when {
            choice == current.answer -> {
                locked = true
                // Example with 5 rounds: mistakes in two of them leave firstTry at 3, which is
                // later passed as resultFromFirstTries(3, 5).
                if (!roundHadMistake) firstTry += 1
                feedback = "天文线索：${current.fact}"
                speaker.speak(if (roundHadMistake) "坚持答对了。${current.fact}" else "答对了。再记住：${current.fact}")
            }

            else -> {
                // Set before the later correct answer, so that round no longer counts as first-try
                // and the spoken praise switches to the persistence message.
                roundHadMistake = true
                feedback = current.fact
                speaker.speak("再听一次线索。${current.emoji}。${current.clue}")
            }
        }
    }

    // Once a round is solved, pause briefly, then move to the next station or finish the game.
    LaunchedEffect(locked) {
        // Setting locked back to false relaunches this effect, but that run does nothing because
        // of this check.
        if (locked) {
            delay(1450)
            // On the last round locked is never cleared, so the choices stay disabled after
            // onComplete is called.
            if (round == session.lastIndex) {
                val result = resultFromFirstTries(firstTry, session.size)
                onComplete(result.score, result.stars)
            } else {
                // The other per-round state is cleared here as well, so the next round starts with
                // no highlight and no recorded mistake.
                round += 1
                selected = null
                locked = false
                roundHadMistake = false
                feedback = "读线索，找到正确的星球"
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().widthIn(max = 820.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(
                "太空探索队",
                color = ink,
                fontSize = 23.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.weight(1f))
            // The round is stored zero-based and shown one-based, for example round 0 of 5
            // displays as 1/5.
            Text("第 ${round + 1}/${session.size} 站", color = purple, fontWeight = FontWeight.Bold)
        }

        Row(
            Modifier
                .fillMaxWidth()
                .background(Brush.linearGradient(listOf(Color(0xFF35358E), purple)), RoundedCornerShape(28.dp))
                .padding(22.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                current.emoji,
                fontSize = 70.sp
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                Text(
                    "🔭 天文线索",
                    color = Color.White.copy(alpha = 0.82f),
                    fontWeight = FontWeight.Bold
                )
                Text(
                    current.clue,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            current.choices.forEach { choice ->
                val background = when {
                    // The answer is checked first, so after a correct pick the chosen card turns
                    // mint rather than the mango used for selections.
                    locked && choice == current.answer -> mint.copy(alpha = 0.25f)
                    // A wrong pick stays highlighted in mango until another card is tapped.
                    selected == choice -> mango.copy(alpha = 0.2f)
                    else -> Color.White
                }
                Column(
                    Modifier
                        .weight(1f)
                        .height(112.dp)
                        .background(background, RoundedCornerShape(22.dp))
                        .clickable(enabled = !locked) { answer(choice) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Looks up an icon by planet name, falling back to a sparkle for any name not
                    // in the map.
                    Text(
                        mapOf(
                            "水星" to "☄️",
                            "金星" to "🌕",
                            "地球" to "🌍",
                            "火星" to "🔴",
                            "木星" to "🟠",
                            "土星" to "🪐",
                            "天王星" to "🔵",
                            "海王星" to "🌊"
                        )[choice] ?: "✨",
                        fontSize = 40.sp
                    )
                    Text(
                        choice,
                        color = ink,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // The fact card appears only while the round is locked, which here means during the pause
        // after a correct answer.
        if (locked) {
            Row(
                Modifier.fillMaxWidth().kidCard(14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("💡", fontSize = 30.sp)
                Text(
                    current.fact,
                    color = ink,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // Whether the message counts as good is decided by its text: the opening prompt and the
        // post-success message both contain the clue word, while the bare fact shown after a wrong
        // pick is marked good only if its text happens to contain one of the two phrases.
        Feedback(feedback, good = feedback.contains("线索") || feedback.contains("找到了"))
        // The weighted spacer takes up the leftover height, keeping the content grouped toward the
        // top.
        Spacer(Modifier.weight(1f))
    }
}
