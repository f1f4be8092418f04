package com.galvivo

import android.content.pm.PackageManager

import com.galvivo.logger.LoggerImpl
import com.galvivo.permission.PermissionImpl

import java.util.ArrayList

/**
 * Hive SDK Permission관련 API를 제공한다.
 */
@Deprecated("4.16.2, GCPSDK4-906")
object Permission {
    /**
     * Tag attached to the call and return logs of this object.
     */
    val TAG = "Permission"

    /**
     * 퍼미션셋을 요청한다.
     *
     * @param listener Hive SDK Permission 데이터에 대한 결과를 전달 받기 위한 리스너
     */
    @Deprecated("4.16.2, GCPSDK4-906")
    @Throws(PackageManager.NameNotFoundException::class)
    fun requestPermissionViewData(listener: PermissionViewDataListener) {
        // The listener is written through its toString().
        val log = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, log)
        PermissionImpl.requestPermissionViewData(listener)
        // Skipped if a NameNotFoundException escapes the call above; the data itself arrives only
        // through the listener.
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 퍼미션 카테고리
     */
    @Deprecated("4.16.2, GCPSDK4-906")
    enum class PermissionCategory(val id: Int) {
        /**
         * Ids are set explicitly, so reordering entries does not change them; Other is set far
         * apart from the numbered categories.
         */
        Camera(1), Contacts(2), Location(3), Microphone(4), Phone(5), Photo(6), Push(
            7
        ),
        Storage(8), Common(9), Other(99999);
    }

    /**
     * [requestPermissionViewData]에 대한 응답을 받기 위한 리스너
     */
    @Deprecated("4.16.2, GCPSDK4-906")
    interface PermissionViewDataListener {
        /**
         *
         * @param result 결과 정보
         * @param data Permission 정보
         */
        fun onPermissionViewData(result: ResultAPI, data: PermissionViewData?)
    }

    /**
     * Permission화면에서 표시하기 위한 데이터를 포함하고 있다.
     */
    @Deprecated("4.16.2, GCPSDK4-906")
    class PermissionViewData(contents: String, permissions: ArrayList<PermissionViewUnitData>, commons: ArrayList<PermissionViewUnitData>) {
        /**
         * 현재 Permission 화면에서 사용하고 있는 텍스트 정보
         */
        var contents: String = contents

        /**
         * 퍼미션리스트
         */
        var permissions: ArrayList<PermissionViewUnitData> = permissions
        /**
         * 공통 퍼미션리스트
         */
        var commons: ArrayList<PermissionViewUnitData> = commons

        /**
         * 내부 데이터를 문자열로 반환한다.
         * @return PermissionViewData의 문자열
         */
        override fun toString(): String {
            // Header, contents, then each permission and each common entry as a blank line plus
            // title, contents, native name and category name; one permission and no commons gives
            // 5 items after the header. Both lists share one format with no separator between
            // them.
            val builder = StringBuilder()
            builder.append("\n==== PermissionViewData ====\n\n")
            builder.append(contents).append("\n")
            for (item in permissions) {
                builder.append("\n")
                builder.append(item.title)
                builder.append("\n")

                builder.append(item.contents)
                builder.append("\n")

                builder.append(item.nativePermissionName)
                builder.append("\n")

                builder.append(item.permissionCategory)
                builder.append("\n")
            }

            for (item in commons) {
                builder.append("\n")
                builder.append(item.title)
                builder.append("\n")

                builder.append(item.contents)
                builder.append("\n")

                builder.append(item.nativePermissionName)
                builder.append("\n")

                builder.append(item.permissionCategory)
                builder.append("\n")
            }
            // With both lists empty, only the header and contents remain.
            return builder.toString()
        }
    }

    /**
     * [PermissionViewData]에서 사용하고 있는 리스트 유닛
     */
    @Deprecated("4.16.2, GCPSDK4-906")
    class PermissionViewUnitData(title: String, contents: String, nativePermissionName: String, permissionCategory: PermissionCategory) {
        /**
         * 타이틀 문자열
         */
        var title: String = title
        /**
         * 내용 문자열
         */
        var contents: String = contents
        /**
         * 네이티브 퍼미션 명
         */
        var nativePermissionName: String = nativePermissionName
        /**
         * 카테고리
         */
        var permissionCategory: PermissionCategory = permissionCategory
    }
}
