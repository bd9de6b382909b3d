package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.Ink
import com.eldevan.starsprout.ui.theme.Mango
import kotlin.Pair

private fun readSelectedBase(selectedBase: MutableState<String>): String = selectedBase.value

private fun writeSelectedBase(selectedBase: MutableState<String>, value: String) {
    selectedBase.value = value
}

private fun readShakes(shakes: MutableIntState): Int = shakes.intValue

private fun writeShakes(shakes: MutableIntState, value: Int) {
    shakes.intValue = value
}

private fun readCupOffset(cupOffset: MutableState<Offset>): Offset = cupOffset.value

private fun writeCupOffset(cupOffset: MutableState<Offset>, value: Offset) {
    cupOffset.value = value
}

private fun readSealed(sealed: MutableState<Boolean>): Boolean = sealed.value

private fun writeSealed(sealed: MutableState<Boolean>, value: Boolean) {
    sealed.value = value
}

private fun readCompleted(completed: MutableState<Boolean>): Boolean = completed.value

private fun writeCompleted(completed: MutableState<Boolean>, value: Boolean) {
    completed.value = value
}

private fun readFeedback(feedback: MutableState<String>): String = feedback.value

private fun writeFeedback(feedback: MutableState<String>, value: String) {
    feedback.value = value
}

/**
 * Only the second element of the pair is read; the first may be of any type.
 */
private fun magicBakeryChooseIngredient(
    chosen: SnapshotStateList<String>,
    item: Pair<*, String>,
    feedback: MutableState<String>
) {
    // Only distinct ingredient names are added, so tapping the same ingredient twice never counts
    // toward the two-ingredient threshold below.
    if (!chosen.contains(item.second)) {
        chosen.add(item.second)
    }
    // Feedback is rewritten on every tap, including duplicates, and switches once at least two
    // distinct ingredients are chosen.
    writeFeedback(
        feedback,
        if (chosen.size >= 2) {
            "\u6293\u4f4f\u4e2d\u95f4\u7684\u676f\u5b50\u5de6\u53f3\u6447\u4e09\u6b21\u3002"
        } else {
            "\u518d\u653e\u4e00\u79cd\u914d\u6599\u5427\u3002"
        }
    )
}

private fun magicBakeryFinishSealed(
    speaker: GameSpeaker,
    sealed: MutableState<Boolean>,
    feedback: MutableState<String>
) {
    // The sealed flag is set before the sound and the new feedback text.
    writeSealed(sealed, true)
    speaker.wonderful()
    writeFeedback(feedback, "\u5b8c\u6210\u5566\uff0c\u70b9\u51fb\u9001\u7ed9\u5c0f\u4f19\u4f34\u3002")
}

private fun magicBakeryFinishComplete(
    speaker: GameSpeaker,
    onComplete: (Int, Int) -> Unit,
    completed: MutableState<Boolean>
) {
    // The completed flag is set before the callback runs, so the flag is already true when
    // onComplete is invoked.
    writeCompleted(completed, true)
    speaker.wonderful()
    // The callback always receives the fixed values 100 and 3.
    onComplete(100, 3)
}

@Composable
private fun MilkTeaChoice(title: String, icon: String, selected: Boolean, action: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .background(if (selected) Mango else Color.White.copy(alpha = 0.14f), RoundedCornerShape(14.dp))
            .border(2.dp, Color.White.copy(alpha = 0.56f), RoundedCornerShape(14.dp))
            .clickable(onClick = action)
            .padding(horizontal = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(icon, fontSize = 20.sp)
        Spacer(Modifier.width(7.dp))
        // The weight lets the title take the leftover row width, which pushes the check mark to
        // the trailing edge.
        Text(
            title,
            Modifier.weight(1f),
            color = if (selected) Ink else Color.White,
            fontWeight = FontWeight.ExtraBold
        )
        // Selection shows three ways at once: mango background, ink text and this check mark.
        if (selected) Text("✓", color = Ink, fontWeight = FontWeight.Black)
    }
}
