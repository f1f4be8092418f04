package com.veldevik

/**
 * SDK 내부 및 콜러가 참조해야할 에러 코드를 기록한다.
 * 사용할 경우 static 처리하며, + 코드의 마지막 2자리는 클래스 별 순서이다.
 */
object ErrorCode {
    /**
     * The hundreds digits tell the groups apart: -73xx is SCANNER and -71xx is MOTION.
     */
    object SCANNER {
        const val NOT_AVAILABLE    = -7301 //hw 미지원
        const val MISSING_PERMISSION    = -7302 //권한 없음
    }

    object MOTION {
        const val NOT_AVAILABLE    = -7101 //hw 미지원
        const val REGISTER_FAIL    = -7102 //디바이스 찾음, 리스너 등록 실패
        const val NULL_STEP        = -7103 //방항별 step불러오기 실패
    }
}
