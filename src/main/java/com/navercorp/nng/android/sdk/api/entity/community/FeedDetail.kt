/*
 * Holds the full body of one feed post: flags, ids, board and label info, dates, status and the
 * ordered list of FeedContent entries. It is Parcelable so it can travel inside Feed. All fields
 * are mutable vars whose defaults come from the no-argument constructor; the all-field constructor
 * runs that constructor first and then overwrites every field. Three read-only properties scan
 * contents to choose a thumbnail, detect video and count media attachments. The parcel constructor
 * and writeToParcel must list the fields in the same order.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class FeedDetail() : Parcelable {
    /**
     * 댓글 허용 여부
     */
    var allowComment: String? = "Y"

    /**
     * 게시판 타입
     */
    var boardType: String? = null

    /**
     *
     * 피드 내용 OPEN/CLOSE
     */
    var bodyExposureYN: String? = "N"

    /**
     * 피드 버프 카운트
     */
    var buff: Int = 0

    /**
     * 컨텐츠 Id
     */
    var contentId: String? = null


    /**
     * Ordered content blocks of the post. Both null and empty make the derived properties below
     * report no thumbnail, no video and a count of 0.
     */
    var contents: MutableList<FeedContent>? = null

    /**
     * 게시글 생성 날짜
     */
    var createdDate: String? = null


    /**
     * This default, like those on feedType, readOnlyJoinUser and status, survives only for
     * instances built with the no-argument constructor.
     */
    var deviceType: String? = "MOBILE"

    var labelId = 0
    var labelName: String? = null
    var feedId = 0

    var feedType: String? = "FEED"
    var gameId: String? = null
    var loungeId: String? = null
    var menuId = 0
    var nerf = 0
    var pinned = false
    var readOnlyJoinUser: String? = "N"
    var repImageUrl: String? = null
    var title: String? = null
    var updatedDate: String? = null

    /**
     * 게시글 상태
     */
    var status: String? = "NORMAL"


    /**
     * Assigns every argument exactly as given, so a null passed here replaces the non-null default
     * set by the no-argument constructor.
     */
    constructor(
        allowComment: String?,
        boardType: String?,
        bodyExposureYN: String?,
        buff: Int,
        contentId: String?,
        contents: MutableList<FeedContent>?,
        createdDate: String?,
        deviceType: String?,
        labelId: Int,
        labelName: String?,
        feedId: Int,
        feedType: String?,
        gameId: String?,
        loungeId: String?,
        menuId: Int,
        nerf: Int,
        pinned: Boolean,
        readOnlyJoinUser: String?,
        repImageUrl: String?,
        title: String?,
        updatedDate: String?,
        status: String?
    ) : this() {
        this.allowComment = allowComment
        this.boardType = boardType
        this.bodyExposureYN = bodyExposureYN
        this.buff = buff
        this.contentId = contentId
        this.contents = contents
        this.createdDate = createdDate
        this.deviceType = deviceType
        this.labelId = labelId
        this.labelName = labelName
        this.feedId = feedId
        this.feedType = feedType
        this.gameId = gameId
        this.loungeId = loungeId
        this.menuId = menuId
        this.nerf = nerf
        this.pinned = pinned
        this.readOnlyJoinUser = readOnlyJoinUser
        this.repImageUrl = repImageUrl
        this.title = title
        this.updatedDate = updatedDate
        this.status = status
    }

    /**
     * Returns the image URL of the first photo or video in list order. Only when neither exists
     * does a second pass take the first snippet's URL. For [Snipet, Text, Video] the result is the
     * video's imageUrl; for [Text] it is null.
     */
    val firstAttachmentThumb: String?
        get() {
            if (contents != null) {
                for (feedContent in contents!!) {
                    if (feedContent.content is PhotoContent) {
                        return (feedContent.content as PhotoContent).imageUrl
                    } else if (feedContent.content is VideoContent) {
                        return (feedContent.content as VideoContent).imageUrl
                    }
                }

                for (feedContent in contents!!) {
                    if (feedContent.content is SnipetContent) {
                        return (feedContent.content as SnipetContent).imageUrl
                    }
                }
            }
            return null
        }

    /**
     * True when any entry, at any position, holds VideoContent; earlier photos or text do not
     * change the result.
     */
    val isFirstVideoAttachment: Boolean
        get() {
            if (contents != null) {
                for (feedContent in contents!!) {
                    if (feedContent.content is VideoContent) {
                        return true;
                    }
                }
            }
            return false;
        }

    /**
     * Counts photos and videos only, skipping text and snippets; for [Text, Photo, Snipet, Video]
     * this gives 2.
     */
    val attachmentCount: Int
        get() {
            var attachmentCount = 0
            if (contents != null) {
                for (feedContent in contents!!) {
                    if (feedContent.content is PhotoContent || feedContent.content is VideoContent) {
                        attachmentCount++
                    }
                }
            }
            return attachmentCount
        }


    /**
     * Reads the fields in the same order writeToParcel writes them. A contents list written as
     * null comes back as null from createTypedArrayList.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.createTypedArrayList(FeedContent.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(allowComment)
        parcel.writeString(boardType)
        parcel.writeString(bodyExposureYN)
        parcel.writeInt(buff)
        parcel.writeString(contentId)
        // writeTypedList writes each FeedContent through its own writeToParcel, so FeedContent's
        // field layout is nested inside this one.
        parcel.writeTypedList(contents)
        parcel.writeString(createdDate)
        parcel.writeString(deviceType)
        parcel.writeInt(labelId)
        parcel.writeString(labelName)
        parcel.writeInt(feedId)
        parcel.writeString(feedType)
        parcel.writeString(gameId)
        parcel.writeString(loungeId)
        parcel.writeInt(menuId)
        parcel.writeInt(nerf)
        // Booleans are written as one byte, 1 for true and 0 for false, so they can be read back
        // with readByte.
        parcel.writeByte(if (pinned) 1 else 0)
        parcel.writeString(readOnlyJoinUser)
        parcel.writeString(repImageUrl)
        parcel.writeString(title)
        parcel.writeString(updatedDate)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedDetail> {
        override fun createFromParcel(parcel: Parcel): FeedDetail {
            return FeedDetail(parcel)
        }

        override fun newArray(size: Int): Array<FeedDetail?> {
            return arrayOfNulls(size)
        }
    }


}
