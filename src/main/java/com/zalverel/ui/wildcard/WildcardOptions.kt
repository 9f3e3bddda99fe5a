/*
 * Holds which navigation list the wildcard screen shows and passes it through a Parcel.
 */
package com.zalverel.ui.wildcard

import android.os.Parcel
import android.os.Parcelable

data class WildcardOptions(
    val tabId: Int = 0,
    val horizontal: Boolean = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<WildcardOptions> {
        override fun createFromParcel(parcel: Parcel): WildcardOptions {
            // Reads in the order writeToParcel writes: tabId, then horizontal as an int where any
            // non-zero value is true.
            return WildcardOptions(
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<WildcardOptions?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(tabId)
        out.writeInt(if (horizontal) 1 else 0)
    }
}
