package com.zalverel.utils

import android.app.Activity
import android.content.Intent
import com.zalverel.data.database.entity.PostEntity
import org.apache.commons.text.StringEscapeUtils

object ShareUtils {

    /**
     * Intent extra holding the image URL to share once a permission request is answered.
     */
    const val EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL"

    /**
     * Shares the post's title and address as text.
     */
    @JvmStatic
    fun sharePost(activity: Activity, post: PostEntity) {
        val title = StringEscapeUtils.unescapeHtml4(post.title)
        shareText(activity, title, "$title\n${post.permalink}")
    }

    /**
     * Shares the image's address as text. A null or empty URL shares nothing.
     */
    @JvmStatic
    fun shareFeatureImage(activity: Activity, url: String?) {
        if (url.isNullOrEmpty()) return
        shareText(activity, null, url)
    }

    private fun shareText(activity: Activity, subject: String?, text: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            if (subject != null) putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
