package com.zalverel.ui.endpoint

import android.os.Parcel
import android.os.Parcelable

import com.zalverel.config.type.NavigationType

/**
 * Parcelable so the options can be stored in a Bundle. Parcelled by hand, so both fields are
 * written and read in the same order.
 */
data class EndpointOptions(
    var endpoint: String,
    var type: NavigationType
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<EndpointOptions> {
        override fun createFromParcel(parcel: Parcel) = EndpointOptions(
            parcel.readString()!!,
            NavigationType.valueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int): Array<EndpointOptions?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(endpoint)
        parcel.writeString(type.name)
    }
}
