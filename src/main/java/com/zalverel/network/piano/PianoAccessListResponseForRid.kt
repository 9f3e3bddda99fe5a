/*
 * Gson model for a JSON reply whose "conversions" array nests term, then resource, so each rid is
 * read as conversion.term.resource.rid.
 */
package com.zalverel.network.piano

import com.google.gson.annotations.SerializedName

data class PianoAccessListResponseForRid (
    @SerializedName("conversions")
    val conversions: List<Conversion>
) {
    data class Conversion(
        @SerializedName("term")
        val term: Term
    ) {
        data class Term(
            @SerializedName("resource")
            val resource: Resource
        ) {
            /**
             * Gson skips any other keys under resource.
             */
            data class Resource(
                @SerializedName("rid")
                val rid: String
            )
        }
    }
}
