/*
 * Carries an article's id and categories string between Android components by writing both fields
 * into a Parcel and rebuilding them through the CREATOR companion.
 */
package com.zalverel.ui.article

import android.os.Parcel
import android.os.Parcelable

data class ArticleOptions(var id: Int, val categories: String) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(categories)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ArticleOptions> {
        override fun createFromParcel(parcel: Parcel): ArticleOptions {
            // Reads must follow the order used in writeToParcel, int first and then string, or the
            // fields come back mismatched.
            return ArticleOptions(parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ArticleOptions?> {
            return arrayOfNulls(size)
        }
    }
}
