package com.galvivo.platformhelper

import java.util.HashMap

/**
 * Platform Share Information
 *
 * @see [SHARE_TEXT]
 * @see [SHARE_MEDIA]
 */
class PlatformShare {

    /**
     * Share type
     */
    var shareType: Int = 0

    /**
     * Share [SHARE_TYPE_TEXT][shareType] Property value
     */
    var text: String
        get() = shareData[DATA_TEXT] as? String ?: ""
        set(value) {
            shareData[DATA_TEXT] = value
        }

    /**
     * Share [SHARE_TYPE_MEDIA][shareType] Property value
     */
    var media: Array<String>
        get() = shareData[DATA_MEDIA] as? Array<String> ?: arrayOf()
        set(value) {
            shareData[DATA_MEDIA] = value
        }

    /**
     * Share [SHARE_TYPE_TEXT][shareType], [SHARE_TYPE_MEDIA][shareType] Property Value (Display as title)
     */
    var subject: String
        get() = shareData[DATA_SUBJECT] as? String ?: ""
        set(value) {
            shareData[DATA_SUBJECT] = value
        }

    /**
     * text, media and subject have no fields of their own; all three read and write this map.
     */
    private val shareData = HashMap<String, Any>()

    /**
     * share() matches only SHARE_TEXT and SHARE_MEDIA; the default shareType of 0 matches neither.
     * The text and subject getters return "" and the media getter an empty array when their key is
     * missing or holds another type.
     */
    companion object {
        /** Platform share (PlatformShare.shareType) : [share text][PlatformShare.shareType] type**/
        internal const val SHARE_TYPE = "shareType"
        /** PlatformShare.shareData key value : [share text][PlatformShare.shareType]**/
        internal const val DATA_TEXT = "shareText"
        /** PlatformShare.shareData key value : [share media][PlatformShare.shareType]**/
        internal const val DATA_MEDIA = "shareMedia"
        /** PlatformShare.shareData key value : [share text][PlatformShare.shareType], [share media][PlatformShare.shareType] message title**/
        internal const val DATA_SUBJECT = "shareSubject"

        /**
         * PlatformShare Share [text][PlatformShare.text] Type
         */
        const val SHARE_TEXT = 1
        /**
         * PlatformShare Share [media][PlatformShare.media] Type
         */
        const val SHARE_MEDIA = 2
    }
}
