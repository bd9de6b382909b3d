/*
 * Describes two priced items and a list of integer choices.
 */
package com.eldevan.starsprout.ui.games

data class ShoppingTask(
    val first: String,
    val firstPrice: Int,
    val second: String,
    val secondPrice: Int,
    val choices: List<Int>
) {
    /**
     * Recomputed on each read; prices 3 and 4 give 7.
     */
    val total: Int get() = firstPrice + secondPrice
}
