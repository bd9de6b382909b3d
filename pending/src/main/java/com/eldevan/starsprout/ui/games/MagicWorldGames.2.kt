package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.Mango
import com.eldevan.starsprout.ui.theme.Mint

// Draws the fox friend with its wardrobe items layered over a tinted circle,
// and its pet (with an optional accessory) in a smaller circle beside it.
@Composable
private fun MagicFriend(wardrobe: WardrobeState, size: Int = 170) {
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(0.dp)) {
        Box(
            modifier = Modifier
                .size(size.dp)
                .background(Mango.copy(alpha = 0.25f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // Box stacks children in call order, so each later item draws over the fox.
            Text(text = "🦊", fontSize = (size * 0.7f).sp)
            if (wardrobe.hair.isNotEmpty()) Text(wardrobe.hair, fontSize = (size * 0.25f).sp, modifier = Modifier.align(Alignment.TopCenter).offset(y = 14.dp))
            // Drawn after the hair, so where both sit at the top the hat covers it; the hair is
            // pushed 14dp lower to stay visible beneath.
            if (wardrobe.hat.isNotEmpty()) Text(wardrobe.hat, fontSize = (size * 0.36f).sp, modifier = Modifier.align(Alignment.TopCenter))
            // Outfit and pet are drawn even when empty.
            Text(wardrobe.outfit, fontSize = (size * 0.3f).sp, modifier = Modifier.align(Alignment.BottomCenter).offset(y = (-10).dp))
        }
        // The pet circle is 0.7 of size: at the default 170 it is 119dp, with a 83.3sp pet.
        Box(
            modifier = Modifier
                .size((size * 0.7f).dp)
                .background(Mint.copy(alpha = 0.25f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(text = wardrobe.pet, fontSize = (size * 0.49f).sp)
            if (wardrobe.petAccessory.isNotEmpty()) Text(wardrobe.petAccessory, fontSize = (size * 0.25f).sp, modifier = Modifier.align(Alignment.TopCenter))
        }
    }
}
