package com.eldevan.starsprout.ui.games

private val patternSymbolPool = listOf(
    "🔴", "🔵", "🟢", "🟡", "🟣", "🟠", "🟥", "🟦",
    "🌱", "🌷", "🌳", "🌻", "🍎", "🍌", "🍇", "🍓",
    "🐱", "🐶", "🐰", "🐼", "⭐️", "🌙", "☀️", "☁️",
    "⬆️", "➡️", "⬇️", "⬅️", "1", "2", "3", "4",
    "🧸", "⚽️", "🪁", "🎈", "🐠", "🦀", "🐙", "🐬",
    "🚗", "🚌", "🚲", "🚂", "🌈", "❄️", "🍀", "🔥",
    "🎵", "🎨", "🧩", "🏠", "⛺️", "🏰", "🚀", "🛸",
    "💎", "🎁", "🪄", "🌼",
)

/**
 * 500 puzzles built deterministically from the index, so the same index always yields the same
 * puzzle; each repeating cycle holds 2 to 4 symbols.
 */
private val generatedPatternPuzzles = (0 until 500).map { index ->
    val symbolCount = 2 + index % 3
    val step = listOf(3, 5, 7, 11, 13)[index % 5]
    val firstSymbolIndex = (index * 7 + index / 11) % patternSymbolPool.size
    val cycle = mutableListOf<String>()
    var cursor = firstSymbolIndex
    // Terminates because every step reaches at least 12 of the 60 pool slots, more than the 4
    // distinct symbols needed.
    while (cycle.size < symbolCount) {
        val symbol = patternSymbolPool[cursor % patternSymbolPool.size]
        if (symbol !in cycle) cycle.add(symbol)
        cursor += step
    }
    // The visible row starts at offset index / 60 and shows six items, so slot 6 from that offset
    // is what follows it.
    val answerPosition = (index / patternSymbolPool.size + 6) % cycle.size
    val answer = cycle[answerPosition]
    val distractors = mutableListOf(answer)
    var distractorCursor = cursor + index
    while (distractors.size < 3) {
        val symbol = patternSymbolPool[distractorCursor % patternSymbolPool.size]
        if (symbol !in distractors) distractors.add(symbol)
        distractorCursor += step + 2
    }
    // Rotation moves the answer out of slot 0; with rotation 1 it ends up last.
    val rotation = index % distractors.size
    val visibleCycle = List(6) { visibleIndex -> cycle[(visibleIndex + index / patternSymbolPool.size) % cycle.size] }
    PatternPuzzle(
        symbols = visibleCycle + "?",
        answer = answer,
        options = distractors.drop(rotation) + distractors.take(rotation),
    )
}

private val flashNumberQuestions = listOf(
    FlashNumberQuestion("28", listOf("28", "82", "26", "38")),
    FlashNumberQuestion("53", listOf("35", "53", "58", "63")),
    FlashNumberQuestion("74", listOf("47", "79", "74", "64")),
    FlashNumberQuestion("91", listOf("19", "81", "91", "97")),
    FlashNumberQuestion("407", listOf("470", "407", "417", "704")),
    FlashNumberQuestion("316", listOf("361", "316", "318", "216")),
    FlashNumberQuestion("725", listOf("752", "735", "725", "527")),
    FlashNumberQuestion("908", listOf("980", "906", "809", "908")),
    FlashNumberQuestion("2146", listOf("2164", "2146", "2046", "2416")),
    FlashNumberQuestion("3705", listOf("3750", "3075", "3705", "3708")),
    FlashNumberQuestion("6821", listOf("6812", "6821", "6281", "6921")),
    FlashNumberQuestion("4953", listOf("4593", "4958", "4953", "4935")),
)

/**
 * Ids come after shuffling, so each of the 12 cards gets its deck position as a unique id while
 * symbols repeat.
 */
private fun makeDeck(): List<MatchCard> = listOf("🦊", "🐼", "🐸", "🐳", "🦁", "🐰")
    .let { it + it }
    .shuffled()
    .mapIndexed { index, symbol -> MatchCard(index, symbol) }
