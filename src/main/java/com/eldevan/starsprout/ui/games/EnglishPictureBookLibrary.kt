/*
 * Builds a fixed list of FinalChoiceRound values by crossing a private friend table with a private
 * moment table, friend-major, so all ten moments of one friend come before the next friend. Each
 * round joins portrait and scene with two spaces, prefixes the caption with the friend's title and
 * name, and then passes the friend art key, the answer, the choices and the moment art key in that
 * order. Only rounds is visible outside the object.
 */
package com.eldevan.starsprout.ui.games

/**
 * A Kotlin object is initialised once, on first access, and its property initialisers run top to
 * bottom. So friends and moments must stay declared above rounds, or rounds would read them before
 * they are set and fail when the object loads.
 */
object EnglishPictureBookLibrary {
    /**
     * The caption is built as "title: name caption", so Ben with the first moment reads "The Blue
     * Umbrella: Ben finds a tiny seed. ...". The portrait goes ahead of the scene in the round's
     * first text. An artKey can repeat across friends of the same animal, as rabbit does for Lulu
     * and Gigi.
     */
    private data class Friend(val name: String, val portrait: String, val title: String, val artKey: String)
    /**
     * The caption has no subject and starts with a lowercase verb, because the friend's name is
     * placed in front of it. In each of the ten entries the answer string is identical to the
     * first element of choices, so every round's correct answer appears word for word among its
     * options.
     */
    private data class Moment(val scene: String, val caption: String, val prompt: String, val answer: String, val choices: List<String>, val artKey: String)

