/*
 * Carries a post id and a categories string through a Parcel; writeToParcel and CREATOR must keep
 * the same field order, int then string, or the read values get mismatched.
 */
package com.zalverel.ui.articledetails

import android.os.Parcel
import android.os.Parcelable

data class ArticleDetailsOptions(
        var postId: Int,
        var categories: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(postId)
            writeString(categories)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ArticleDetailsOptions> {
            override fun createFromParcel(parcel: Parcel) = ArticleDetailsOptions(parcel.readInt(), parcel.readString()!!)

            override fun newArray(size: Int): Array<ArticleDetailsOptions?> = arrayOfNulls(size)
        }
    }
}
