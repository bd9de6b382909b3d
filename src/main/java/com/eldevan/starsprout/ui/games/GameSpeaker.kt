/*
 * Plays game speech either through the platform TextToSpeech engine or, for Chinese pronunciation,
 * by streaming audio from a remote HTTPS address with MediaPlayer and falling back to the local
 * Chinese voice on failure. Requests made before the engine reports initialisation wait in
 * pending, and onInit replays them. At most one pronunciation player is tracked, and starting any
 * speech releases it. Some helpers check the soundEnabled preference first. close releases both
 * the player and the engine.
 */
package com.eldevan.starsprout.ui.games

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import com.eldevan.starsprout.data.ProgressStore
import java.util.Locale

class GameSpeaker(context: Context) : TextToSpeech.OnInitListener {
    /**
     * Shares ProgressStore's preferences file, and only the soundEnabled key is read from it.
     */
    private val preferences = context.applicationContext.getSharedPreferences(ProgressStore.PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val engine = TextToSpeech(context.applicationContext, this)
    private var ready = false
    /**
     * Stores text and locale but not speed, so a replayed request uses the default rate of 0.7.
     */
    private var pending: Pair<String, Locale>? = null
    private var pronunciationPlayer: MediaPlayer? = null

    override fun onInit(status: Int) {
        // If initialisation failed, ready stays false and the replayed request is stored back in
        // pending.
        ready = status == TextToSpeech.SUCCESS
        val queued = pending
        pending = null
        if (queued != null) speak(queued.first, queued.second)
    }

    fun speak(text: String, locale: Locale = Locale.US, speed: Float = 0.7f) {
        // Stopping streamed audio first keeps it from overlapping the engine's speech.
        stopPronunciationPlayer()
        speakLocally(text, locale, speed)
    }

    private fun speakLocally(text: String, locale: Locale, speed: Float = 0.7f) {
        // Until the engine is initialised, only the latest request is kept.
        if (!ready) {
            pending = text to locale
            return
        }
        engine.language = locale
        preferredVoice(locale)?.let(engine::setVoice)
        engine.setSpeechRate(speed)
        engine.setPitch(1.1f)
        // QUEUE_FLUSH cuts off whatever the engine was still saying.
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "star-sprout-game")
    }

    fun speakChinesePronunciation(text: String, fallbackText: String = text) {
        val cleanText = text.trim()
        // Blank input returns before anything is stopped, so current audio keeps playing.
        if (cleanText.isEmpty()) return
        engine.stop()
        stopPronunciationPlayer()
        // Uri.Builder percent-encodes the text as a query parameter.
        val url = Uri.Builder()
            .scheme("https")
            .authority("fanyi.baidu.com")
            .appendPath("gettts")
            .appendQueryParameter("lan", "zh")
            .appendQueryParameter("text", cleanText)
            .appendQueryParameter("spd", "3")
            .appendQueryParameter("source", "web")
            .build()
            .toString()

        // The player is recorded before preparing so that each listener can check it is still the
        // current one.
        val player = MediaPlayer().also { pronunciationPlayer = it }
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build(),
        )
        // A player replaced by a later call may still fire callbacks, and the identity check
        // ignores them.
        player.setOnPreparedListener { preparedPlayer ->
            if (pronunciationPlayer === preparedPlayer) preparedPlayer.start()
        }
        player.setOnCompletionListener { completedPlayer ->
            if (pronunciationPlayer === completedPlayer) stopPronunciationPlayer()
        }
        // On playback failure, fall back to the local Chinese voice.
        player.setOnErrorListener { failedPlayer, _, _ ->
            if (pronunciationPlayer === failedPlayer) {
                stopPronunciationPlayer()
                speakLocally(fallbackText, Locale.SIMPLIFIED_CHINESE)
            }
            // Returning true marks the error as handled, so the completion listener is not called
            // as well.
            true
        }
        // setDataSource or prepareAsync can throw, and that also leads to the local fallback.
        val result = runCatching {
            player.setDataSource(url)
            player.prepareAsync()
        }
        if (result.isFailure) {
            stopPronunciationPlayer()
            speakLocally(fallbackText, Locale.SIMPLIFIED_CHINESE)
        }
    }

    private fun stopPronunciationPlayer() {
        pronunciationPlayer?.run {
            // stop can throw in some player states, while reset and release must still run.
            runCatching { stop() }
            reset()
            release()
        }
        pronunciationPlayer = null
    }

    /**
     * Example: a matching name at quality 300 scores 320 and beats an unnamed voice at 300, but
     * loses to one at 400. It returns null when no offline voice matches.
     */
    private fun preferredVoice(locale: Locale): Voice? {
        val preferredNames = if (locale.language == Locale.CHINESE.language) {
            listOf("tingting", "meijia", "lili", "xiaoxiao", "female")
        } else {
            listOf("junior", "ava", "samantha", "allison", "zoe", "female")
        }
        // Offline voices of the language; a preferred name adds 20 to the quality score.
        return engine.voices
            ?.asSequence()
            ?.filter { it.locale.language == locale.language && !it.isNetworkConnectionRequired }
            ?.maxByOrNull { voice ->
                val name = voice.name.lowercase(Locale.ROOT)
                (if (preferredNames.any(name::contains)) 20 else 0) + voice.quality
            }
    }

    fun readQuestion(text: String, locale: Locale = Locale.SIMPLIFIED_CHINESE) {
        val prefix = if (locale.language == Locale.ENGLISH.language) "Listen carefully. " else "请听题，"
        speak(prefix + text, locale)
    }
    /**
     * Unlike oops, wonderful and praiseProgress, this method, readQuestion and readFeedback ignore
     * soundEnabled.
     */
    fun say(text: String) = speakChinesePronunciation(LearningContentRepository.pronunciationText(text), text)
    fun oops() { if (isSoundEnabled()) speak("Oops!") }
    fun wonderful() { if (isSoundEnabled()) speak("Wonderful!") }
    fun readFeedback(text: String) = speak(text, Locale.SIMPLIFIED_CHINESE)
    fun praiseProgress(text: String) { if (isSoundEnabled()) speak(text, Locale.SIMPLIFIED_CHINESE) }
    fun phrase(text: String) = praiseProgress(text)
    fun hint(text: String) = praiseProgress(text)
    /**
     * A missing key counts as enabled.
     */
    fun isSoundEnabled(): Boolean = preferences.getBoolean("soundEnabled", true)
    fun close() {
        stopPronunciationPlayer()
        engine.stop()
        engine.shutdown()
    }
}
