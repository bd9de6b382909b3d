/*
 * Picks level indices per game so that the first index differs from the one chosen last time for
 * that game. The last choice is kept in a shared in-memory map.
 */
package com.eldevan.starsprout.data

/** Avoid showing the same level on two consecutive plays for the same game. */
object LevelRotation {
    private val lastIndexByGame = mutableMapOf<String, Int>()

    @Synchronized
    fun nextIndex(gameId: String, count: Int): Int {
        if (count <= 1) return 0
        val previous = lastIndexByGame[gameId]
        // Excluding the previous index still leaves at least one candidate, since count is at
        // least 2 here.
        val candidates = (0 until count).filter { it != previous }
        val selected = candidates.random()
        lastIndexByGame[gameId] = selected
        return selected
    }

    fun indices(gameId: String, count: Int, take: Int): List<Int> {
        if (count <= 0 || take <= 0) return emptyList()
        val first = nextIndex(gameId, count)
        val rest = (0 until count).filter { it != first }
        return (listOf(first) + rest.shuffled()).take(take.coerceAtMost(count))
    }
}
