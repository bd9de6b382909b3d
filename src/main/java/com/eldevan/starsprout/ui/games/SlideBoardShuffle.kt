/*
 * A 3x3 sliding-number board that can be solved can come
 * from shuffledSlideBoard, which walks the blank away from the solved layout with a seeded
 * xorshift generator, so each round's layout is repeatable and can be solved.
 */
package com.eldevan.starsprout.ui.games

import kotlin.math.abs

private fun shuffledSlideBoard(solved: List<Int>, seed: UInt): List<Int> {
  var state = seed
  // This is a 32-bit xorshift with shifts 13, 17 and 5. UInt shr is a logical shift, and the state
  // is read back as a signed Int, so results can be negative.
  fun next(): Int {
    state = state xor (state shl 13)
    state = state xor (state shr 17)
    state = state xor (state shl 5)
    return state.toInt()
  }
  // 从空格处随机走若干步，保证生成的是可解盘面
  var board = solved
  var empty = board.indexOf(0)
  // Only legal blank moves are made, so reversing these 40 steps always solves the board.
  repeat(40) {
    val row = empty / 3
    val col = empty % 3
    val candidates = buildList {
      if (row > 0) add(empty - 3)
      if (row < 2) add(empty + 3)
      if (col > 0) add(empty - 1)
      if (col < 2) add(empty + 1)
    }
    // abs(Int.MIN_VALUE) stays negative, so the remainder can be negative; coerceAtLeast keeps the
    // index valid, turning MIN_VALUE % 3 = -2 into 0.
    val pick = candidates[(abs(next()) % candidates.size).coerceAtLeast(0)]
    val swapped = board.toMutableList()
    swapped[empty] = swapped[pick]
    swapped[pick] = 0
    board = swapped
    empty = pick
  }
  // The walk can return to the solved layout; reversing it then keeps a round from starting
  // already solved.
  return if (board == solved) board.reversed() else board
}
