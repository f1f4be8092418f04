package com.veldevik.os

import android.content.Context
import android.os.Build
import android.os.CombinedVibration
import android.os.Vibrator
import android.os.VibratorManager
import com.veldevik.HbrwSDK
import unnamed.WaveformBuilder

/**
 * Android의 진동(햅틱) 하드웨어를 제어하는 싱글톤 클래스입니다.
 * OS 버전에 따라 각기 다른 진동 API를 대응합니다.
 */
class HbrwHaptic {
    /**
     * The singleton is created lazily on first access to `instance`, and every later access
     * returns the same object.
     */
    companion object {
        /**
         * `@Volatile`은 멀티스레드 환경(예: UI 스레드와 백그라운드 스레드)에서도 
         * 이 변수의 값이 항상 메인 메모리에서 직접 읽혀지도록 보장합니다(가시성 보장).
         */
        @Volatile
        private var sharedInstance: HbrwHaptic? = null

        val instance: HbrwHaptic
            get() {
                // 1. 이미 생성된 인스턴스가 있다면 락(Lock)을 걸지 않고 즉시 반환하여 성능을 확보합니다. (Double-Checked Locking 패턴)
                return sharedInstance ?: synchronized(this) {
                    // 2. 락을 건 후, 그 사이에 다른 스레드가 변수를 할당했을 수 있으므로 다시 한 번 검사합니다.
                    sharedInstance ?: HbrwHaptic().also {
                        // The instance is published only inside the lock, and the `@Volatile`
                        // field makes it visible to threads that read it without locking.
                        sharedInstance = it
                    }
                }
            }
    }

    /**
     * 지정된 진동 패턴을 생성하여 기기를 진동시킵니다.
     * Android 버전에 따라 다른 진동 API를 사용합니다.
     *
     * @param durations 쉼표(,)로 구분된 진동의 지속 시간 목록입니다. (단위: 초, 예: "0.1,0.2")
     * @param powers 쉼표(,)로 구분된 진동의 세기 목록입니다. (단위: 0 ~ 1, 예: "0.5,1.0")
     */
    fun play(durations: String, powers: String) {
        // 1. 쉼표(,)로 구분된 문자열을 공백 제거(trim) 후 배열로 변환한 뒤,
        // 초(float) 단위의 문자열을 밀리초(long) 단위로 변환합니다. (예: "0.5" -> 500L)
        val timings = durations.split(",").map { it.trim() }.map { (it.toFloat() * 1000).toLong() }.toLongArray()
        
        // 2. 진동 세기(Amplitude) 배열도 동일한 방식으로 파싱합니다.
        // 0 ~ 1 사이의 실수를 0 ~ 255 범위의 Int 타입으로 변환합니다. (예: "0.5" -> 127)
        val amplitudes = powers.split(",").map { it.trim() }.map { (it.toFloat() * 255).toInt() }.toIntArray()

        // 3. OS 버전에 따른 진동을 실행하기 위해 MainActivity(Context) 객체를 가져옵니다.
        // (HbrwSDK 인스턴스나 MainActivity가 없으면 예외가 발생합니다)
        val context = HbrwSDK.instance?.mainActivity!!

        // 4. OS 버전별 외부 패키지(unnamed.WaveformBuilder)를 사용해 진동 패턴 객체를 만들고 시스템에 전달합니다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12(API 31) 이상: VibratorManager 시스템 서비스 사용
            val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            // unnamed.WaveformBuilder로 VibrationEffect 객체를 만든 뒤 CombinedVibration으로 감싸 'manager'를 통해 진동 실행 (병렬 진동)
            val combinedEffect = WaveformBuilder.build(timings, amplitudes)
            // `createParallel` plays one effect on every vibrator the manager controls at the same
            // time, rather than on a single default vibrator.
            manager.vibrate(CombinedVibration.createParallel(combinedEffect))
        } else {
            // Android 11(API 30) 이하: 기존 Vibrator 시스템 서비스 사용
            val vib = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // `VibrationEffect` needs API 26. Below that, only the timings reach the legacy
            // pattern call. That call treats the first value as an off delay and then alternates
            // on and off, so "0.1,0.2" waits 100 ms and then vibrates for 200 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8(API 26) 이상: VibrationEffect 사용
                // unnamed.WaveformBuilder를 통해 VibrationEffect 객체 생성 후 진동 실행
                vib.vibrate(WaveformBuilder.build(timings, amplitudes))
            } else {
                // Android 7(API 25) 이하: deprecated(구식)된 pattern 기반 진동 실행 (세기는 적용되지 않음)
                @Suppress("DEPRECATION")
                vib.vibrate(timings, -1) // -1: 반복 없음
            }
        }
    }

    /**
     * 현재 진행 중인 모든 진동을 즉시 중단합니다.
     */
    fun stop() {
        // If the SDK instance or its main activity is null, the `!!` throws, so stop() can fail
        // where the location methods would just return.
        val context = HbrwSDK.instance?.mainActivity!!

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            // On API 31 and above, a single cancel on the manager stops every vibrator it
            // controls.
            manager.cancel()
        } else {
            val vib = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vib.cancel()
        }
    }
}
