package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.coral
import com.eldevan.starsprout.ui.theme.cream
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango
import com.eldevan.starsprout.ui.theme.sky
import com.eldevan.starsprout.ui.theme.softInk

// Opens the chosen book in English and closes the language chooser.
private fun chooseEnglishStorybook(
    selectedIndex: Int,
    usesEnglish: MutableState<Boolean>,
    selectedBook: MutableState<Int>,
    pendingBook: MutableState<Int?>,
) {
    usesEnglish.value = true
    selectedBook.value = selectedIndex
    pendingBook.value = null
}

// Dimmed overlay asking whether the book should be read in Chinese or English.
@Composable
private fun StorybookLanguageChoice(onChinese: () -> Unit, onEnglish: () -> Unit, onCancel: () -> Unit) {
    // Full-screen half-transparent black layer dims the screen behind the card.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(.5f)), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.widthIn(max = 570.dp).padding(horizontal = 22.dp).background(cream, RoundedCornerShape(34.dp)).border(4.dp, mango, RoundedCornerShape(34.dp)).padding(27.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("\uD83D\uDCD6", fontSize = 56.sp)
            Text("\u9009\u62e9\u9605\u8bfb\u8bed\u8a00", color = ink, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
            Text("Choose a language", color = softInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(15.dp), verticalAlignment = Alignment.Top) {
                // Equal weights split the row width evenly between the two buttons. Top alignment
                // keeps them level if their heights differ.
                StoryLanguageButton("\u4E2D", "\u4E2D\u6587\u6545\u4E8B", "\u4E2D\u6587\u6717\u8BFB", coral, Modifier.weight(1f), onChinese)
                StoryLanguageButton("A", "English", "English reading", sky, Modifier.weight(1f), onEnglish)
            }
            // Padding applied after clickable enlarges the tap area by 8dp on each side.
            Text("\u5148\u4e0d\u770b\u4e86", color = softInk, fontWeight = FontWeight.Bold, modifier = Modifier.clickable(onClick = onCancel).padding(8.dp))
        }
    }
}
