/*
 * Wraps the fused location provider in one lazily created, process-wide instance that reports
 * positions to two settable callbacks as a status word plus JSON text. Every request method first
 * checks that the device has the location feature and that fine or coarse permission is granted,
 * and returns silently if not. It then rebuilds the client from the SDK's main activity. One-shot
 * current and last-known requests answer through resolveLocation and resolveLastLocation, while
 * startUpdate registers the shared mLocationCallback for repeating fixes. mIsRequestingUpdates
 * lets onPause remove updates and onResume register them again.
 */
package com.veldevik.os

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Looper
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.veldevik.HbrwSDK
import com.veldevik.util.HbrwJsonHelper
import org.json.JSONObject
import unnamed.CallbackInvoker

class HbrwLocation private constructor() {
    private val mTag = HbrwLocation::class.java.name
    /**
     * Both callbacks are null until their setters run; while null, results and errors are dropped
     * without notice.
     */
    private var mOnSuccess: ((String, String) -> Unit)? = null
    private var mOnFail: ((String, String) -> Unit)? = null

    /**
     * Read only when createLocationRequest runs, so a change made after startUpdate takes effect
     * on the next startUpdate, for example the one onResume triggers.
     */
    private var mIntervalMillSec : Long = 1000
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mPriorityAccuracy : Int = Priority.PRIORITY_HIGH_ACCURACY
    /**
     * True from startUpdate until stopUpdate; onPause leaves it set so onResume knows to register
     * again.
     */
    private var mIsRequestingUpdates = false

