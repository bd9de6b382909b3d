package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.mint

// Draws a milk tea cup: the base drink colour, the chosen flavour text, the topping emojis,
// a row of pearls when pearls are picked, and a tilted straw.
@Composable
private fun MilkTeaCupAndroid(base: String, toppings: Set<String>, modifier: Modifier = Modifier) {
    // Strawberry is tested before cocoa, so a base naming both turns coral. An empty base falls
    // through to mint here, but the cup paints it translucent white instead.
    val drink = when {
        base.contains("草莓") -> coral.copy(alpha = 0.82f)
        base.contains("可可") -> Color(0xFF7A452B)
        else -> mint.copy(alpha = 0.82f)
    }
    Box(modifier.size(210.dp, 250.dp), contentAlignment = Alignment.BottomCenter) {
        Box(Modifier.size(145.dp, 190.dp).background(if (base.isEmpty()) Color.White.copy(alpha = 0.5f) else drink, RoundedCornerShape(32.dp)).border(7.dp, Color.White.copy(alpha = 0.94f), RoundedCornerShape(32.dp)), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(if (base.isEmpty()) "选择口味" else base, color = Color.White, fontWeight = FontWeight.ExtraBold)
                // Pearls are left out because they are drawn as circles below. A topping missing
                // from the map adds nothing.
                Text(toppings.filter { it != "珍珠" }.joinToString("") { mapOf("布丁" to "🍮", "草莓" to "🍓", "星星糖" to "\u2B50\uFE0F")[it] ?: "" }, fontSize = 24.sp)
            }
            if (toppings.contains("珍珠")) {
                Row(Modifier.align(Alignment.BottomCenter).padding(bottom = 13.dp), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                    // Five 13dp pearls with 7dp gaps span 93dp, inside the 145dp cup.
                    repeat(5) { Box(Modifier.size(13.dp).background(Color(0xFF5B3525), CircleShape)) }
                }
            }
        }
        // Drawn after the cup so the straw sits over it. From the bottom-centre it is lifted
        // 102dp, which puts its top 13dp from the box top, 47dp above the cup's top edge at 60dp.
        Box(Modifier.size(13.dp, 135.dp).offset(x = 47.dp, y = (-102).dp).graphicsLayer { rotationZ = 10f }.background(coral, CircleShape))
    }
}
