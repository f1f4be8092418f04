/*
 * Counts down a maintenance wait in whole seconds, starting from the model's remaining time, and
 * publishes each new value through remainingTime. The countdown starts only when
 * updateRemainingTime is called and runs in viewModelScope. The nested Factory lets a
 * ViewModelProvider build the view model with that model.
 */
package com.galvivo.auth

import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class MaintenanceViewModel(val maintenanceModel: MaintenanceDialog.MaintenanceModel) :
    ViewModel() {
    private val _remainingTime: MutableLiveData<Int>

    val remainingTime: LiveData<Int>
        get() = _remainingTime

    init {
        _remainingTime = MutableLiveData()
        _remainingTime.value = maintenanceModel.remainingTime
    }

    fun updateRemainingTime() {
        viewModelScope.launch {
            try {
                // The end is fixed once on the monotonic clock, and each tick is recomputed from
                // it, so drift in delay does not add up.
                val endTime =
                    SystemClock.elapsedRealtime() + checkNotNull(_remainingTime.value) * 1000L
                // Starting from 2, the loop publishes 1, then 0, then -1, and stops. A null value
                // makes checkNotNull throw, and the catch below logs it.
                while (checkNotNull(_remainingTime.value) >= 0) {
                    delay(1000)
                    _remainingTime.value =
                        ((endTime - SystemClock.elapsedRealtime()) / 1000.0).roundToInt()
                }
            } catch (e: Throwable) {
                LoggerImpl.w("[MaintenanceViewModel] updateRemainingTime() exception: ${e.message}")
            }
        }
    }

    class Factory(private val initMaintenanceModel: MaintenanceDialog.MaintenanceModel) :
        ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any other requested class throws, since this factory can build only
            // MaintenanceViewModel.
            if (modelClass.isAssignableFrom(MaintenanceViewModel::class.java)) {
                return MaintenanceViewModel(initMaintenanceModel) as T
            }
            throw IllegalArgumentException("Unknown class $modelClass")
        }
    }
}
