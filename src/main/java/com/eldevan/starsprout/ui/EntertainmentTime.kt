/*
 * Draws the play-time controls in Compose: a gradient button that shows the current time label, a
 * setup dialog where a duration and a four-digit code are chosen, and a lock dialog that asks for
 * the code again. None of these composables keeps the time itself. They read unlimited, timeLabel,
 * setupCancelable and hasParentPin from EntertainmentTimeController, and every decision goes back
 * through showSettings, cancelSettings, beginSession or verifyUnlock. Each dialog keeps its own
 * choices and typed digits in remembered state, so that state starts over whenever the dialog
 * leaves composition. Both dialogs share the same digit filter, the same error-line pattern and
 * one private action button.
 */
package com.eldevan.starsprout.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk

/**
 * The whole pill is one click target that calls showSettings, and nothing else happens here on a
 * tap. The icon and label are read from the controller on each recomposition, so they follow it
 * only as far as its properties trigger recomposition.
 */
@Composable
fun EntertainmentTimeButton(
    controller: EntertainmentTimeController,
    modifier: Modifier = Modifier
) {
    // A transparent Surface colour lets the inner Row's gradient act as the visible fill. The
    // Surface still supplies the border, shadow, rounded clip and click handling.
    Surface(
        onClick = controller::showSettings,
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        color = Color.Transparent,
        border = BorderStroke(2.5.dp, Color(0xFFFFE29A)),
        shadowElevation = 10.dp
    ) {
        Row(
            modifier = Modifier
                .background(Brush.horizontalGradient(listOf(Color(0xFF6E55C8), Color(0xFF4A99F5))))
                .padding(horizontal = 14.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            Box(
                Modifier
                    .size(35.dp)
                    .background(Color.White.copy(alpha = 0.2f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // An infinity sign shows when the controller reports unlimited, and an hourglass
                // otherwise. The time text beside it comes from timeLabel.
                Text(if (controller.unlimited) "∞" else "⌛", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Black)
            }
            Column(horizontalAlignment = Alignment.Start) {
                Text("魔法时间", color = Color(0xFFFFEFC4), fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
                Text(controller.timeLabel, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            }
            Text("✦", color = Color(0xFFFFE29A), fontSize = 16.sp)
        }
    }
}

/**
 * A duration is picked with three quick chips or the slider, or unlimited is picked instead. The
 * start button then hands that choice and the typed digits to beginSession. Any string it returns
 * is shown as the error, and a null return clears the error.
 */
@Composable
fun EntertainmentTimeSetupDialog(controller: EntertainmentTimeController) {
    // 30f equals one of the chip values, so the 30-minute chip starts highlighted. These four
    // values live only while the dialog stays in composition.
    var presetMinutes by remember { mutableFloatStateOf(30f) }
    var presetUnlimited by remember { mutableStateOf(false) }
    var parentPinInput by remember { mutableStateOf("") }
    var dialogError by remember { mutableStateOf("") }
    // Back press and outside taps close the dialog only when setupCancelable is true. In the other
    // case both gestures do nothing. usePlatformDefaultWidth = false lets the content below fill
    // the whole window rather than the platform dialog width.
    val dialogProperties = DialogProperties(
        dismissOnBackPress = controller.setupCancelable,
        dismissOnClickOutside = controller.setupCancelable,
        usePlatformDefaultWidth = false
    )

    // This callback is reached only through the gestures enabled above, so cancelSettings runs
    // from here only in the cancelable case.
    Dialog(onDismissRequest = { controller.cancelSettings() }, properties = dialogProperties) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            MagicLobbyBackground()
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Brush.radialGradient(listOf(Color(0xAA28184F), Color(0xD80C1735))))
            )
            Text("✦", modifier = Modifier.align(Alignment.TopStart).padding(start = 54.dp, top = 42.dp), color = Color(0xFFFFE29A), fontSize = 36.sp)
            Text("✧  ✦", modifier = Modifier.align(Alignment.BottomEnd).padding(end = 58.dp, bottom = 42.dp), color = Color.White.copy(alpha = 0.85f), fontSize = 28.sp)
            // The card is capped at 720dp wide and 88% of the window height. The Column inside it
            // scrolls, so the code field and start button can still be reached on short screens.
            Surface(
                modifier = Modifier
                    .widthIn(max = 720.dp)
                    .fillMaxWidth()
                    .fillMaxHeight(0.88f)
                    .padding(24.dp),
                shape = RoundedCornerShape(38.dp),
                color = Color(0xFFFFF4D8),
                border = BorderStroke(5.dp, Color(0xFFFFD16F)),
                shadowElevation = 28.dp
            ) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .border(2.dp, Color.White.copy(alpha = 0.92f), RoundedCornerShape(33.dp))
                ) {
                    // This thin centred line is drawn before the Column, so the content paints
                    // over it.
                    Box(Modifier.align(Alignment.Center).fillMaxHeight().width(3.dp).background(Color(0xFFE9C98A).copy(alpha = 0.48f)))
                    Text("✦", modifier = Modifier.align(Alignment.TopStart).padding(18.dp), color = mango, fontSize = 25.sp)
                    Text("✦", modifier = Modifier.align(Alignment.BottomEnd).padding(18.dp), color = purple.copy(alpha = 0.65f), fontSize = 22.sp)
                    Column(
                        modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 30.dp, vertical = 22.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                    Row(verticalAlignment = Alignment.Top) {
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("✦  星光时间魔法  ✦", color = purple, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                            Text("请家长为这次乐园旅程选择时间", color = softInk, fontWeight = FontWeight.Bold)
                        }
                        // The close button appears under the same condition that enables back and
                        // outside dismissal. When setup is not cancelable, the start button is the
                        // only control that acts.
                        if (controller.setupCancelable) {
                            Surface(
                                onClick = controller::cancelSettings,
                                shape = CircleShape,
                                color = Color.White,
                                border = BorderStroke(2.dp, mango)
                            ) { Text("✕") }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Each chip is highlighted by comparing the truncated slider value, so
                        // dragging the slider to 60 also lights the 60-minute chip. Picking a chip
                        // sets the minutes, clears unlimited and clears any error.
                        listOf(15, 30, 60).forEach { minutes ->
                            TimeChoice("$minutes 分钟", !presetUnlimited && presetMinutes.toInt() == minutes, Modifier.weight(1f)) {
                                presetMinutes = minutes.toFloat(); presetUnlimited = false; dialogError = ""
                            }
                        }
                        // Unlimited leaves presetMinutes untouched, so the disabled slider keeps
                        // its last position. A chip is the way back to a finite time, because the
                        // slider cannot be moved while unlimited.
                        TimeChoice("∞ 无限制", presetUnlimited, Modifier.weight(1f)) { presetUnlimited = true; dialogError = "" }
                    }
                    Column(
                        Modifier.fillMaxWidth()
                            .background(Color.White.copy(alpha = 0.72f), RoundedCornerShape(22.dp))
                            .border(2.dp, sky.copy(alpha = 0.3f), RoundedCornerShape(22.dp))
                            .padding(14.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(if (presetUnlimited) "✨ 本次不限制娱乐时间" else "⏳ 滑动选择：${presetMinutes.toInt()} 分钟", color = ink, fontWeight = FontWeight.ExtraBold)
                        // The range 10 to 120 with 21 steps gives 23 stops, spaced 110 / 22 = 5
                        // minutes apart: 10, 15, … 120. Because of that, toInt() loses no fraction
                        // at a stop. Any move clears unlimited and the error.
                        Slider(
                            value = presetMinutes,
                            onValueChange = { presetMinutes = it; presetUnlimited = false; dialogError = "" },
                            enabled = !presetUnlimited,
                            valueRange = 10f..120f,
                            steps = 21,
                            colors = SliderDefaults.colors(
                                thumbColor = purple,
                                activeTrackColor = purple,
                                inactiveTrackColor = sky.copy(alpha = 0.3f)
                            )
                        )
                    }
                    // Only the prompt depends on hasParentPin. The same field and the same
                    // beginSession call serve both cases, so whether a code is being set or
                    // checked is decided by the controller.
                    Text(
                        if (controller.hasParentPin) "🔐 输入四位家长密码" else "🔐 首次使用，请设置四位家长密码",
                        color = softInk,
                        fontWeight = FontWeight.Bold
                    )
                    // Input keeps only digits, and only the first four of them: pasting "12a3456"
                    // leaves "1234". Any edit clears the error. A code shorter than four digits is
                    // still passed on exactly as typed.
                    OutlinedTextField(
                        value = parentPinInput,
                        onValueChange = { parentPinInput = it.filter(Char::isDigit).take(4); dialogError = "" },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("四位家长密码") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                        shape = RoundedCornerShape(18.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White.copy(alpha = 0.88f),
                            focusedBorderColor = purple,
                            unfocusedBorderColor = mango
                        )
                    )
                    if (dialogError.isNotEmpty()) Text(dialogError, color = coral, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // Unlimited sends null in place of minutes; otherwise the truncated slider
                    // value is sent, for example 45. A null return maps to the empty string, which
                    // hides the error line.
                    FairytaleTimeAction("✨  开启星光旅程") {
                        dialogError = controller.beginSession(if (presetUnlimited) null else presetMinutes.toInt(), parentPinInput) ?: ""
                    }
                    Text("时间结束后，魔法书会暂时合上", modifier = Modifier.align(Alignment.CenterHorizontally), color = softInk, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Selection changes only the colour, border, elevation and a leading star on the label. The click
 * goes straight to the caller, which owns all of the state changes.
 */
@Composable
private fun TimeChoice(
    label: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = if (selected) mango else Color.White.copy(alpha = 0.86f),
        border = BorderStroke(2.dp, if (selected) Color(0xFFFFB52E) else purple.copy(alpha = 0.2f)),
        shadowElevation = if (selected) 7.dp else 1.dp
    ) {
        Text(
            text = if (selected) "✦ $label" else label,
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 13.dp),
            color = ink,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.ExtraBold
        )
    }
}

/**
 * This full-width gradient button is used by both dialogs. As with the top button, a transparent
 * Surface lets the Box gradient be the visible fill while the border and shadow still show.
 */
@Composable
private fun FairytaleTimeAction(label: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        color = Color.Transparent,
        border = BorderStroke(3.dp, Color(0xFFFFD777)),
        shadowElevation = 10.dp
    ) {
        Box(
            Modifier
                .background(Brush.horizontalGradient(listOf(purple, Color(0xFF4A99F5))))
                .height(58.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(label, color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/**
 * The lock dialog cannot be dismissed. onDismissRequest is empty and both back and outside
 * dismissal are off, so the code field and the unlock button are the only controls.
 */
@Composable
fun EntertainmentTimeLockDialog(controller: EntertainmentTimeController) {
    // Both values are remembered only while this dialog is composed. Each time it appears again it
    // starts with an empty field and no error.
    var pinInput by remember { mutableStateOf("") }
    var dialogError by remember { mutableStateOf("") }
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            MagicLobbyBackground()
            Box(Modifier.matchParentSize().background(Color(0xD80B1230)))
            Text("✦       ✧       ✦", modifier = Modifier.align(Alignment.TopCenter).padding(top = 45.dp), color = Color(0xFFFFE29A), fontSize = 30.sp)
            Surface(
                modifier = Modifier.widthIn(max = 620.dp).fillMaxWidth().padding(28.dp),
                shape = RoundedCornerShape(40.dp),
                color = Color(0xFFFFF4D8),
                border = BorderStroke(5.dp, Color(0xFFFFD16F)),
                shadowElevation = 28.dp
            ) {
                Column(
                    Modifier.border(2.dp, Color.White, RoundedCornerShape(35.dp)).padding(30.dp),
                    verticalArrangement = Arrangement.spacedBy(15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("🌙  🦊  📖", fontSize = 58.sp)
                    Text("魔法书该休息啦", color = purple, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
                    Text(
                        "今天的星光旅程已经结束。需要继续时，请家长输入密码，再开启一段新的旅程。",
                        color = softInk,
                        textAlign = TextAlign.Center,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // This field uses the same digits-only filter and four-character cap as the
                    // setup field, and each edit clears the error.
                    OutlinedTextField(
                        value = pinInput,
                        onValueChange = { pinInput = it.filter(Char::isDigit).take(4); dialogError = "" },
                        modifier = Modifier.width(320.dp),
                        placeholder = { Text("家长密码") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                        shape = RoundedCornerShape(18.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White,
                            focusedBorderColor = purple,
                            unfocusedBorderColor = mango
                        )
                    )
                    if (dialogError.isNotEmpty()) Text(dialogError, color = coral, fontWeight = FontWeight.Bold)
                    // This Box is given the same 320dp width as the field above, so the full-width
                    // button inside matches it.
                    Box(Modifier.width(320.dp), contentAlignment = Alignment.TopStart) {
                        // A false result from verifyUnlock shows the wrong-code message. After a
                        // true result this function changes nothing and does not close the dialog
                        // itself.
                        FairytaleTimeAction("🔓  家长开启魔法书") { if (!controller.verifyUnlock(pinInput)) dialogError = "家长密码不正确" }
                    }
                    Text("✦  让眼睛和小脑袋休息一下吧  ✦", color = mango, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}
