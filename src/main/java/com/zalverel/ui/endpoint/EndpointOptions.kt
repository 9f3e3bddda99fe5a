package com.zalverel.ui.endpoint

import android.os.Parcelable

import com.zalverel.config.type.NavigationType

import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so the options can be stored in a Bundle.
 */
@Parcelize
data class EndpointOptions(
    var endpoint: String,
    var type: NavigationType
) : Parcelable
