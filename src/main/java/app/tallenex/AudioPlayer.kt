/*
 * Plays one audio URI at a time through a single reused MediaPlayer, tagging each playback with a
 * caller-supplied integer position that is reported to the start and stop callbacks. Register the
 * callbacks with setListeners before playing. play starts only when nothing is playing, and called
 * again with the playing position it stops instead. After release the MediaPlayer is freed and
 * cannot play again.
 */
package app.tallenex

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.widget.Toast
import com.sybevio.tallenex2.R

class AudioPlayer {
    private var startListener: ((Int) -> Unit)? = null
    private var stopListener: ((Int) -> Unit)? = null
    private val mediaPlayer =
        MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes
                    .Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build(),
            )
        }
    private var currentPosition = 0

    val isPlaying
        get() = mediaPlayer.isPlaying

    fun release() {
        stop()
        mediaPlayer.release()
    }

    fun stop() {
        if (isPlaying) {
            mediaPlayer.stop()
            stopListener?.invoke(currentPosition)
        }
    }

    fun play(
        context: Context,
        uri: Uri,
        position: Int,
    ) {
        try {
            // While playing, any other position is ignored: with 2 playing, play(…, 5) does
            // nothing and play(…, 2) stops.
            if (!isPlaying) {
                currentPosition = position
                // The start callback fires before prepare, so a source that fails still gets a
                // matching stop callback from the catch block.
                startListener?.invoke(currentPosition)
                mediaPlayer.reset()
                mediaPlayer.setDataSource(context, uri)
                mediaPlayer.prepare()
                mediaPlayer.start()
            } else if (position == currentPosition) stop()
        } catch (e: Exception) {
            e.printStackTrace()
            stopListener?.invoke(position)
            Toast.makeText(context, context.getString(R.string.error_playing_audio), Toast.LENGTH_SHORT).show()
        }
    }

    fun setListeners(
        onStart: (Int) -> Unit,
        onStop: (Int) -> Unit,
    ) {
        this.startListener = onStart
        this.stopListener = onStop
        mediaPlayer.setOnCompletionListener { onStop(currentPosition) }
    }
}
