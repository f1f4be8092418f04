package unnamed

import android.content.res.Configuration
import android.graphics.Point
import android.widget.PopupWindow

class KeyboardDetectorPopup : PopupWindow() {
    @JvmField
    val logger = TagLogger("KeyboardDetector")

    @JvmField
    val listeners = ArrayList<Any?>()

    @JvmField
    var keyboardOpen = false

    @JvmField
    var screenSize: Point? = null

    @JvmField
    val layoutListener = KeyboardDetector(this)

    /**
     * 화면 해상도를 기준으로 키보드의 높이를 추정한다. 따라서, 이 값은 참고용으로만 사용한다.
     *
     * @return int	키보드의 추정 높이를  반환한다.
     */
    fun estimateKeyboardHeight(): Int {
        val size = screenSize
        if (null != size) {
            // 초기 설정한 화면 해상도를 기준으로 가로, 세로 방향 상태를 확인하여 추정
            // 높이를 결정한다.
            val landscape = contentView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // In landscape the shorter side is taken as screen height, in portrait the longer one.
            // For example, 1080x1920 gives 540 in landscape and 960 in portrait.
            val height = if (landscape) minOf(size.x, size.y) else maxOf(size.x, size.y)
            return height / 2
        }

        // 화면 해상도를 모르면 방향에 따른 기본 높이를 반환한다.
        return if (contentView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 480 else 640
    }

    /**
     * 이전에 저장된 값을 기준으로 키보드의 높이를 가져온다. 저장된 값이 0 이하이면
     * 추정 높이를 반환한다.
     */
    val savedKeyboardHeight: Int
        get() {
            val landscape = contentView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val pref = PreferenceStore()
            // Landscape and portrait heights are stored under separate keys.
            val cur = pref.getSetting(
                0,
                if (landscape) "key_pref_lands_height" else "key_pref_portl_height"
            ) as Int
            // A stored value of 0 or less means nothing was saved, so the estimate is used.
            return if (cur <= 0) {
                estimateKeyboardHeight()
            } else cur
        }

    @JvmField
    var heightListener: CloseListener? = null
}
