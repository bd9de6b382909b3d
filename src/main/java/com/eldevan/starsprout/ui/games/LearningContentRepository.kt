/*
 * Loads English words and Chinese characters with pinyin from a bundled JSON asset, gives each an
 * emoji by cycling fixed symbol lists, and caches the set. The other functions work on the loaded
 * Chinese items: rotated four-way character choices, pinyin with ICU transliteration as fallback,
 * and spoken phrases for some characters.
 */
package com.eldevan.starsprout.ui.games

import android.content.Context
import android.icu.text.Transliterator
import org.json.JSONObject
import java.util.Locale

object LearningContentRepository {
    /**
     * Set after the first load, fallback included, so the asset is read only once.
     */
    private var cached: LearningContentSet? = null

    private val englishSymbols = listOf("🐾", "🍎", "🎨", "🧑", "👕", "📚", "🚌", "🏠", "🌳", "🏃", "🌟", "🏙\uFE0F", "📅")
    private val chineseSymbols = listOf("🀄\uFE0F", "📚", "🌟", "🧩", "🎯", "🔤")

    fun load(context: Context): LearningContentSet {
        cached?.let { return it }
        val loaded = runCatching {
            val json = JSONObject(context.assets.open("learning_content.json").bufferedReader().use { it.readText() })
            val englishSource = json.getJSONArray("english")
            val chineseSource = json.getJSONArray("chinese")
            // Emoji cycles by index; index 13 reuses the first of the 13 symbols.
            val english = List(englishSource.length()) { index ->
                BasicEnglishWord(englishSource.getString(index), englishSymbols[index % englishSymbols.size])
            }
            val chinese = List(chineseSource.length()) { index ->
                val item = chineseSource.getJSONObject(index)
                ChineseLiteracyItem(
                    character = item.getString("character"),
                    pinyin = item.getString("pinyin"),
                    emoji = chineseSymbols[index % chineseSymbols.size],
                )
            }
            LearningContentSet(english, chinese)
        }.getOrElse {
            LearningContentSet(
                english = listOf(BasicEnglishWord("cat", "🐱")),
                chinese = listOf(ChineseLiteracyItem("猫", "māo", "🐱")),
            )
        }
        cached = loaded
        return loaded
    }

    // Picks four characters spread over the list and rotates them so the answer's position changes per round.
    fun literacyChoices(items: List<ChineseLiteracyItem>, index: Int): List<String> {
        // With 300 items and index 5 the picks are items 5, 42, 118 and 216; an empty list throws
        // on the modulo.
        val starts = listOf(0, 37, 113, 211)
        val choices = starts.map { items[(index + it) % items.size].character }
        // Offset 1 turns [a,b,c,d] into [b,c,d,a], so the first pick moves to slot (4 - offset) %
        // 4.
        val offset = index % choices.size
        return choices.drop(offset) + choices.take(offset)
    }

    fun pinyin(text: String, items: List<ChineseLiteracyItem>): String {
        val known = items.associate { it.character to it.pinyin }
        val transliterator = Transliterator.getInstance("Han-Latin/Names")
        // Whitespace is dropped and each other UTF-16 char becomes one space-separated syllable,
        // with item pinyin preferred over ICU output.
        return text.mapNotNull { character ->
            val charText = character.toString()
            if (character.isWhitespace()) {
                null
            } else {
                known[charText] ?: transliterator.transliterate(charText).lowercase(Locale.ROOT)
            }
        }.joinToString(" ")
    }

    // Spoken phrases that make the intended reading of polyphonic characters clear.
    fun pronunciationText(text: String): String = mapOf(
        "长" to "长短的长",
        "切" to "切开的切",
        "还" to "归还的还",
        "子" to "子女的子",
        "干" to "干净的干",
        "茄" to "茄子的茄",
        "只" to "一只小鸟的只",
        "椰" to "椰子的椰",
    )[text] ?: text
}
