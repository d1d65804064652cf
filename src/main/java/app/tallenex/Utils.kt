/*
 * Holds a launcher that runs work on a background thread within the owner's lifecycle, and a check
 * for whether the device lists an audio effect of a given type.
 */
package app.tallenex

import android.media.audiofx.AudioEffect
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.UUID

fun LifecycleOwner.launch(action: (isActive: Boolean) -> Unit) {
    lifecycleScope.launch(Dispatchers.Default) {
        // isActive is read once when the block starts, so the action never sees a later
        // cancellation.
        action(isActive)
    }
}

fun isEffectSupported(effectType: UUID): Boolean {
    val effects = AudioEffect.queryEffects()
    for (item in effects) {
        if (item.type == effectType) return true
    }
    return false
}