    /**
     * A single callback object is reused so that removeLocationUpdates matches the registration
     * made in startUpdate. A batch of three locations produces three success calls, in list order.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            for (location in locationResult.locations) {
                if (location != null) {
                    // 콜백 함수 호출
                    mOnSuccess?.invoke("success", makeJsonObject(location).toString())
                } else {
                    mOnFail?.invoke("fail", HbrwJsonHelper.makeJsonObject(0, "location is null").toString())
                }
            }
        }
    }

    companion object {
        /**
         * `@Volatile`은 멀티스레드 환경(예: UI 스레드와 백그라운드 스레드)에서도 
         * 이 변수의 값이 항상 메인 메모리에서 직접 읽혀지도록 보장합니다(가시성 보장).
         */
        @Volatile
        private var sharedInstance: HbrwLocation? = null
        val instance: HbrwLocation
            get() {
                // Double-checked locking: the synchronized block runs only while no instance
                // exists, and the second check stops two racing threads from each creating one.
                return sharedInstance ?: synchronized(this) {
                    sharedInstance ?: HbrwLocation().also {
                        sharedInstance = it
                    }
                }
            }
    }

    /**
     * The client is made here only if the main activity already exists; each request method
     * creates it again anyway.
     */
    init {
        val context = HbrwSDK.instance?.mainActivity
        if (context != null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        }
    }

    private fun isAvailable(): Boolean {
        val context = HbrwSDK.instance?.mainActivity
        // Returns false when the SDK or its main activity is absent.
        return context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_LOCATION)?: false
    }

    private fun checkPermission(): Boolean {
        val helper = HbrwSDK.instance?.mainActivity?.helper ?: return false
        val fineGranted = helper.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseGranted = helper.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Either grant is enough; isFinePrecision tells the two apart.
        return fineGranted || coarseGranted
    }

    private fun createLocationRequest(): LocationRequest {
        // With the defaults this asks for high-accuracy fixes every 1000 ms.
        return LocationRequest.Builder(mPriorityAccuracy, mIntervalMillSec).build()
    }

    private fun makeJsonObject(location: Location) : JSONObject {
        val loc = JSONObject()
        loc.put("altitude", location.altitude)
        loc.put("latitude", location.latitude)
        loc.put("longitude", location.longitude)
        loc.put("horizontalAccuracy", location.accuracy) // 수평 정확도
        loc.put("speed", location.speed) // 속도

        // Below API 26 these accuracy fields are unavailable, so -1 is reported in their place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            loc.put("speedAccuracy", location.speedAccuracyMetersPerSecond) // 속도 정확도
            loc.put("verticalAccuracy", location.verticalAccuracyMeters) // 수직 정확도
        } else {
            loc.put("speedAccuracy", -1) // 속도 정확도
            loc.put("verticalAccuracy", -1) // 수직 정확도
        }

        // API 31 introduced isMock; older versions use isFromMockProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            loc.put("isSimulated", location.isMock)
        } else {
            loc.put("isSimulated", location.isFromMockProvider)
        }
        loc.put("isProduced", false)
        loc.put("timestamp", location.time)
        return loc
    }

    /**
     * Handles a last-known fix; a null result, for example when no fix has been cached yet, goes
     * to mOnFail.
     */
    private fun resolveLastLocation(location: Location?) {
        if (location != null) {
            // 콜백 함수 호출
            mOnSuccess?.let { CallbackInvoker.send(makeJsonObject(location), it, "success") }
        } else {
            mOnFail?.invoke("fail", HbrwJsonHelper.makeJsonObject(0, "location is null").toString())
        }
    }

    private fun resolveLocation(location: Location?) {
        if (location != null) {
            mOnSuccess?.let { CallbackInvoker.send(makeJsonObject(location), it, "success") }
        } else {
            mOnFail?.invoke("fail", HbrwJsonHelper.makeJsonObject(0, "location is null").toString())
        }
    }

    /**
     * Does nothing when the SDK instance or client is missing.
     */
    private fun stopUpdateInternal() {
        // Remove location updates.
        if (HbrwSDK.instance == null) return

        if (mFusedLocationClient != null) {
            mFusedLocationClient?.removeLocationUpdates(mLocationCallback)
        }
    }

    /**
     * Leaves mIsRequestingUpdates unchanged so the next onResume can resume.
     */
    fun onPause() = stopUpdateInternal()

    fun onResume() {
        if (mIsRequestingUpdates) startUpdate()
    }

    /**
     * For example, 5000 becomes 5000L, which the next createLocationRequest uses.
     */
    fun setUpdateInterval(millSec: Int) {
        mIntervalMillSec = millSec.toLong()
    }

    /**
     * 위치 정확도 설정
     * @param isHigh 높은 정확도 여부 (true: 높음, false: 낮음)
     */
    fun setAccuracy(isHigh : Boolean) {
        mPriorityAccuracy = if (isHigh) Priority.PRIORITY_HIGH_ACCURACY else Priority.PRIORITY_LOW_POWER
    }

    fun setOnFail(callback: (String, String) -> Unit) { mOnFail = callback }
    fun setOnSuccess(callback: (String, String) -> Unit) { mOnSuccess = callback }

    fun requestLocation() {
        // 권한이 없거나 사용 불가능한 경우
        if (!isAvailable() || !checkPermission()) return
        // The client is rebuilt from the current activity before each request.
        val ctx = HbrwSDK.instance?.mainActivity ?: return
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx)

        // 권한 있음 - 현재 위치 요청
        val currentLocationRequest = CurrentLocationRequest.Builder()
            .setPriority(mPriorityAccuracy)
            .setMaxUpdateAgeMillis(10000)
            .setDurationMillis(Long.MAX_VALUE)
            .build()

        val currentLocationTask =
            mFusedLocationClient?.getCurrentLocation(currentLocationRequest, null)
        // Success with a null location, and failure of the task, both reach mOnFail, the latter
        // with the exception message or a fallback text.
        currentLocationTask?.addOnSuccessListener { location: Location? ->
            resolveLocation(location)
        }?.addOnFailureListener { error: Exception ->
            mOnFail?.invoke("fail", HbrwJsonHelper.makeJsonObject(0, error.localizedMessage ?: "error is occurred.").toString())
        }
    }

    fun startUpdate() {
        // 권한 체크
        if (!isAvailable() || !checkPermission()) return

        // Set before the activity lookup, so if the activity is missing now the flag stays true
        // and onResume retries.
        mIsRequestingUpdates = true
        val ctx = HbrwSDK.instance?.mainActivity ?: return
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx)

        // 권한 있음 - 위치 업데이트 시작
        mFusedLocationClient?.requestLocationUpdates(createLocationRequest(), mLocationCallback, Looper.getMainLooper())
    }

    fun stopUpdate() {
        mIsRequestingUpdates = false
        stopUpdateInternal()
    }

    fun requestLastLocation() {
        // 권한 체크
        if (!isAvailable() || !checkPermission()) return

        val ctx = HbrwSDK.instance?.mainActivity ?: return
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx)

        // 권한 있음 - 마지막 위치 요청
        val lastLocationTask = mFusedLocationClient?.lastLocation
        // Only the success path is handled here.
        lastLocationTask?.addOnSuccessListener { location: Location? ->
            resolveLastLocation(location)
        }
    }

    fun requestAlwaysPermission() {
    }

    fun requestWhenInUsePermission() {
    }

    /**
     * Returns "restricted" without the location feature, otherwise "authorized" or "denied"
     * depending on whether fine or coarse permission is granted.
     */
    fun getPermissionStatus() : String {
        return if (isAvailable()) {
            if (checkPermission())  {
                "authorized"    // 권한 허용
            } else {
                "denied"        // 권한 거부
            }
        } else {
            "restricted"        // 위치 기능 미지원
        }
    }

    fun allowsBackgroundLocationUpdates() {
    }

    fun showsBackgroundLocationIndicator() {
    }

    /**
     * Returns true only for the fine grant; false when only coarse is granted or the SDK is
     * absent.
     */
    fun isFinePrecision(): Boolean {
        val permission = HbrwSDK.instance?.mainActivity?.helper?.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        return permission?: false
    }
}
