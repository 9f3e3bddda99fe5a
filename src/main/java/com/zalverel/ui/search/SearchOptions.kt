/*
 * Holds the mutable search query that travels to SearchActivity in an intent, parcelled as a
 * single string. createFromParcel asserts with !! that the string read back is non-null, which
 * fails only if the parcel held null.
 */
package com.zalverel.ui.search

import android.os.Parcel
import android.os.Parcelable

data class SearchOptions(var searchValue: String) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SearchOptions> {
            override fun createFromParcel(parcel: Parcel): SearchOptions {
                return SearchOptions(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<SearchOptions?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(searchValue)
    }
}
