/*
 * Shares a link, tagged with one hashtag, through the Facebook share dialog shown over the given
 * activity.
 */
package com.galvivo.module.facebook

import android.app.Activity
import android.net.Uri
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.galvivo.module.interfaces.Facebook

class HiveModuleFacebook : Facebook {

    override fun shareDialog(activity: Activity, contentUrl: Uri, hashtag: String) {
        // If the dialog cannot show link content, no dialog opens and the call returns without
        // telling the caller.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val shareDialog = ShareDialog(activity)
            val shareHashtag = ShareHashtag.Builder().setHashtag(hashtag).build()
            val linkContent = ShareLinkContent.Builder().setShareHashtag(shareHashtag).setContentUrl(contentUrl).build()
            shareDialog.show(linkContent)
        }
    }
}