    /**
     * This order fixes round order: each friend's ten moments form one consecutive block, so
     * adding a friend adds ten rounds. Friend i has the animal of ChineseStoryLibrary's friend i,
     * so a story-chain book opens in English as the same friend's book.
     */
    private val friends = listOf(
        Friend("Ben", "\uD83D\uDC3B", "The Blue Umbrella", "bear"),
        Friend("Lulu", "\uD83D\uDC30", "Moon Carrots", "rabbit"),
        Friend("Mia", "\uD83D\uDC31", "The Singing Bell", "cat"),
        Friend("Tom", "\uD83D\uDC36", "The Red Ball", "dog"),
        Friend("Finn", "\uD83E\uDD8A", "A Seed for Finn", "fox"),
        Friend("Nora", "\uD83D\uDC3F\uFE0F", "The Acorn Mail", "squirrel"),
        Friend("Pia", "\uD83D\uDC3C", "Bamboo Birthday", "panda"),
        Friend("Ivy", "\uD83E\uDD8C", "The Forest Rainbow", "deer"),
        Friend("Coco", "\uD83D\uDC18", "A Gift for Coco", "elephant"),
        Friend("Wren", "\uD83E\uDD86", "The Pond Boat", "duck"),
        Friend("Ruby", "\uD83D\uDC26", "Nest by the Roof", "bird"),
        Friend("River", "\uD83D\uDC2C", "The Bubble Light", "dolphin"),
        Friend("Pepper", "\uD83D\uDC38", "Lily Pad Music", "frog"),
        Friend("Sunny", "\uD83D\uDC1D", "The Honey Jar", "bee"),
        Friend("Ollie", "\uD83D\uDC22", "Ollie's Slow Walk", "turtle"),
        Friend("Poppy", "\uD83D\uDC11", "Cloud Sweater", "sheep"),
        Friend("Max", "\uD83D\uDC34", "Windmill Hill", "horse"),
        Friend("Leo", "\uD83E\uDD81", "Little Brave Leo", "lion"),
        Friend("Sky", "\uD83D\uDC27", "A Scarf in Snow", "penguin"),
        Friend("Kai", "\uD83D\uDC33", "Whale and Stars", "whale"),
        Friend("Gigi", "\uD83D\uDC30", "The Glowing Dewdrop", "rabbit"),
        Friend("Millie", "\uD83D\uDC31", "The Cloud Mail Carrier", "cat"),
        Friend("Toto", "\uD83E\uDD8A", "The Song in the Tree", "fox"),
        Friend("Lucy", "\uD83D\uDC3F\uFE0F", "The Acorn Train", "squirrel"),
        Friend("Tina", "\uD83D\uDC3C", "The Bamboo Kite", "panda"),
        Friend("Callie", "\uD83E\uDD8C", "The Dancing Stream", "deer"),
        Friend("Dot", "\uD83D\uDC18", "The Starlight Watering Can", "elephant"),
        Friend("Candy", "\uD83E\uDD86", "The Moon Boat", "duck"),
        Friend("Feather", "\uD83D\uDC26", "The Borrowed Blue Feather", "bird"),
        Friend("Bella", "\uD83D\uDC2C", "The Bell of Coral Town", "dolphin"),
    )
    /**
     * 30 friends times 10 moments gives 300 rounds, and round i uses friend i / 10 with moment i %
     * 10. Round 22 pairs Mia with the cookies: "The Singing Bell: Mia shares cookies from the
     * picnic basket. ..." Adding a moment adds one round per friend.
     */
    private val moments = listOf(
        Moment("\uD83C\uDF31\uD83C\uDF24\uFE0F", "finds a tiny seed. With water and sunshine, a new adventure begins.", "What can help the seed grow?", "water and sun", listOf("water and sun", "ice cream", "a shoe"), "scene_seed"),
        Moment("\uD83C\uDF27\uFE0F\u2602\uFE0F", "shares a big blue umbrella with a friend while silver raindrops dance.", "What should the friend take?", "an umbrella", listOf("an umbrella", "a pillow", "a spoon"), "scene_rain"),
        Moment("\uD83C\uDF6A\uD83E\uDDFA", "shares cookies from the picnic basket. Kindness makes every snack sweeter.", "What is a kind thing to do?", "share the snack", listOf("share the snack", "hide the snack", "throw the snack"), "scene_share"),
        Moment("\uD83E\uDDF8\uD83E\uDE91", "spots a toy behind the bench. The kind owl teacher helps everyone stay safe.", "What is the safe choice?", "ask an adult", listOf("ask an adult", "climb too high", "kick the bench"), "scene_help"),
        Moment("\uD83E\uDDE9\uD83D\uDD0E", "looks carefully under the table and finds the last sparkling puzzle piece.", "What can the friend do?", "look carefully", listOf("look carefully", "tear the puzzle", "close both eyes"), "scene_puzzle"),
        Moment("\uD83D\uDD8D\uFE0F\uD83D\uDD90\uFE0F", "washes colorful paint away with soap, water, and a cloud of shiny bubbles.", "What should happen next?", "wash hands", listOf("wash hands", "touch the wall", "rub the eyes"), "scene_wash"),
        Moment("\uD83E\uDDED\uD83D\uDC6B", "meets a lost little lamb and walks with it to the caring owl teacher.", "Who can help?", "the teacher", listOf("the teacher", "a faraway cloud", "a toy car"), "scene_lost"),
        Moment("\uD83C\uDF82\uD83C\uDF88", "hangs flags, arranges flowers, and gets the birthday table ready with friends.", "What can friends do together?", "decorate the table", listOf("decorate the table", "pop every balloon", "hide the cake"), "scene_birthday"),
        Moment("\uD83D\uDC26\uD83E\uDEBD", "finds a little bird that needs care. The owl teacher makes it a soft, safe nest.", "What is the caring choice?", "tell an adult", listOf("tell an adult", "throw the bird", "laugh at the bird"), "scene_birdcare"),
        Moment("\uD83D\uDCDA\uD83C\uDF19", "finishes a glowing story and gently returns the book to its moonlit shelf.", "Where should the book go?", "back on the shelf", listOf("back on the shelf", "in a puddle", "under a chair"), "scene_library"),
    )

    // One round for every friend paired with every moment.
    val rounds = friends.flatMap { friend ->
        moments.map { moment ->
            FinalChoiceRound(friend.portrait + "  " + moment.scene, "${friend.title}: ${friend.name} ${moment.caption}", friend.artKey, moment.answer, moment.choices, moment.artKey)
        }
    }
}
