package unnamed

import android.os.Build
import android.os.VibrationEffect
import androidx.annotation.RequiresApi

/** Makes a one-shot (not repeating) waveform from timings in ms and amplitudes 0..255. */
object WaveformBuilder {
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun build(timings: LongArray, amplitudes: IntArray): VibrationEffect = VibrationEffect.createWaveform(timings, amplitudes, -1)
}
