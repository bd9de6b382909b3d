package com.eldevan.starsprout.ui.games

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Splits the rounds into books of ten and switches between the shelf, the reading view and,
// when alternative rounds exist, the language choice for the picked book.
@Composable
private fun StorybookReader(
    gameId: String,
    title: String,
    subtitle: String,
    rounds: List<FinalChoiceRound>,
    alternativeRounds: List<FinalChoiceRound>? = null,
    english: Boolean,
    onComplete: (Int, Int) -> Unit,
) {
    val bookSize = 10
    // For example, 25 rounds become books of 10, 10 and 5.
    val books = remember(rounds) { rounds.chunked(bookSize) }
    val alternativeBooks = remember(alternativeRounds) { alternativeRounds?.chunked(bookSize) }
    // This state is keyed on gameId, so switching games resets it, but new rounds for the same
    // game keep it.
    var selectedBook by remember(gameId) { mutableStateOf<Int?>(null) }
    var pendingBook by remember(gameId) { mutableStateOf<Int?>(null) }
    var usesEnglish by remember(gameId) { mutableStateOf(english) }
    // English pages are used only when alternative rounds exist; the shelf itself always lists the
    // primary books.
    val activeBooks = if (usesEnglish && alternativeBooks != null) alternativeBooks else books

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        val chosen = selectedBook
        if (chosen == null) {
            StorybookShelf(title, subtitle, books, english) { index ->
                if (alternativeBooks == null) {
                    selectedBook = index
                } else {
                    pendingBook = index
                }
            }
        } else {
            // The index comes from the shelf of primary books, so an alternative list with fewer
            // books gives no pages here rather than a crash.
            StorybookReadingMode(
                pages = activeBooks.getOrNull(chosen).orEmpty(),
                fallbackTitle = title,
                english = usesEnglish,
                chooseAnother = { selectedBook = null },
            )
        }

        // Drawn last in the Box so the choice sits on top of the shelf.
        pendingBook?.let { bookIndex ->
            StorybookLanguageChoice(
                onChinese = {
                    usesEnglish = false
                    selectedBook = bookIndex
                    pendingBook = null
                },
                onEnglish = {
                    usesEnglish = true
                    selectedBook = bookIndex
                    pendingBook = null
                },
                onCancel = { pendingBook = null },
            )
        }
    }
}
