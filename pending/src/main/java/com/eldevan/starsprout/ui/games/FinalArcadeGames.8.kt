package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.ui.theme.cream
import com.eldevan.starsprout.ui.theme.purple
import com.eldevan.starsprout.ui.theme.sky

/**
 * Shows each book as a cover card and reports a tap through onSelect with that book's index in
 * books. An empty book still gets a card.
 */
@Composable
private fun StorybookShelf(title: String, subtitle: String, books: List<List<FinalChoiceRound>>, english: Boolean, onSelect: (Int) -> Unit) {
    Box(
        Modifier.fillMaxSize().background(Brush.linearGradient(listOf(purple.copy(.92f), sky.copy(.82f), cream))),
        contentAlignment = Alignment.TopStart
    ) {
        // The cloud row is drawn first, so the heading and cards paint over it wherever they
        // overlap.
        Text("☁️       ✦       ☁️             ✨       ☁️", Modifier.align(Alignment.TopCenter).padding(top = 72.dp), fontSize = 39.sp)

        Column(
            Modifier
                .fillMaxSize()
                .padding(top = 76.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Column(Modifier.padding(start = 164.dp)) {
                Text(if (english) "✦ Choose a Storybook" else "✦ 选择一本绘本", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold)
                Text(
                    if (english) "Tap a cover to open the book" else "点击喜欢的封面，进入读书模式",
                    color = Color.White.copy(.9f), fontSize = 16.sp, fontWeight = FontWeight.Bold
                )
            }

            // Books are stacked two per column; the columns scroll horizontally.
            Row(
                Modifier
                    .fillMaxSize()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 38.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(17.dp),
                verticalAlignment = Alignment.Top
            ) {
                books.chunked(2).forEachIndexed { columnIndex, column ->
                    Column(verticalArrangement = Arrangement.spacedBy(17.dp)) {
                        column.forEachIndexed { rowIndex, book ->
                            val index = columnIndex * 2 + rowIndex
                            // An empty book gives a null caption and prompt, and both are passed
                            // on as null.
                            val first = book.firstOrNull()
                            // Keying on onSelect and index keeps one callback instance across
                            // recompositions, and makes a new one when either value changes.
                            val open = remember(onSelect, index) { { onSelect(index) } }
                            StorybookShelfCard(storybookTitle(first?.caption, title, english), first?.prompt, english, open)
                        }
                    }
                }
            }
        }
    }
}
