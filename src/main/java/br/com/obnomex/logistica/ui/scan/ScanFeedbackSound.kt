/*
 * Plays a sound for a scan result. play ignores NONE and drops a SUCCESS that arrives within 40 ms
 * of the last sound. It sends SUCCESS to a chirp that is synthesized on its own thread, and sends
 * DUPLICATE and ERROR to a shared ToneGenerator. ensureTone creates that generator lazily and
 * caches it. release drops it, and the next sound builds a new one. warmUp creates the generator
 * ahead of the first sound.
 */
package br.com.obnomex.logistica.ui.scan

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import kotlin.math.sin

/**
 * Pin discreto e curto (dois harmônicos senoidais com envelope rápido).
 * Erro/duplicado mantêm tons curtos via ToneGenerator.
 */
internal object ScanFeedbackSound {

    /**
     * Samples per second for the chirp; 70 ms gives 22_050 * 70 / 1_000 = 1_543 samples.
     */
    private const val SAMPLE_RATE = 22_050

    /**
     * It is volatile because the chirp thread's fallback and the main thread both read and replace
     * it.
     */
    @Volatile
    private var tone: ToneGenerator? = null

    /**
     * Stores the time of the last sound of any kind, taken from elapsedRealtime so that changes to
     * the wall clock do not affect the gap.
     */
    @Volatile
    private var lastPlayElapsed: Long = 0L

    /**
     * Posts the delayed second tone of an error onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun warmUp(context: Context? = null) {
        ensureTone()
    }

    fun play(flash: ScanFlash) {
        if (flash == ScanFlash.NONE) return
        val now = SystemClock.elapsedRealtime()
        // Only SUCCESS is throttled. DUPLICATE and ERROR always play, and they also reset the
        // timer, so a SUCCESS within 40 ms of an error is dropped.
        if (
            now - lastPlayElapsed < 40L &&
            (flash == ScanFlash.SUCCESS)
        ) {
            return
        }
        lastPlayElapsed = now
        when (flash) {
            ScanFlash.SUCCESS -> playPinDing()
            ScanFlash.DUPLICATE -> playDuplicate()
            ScanFlash.ERROR -> playError()
            ScanFlash.NONE -> Unit
        }
    }

    /**
     * Pin agudo muito curto: dois harmônicos com envelope rápido.
     */
    private fun playPinDing() {
        Thread({
            try {
                val durationMs = 70
                val numSamples = SAMPLE_RATE * durationMs / 1_000
                val buf = ShortArray(numSamples)
                for (i in buf.indices) {
                    val t = i / SAMPLE_RATE.toDouble()
                    // The envelope decays quickly: at t = 70 ms, exp(-2.52) ≈ 0.08, so the tone
                    // ends near 8% of its starting level.
                    val env = kotlin.math.exp(-t * 36.0).coerceIn(0.0, 1.0)
                    val f1 = 1_560.0
                    val f2 = 2_340.0
                    val s =
                        sin(2 * Math.PI * f1 * t) * 0.62 +
                            sin(2 * Math.PI * f2 * t) * 0.28
                    // The harmonic weights sum to at most 0.90, and scaling by 0.88 of full scale
                    // keeps the peaks inside the 16-bit range.
                    val amp = 32_767.0 * 0.88
                    buf[i] = (s * env * amp).toInt().coerceIn(-32_768, 32_767).toShort()
                }
                // In static mode the buffer holds the whole clip at 2 bytes per sample and is
                // written before play is called.
                val track = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(SAMPLE_RATE)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build()
                    )
                    .setBufferSizeInBytes(buf.size * 2)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build()
                track.write(buf, 0, buf.size)
                track.play()
                // Waits for the clip plus a 15 ms margin before stopping and freeing the track,
                // which is why this runs off the main thread.
                Thread.sleep(durationMs + 15L)
                track.stop()
                track.release()
            } catch (_: Exception) {
                // If the track cannot be built or played, a short ToneGenerator pip plays instead.
                ensureTone()
                startNow(ToneGenerator.TONE_CDMA_PIP, 55)
            }
        }, "scan-pin-sfx").start()
    }

    private fun playDuplicate() {
        ensureTone()
        startNow(ToneGenerator.TONE_PROP_NACK, 110)
    }

    private fun playError() {
        ensureTone()
        startNow(ToneGenerator.TONE_PROP_NACK, 90)
        mainHandler.postDelayed({
            // The second tone starts after 100 ms, by which time the 90 ms first tone has ended.
            startNow(ToneGenerator.TONE_SUP_ERROR, 160)
        }, 100L)
    }

    /** Interrompe o tom atual e inicia o novo; em falha recria o gerador e tenta de novo. */
    private fun startNow(toneType: Int, durationMs: Int) {
        try {
            val g = ensureTone() ?: return
            // Stopping first means that a new sound cuts off any tone that is still playing.
            g.stopTone()
            g.startTone(toneType, durationMs)
        } catch (_: Exception) {
            // If the cached generator fails, it is dropped and one retry is made on a fresh
            // generator.
            release()
            try {
                ensureTone()?.startTone(toneType, durationMs)
            } catch (_: Exception) {
                // Ignorado: fica sem som.
            }
        }
    }

    /**
     * Tries the music stream and then the notification stream. If both fail, the null result is
     * cached, so the next call tries again.
     */
    private fun ensureTone(): ToneGenerator? {
        tone?.let { return it }
        val candidate = try {
            ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
        } catch (_: Exception) {
            try {
                ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
            } catch (_: Exception) {
                null
            }
        }
        tone = candidate
        return candidate
    }

    fun release() {
        try {
            tone?.release()
        } catch (_: Exception) {
        }
        tone = null
    }
}
