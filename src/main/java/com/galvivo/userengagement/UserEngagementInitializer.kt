package com.galvivo.userengagement

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

/**
 * 사용자 참여 기능 모듈을 초기화하기 위한 객체입니다.
 *
 * Android 어플리케이션 시작시, Hive 사용자 참여 모듈이 Hive 모듈 매니저에 자동으로 검색될 수 있도록 등록합니다.
 */
class UserEngagementInitializer : Initializer<UserEngagementInitializer> {
    override fun create(context: Context): UserEngagementInitializer {
        // This registers the user engagement module with HiveModuleManager at app startup.
        HiveModuleManager.discover(UserEngagementModular())
        return this
    }

    /**
     * Declaring this dependency makes App Startup run HiveCoreInitializer before this create().
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java)
    }
}
