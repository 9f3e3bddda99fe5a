/*
 * Holds the launch options for WebActivity and carries them between components inside Intents as a
 * Parcelable. writeToParcel and createFromParcel must keep the same field order: three strings,
 * then four booleans stored as 1 or 0 ints. Adding, removing or reordering a field means changing
 * both in step.
 */
package com.zalverel.ui.web

import android.os.Parcel
import android.os.Parcelable
import com.zalverel.config.type.NavigationType

data class WebOptions(
    val title: String,
    val endpoint: String,
    val type: String = NavigationType.LINK.toString(),
    val disableAction: Boolean = false,
    val fromActivity: Boolean = false,
    val disableTopbar: Boolean = false,
    val disableDrawer: Boolean = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<WebOptions> {
        /**
         * A boolean reads back as true for any nonzero int; the !! string reads rely on
         * writeToParcel writing the non-null String fields.
         */
        override fun createFromParcel(parcel: Parcel) = WebOptions(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<WebOptions?> = arrayOfNulls(size)
    }

    /**
     * Parsed from type on every access rather than stored, so only the string goes into the
     * parcel.
     */
    val navigationType: NavigationType
        get() = NavigationType.fromString(type)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(title)
        writeString(endpoint)
        writeString(type)
        writeInt(if (disableAction) 1 else 0)
        writeInt(if (fromActivity) 1 else 0)
        writeInt(if (disableTopbar) 1 else 0)
        writeInt(if (disableDrawer) 1 else 0)
    }

}
