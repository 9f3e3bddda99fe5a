/*
 * Carries the options for opening the homepage across Parcel boundaries: an optional post id, an
 * optional URL and two flags. writeToParcel and createFromParcel must keep the same order:
 * presence marker and id, url, fromPush, then fromLinking.
 */
package com.zalverel.ui.homepage

import android.os.Parcel
import android.os.Parcelable

data class HomepageOptions(
    val postId: Int?,
    val url: String?,
    val fromPush: Boolean = false,
    val fromLinking: Boolean = false
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HomepageOptions> {
            override fun createFromParcel(parcel: Parcel): HomepageOptions {
                return HomepageOptions(
                    // A leading 0 marks a missing postId; otherwise the id follows
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<HomepageOptions?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Example: postId 42, url null, fromPush true writes 1, 42, a null string, 1, 0. A null postId
     * writes only 0, with no id after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (postId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(postId)
        }
        parcel.writeString(url)
        parcel.writeInt(if (fromPush) 1 else 0)
        parcel.writeInt(if (fromLinking) 1 else 0)
    }
}
