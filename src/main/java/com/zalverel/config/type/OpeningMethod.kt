package com.zalverel.config.type

import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * How a link opens: NATIVE in the app's web screen, INTERNAL in a custom tab, EXTERNAL in the
 * browser. Exactly these three: SettingsFragment switches over them without an else branch.
 */
enum class OpeningMethod {
    @SerializedName("native") NATIVE,
    @SerializedName("internal") INTERNAL,
    @SerializedName("external") EXTERNAL;

    override fun toString(): String = name.lowercase(Locale.ROOT)

    companion object {
        /** Null for an absent or unknown value. */
        @JvmStatic
        fun fromString(value: String?): OpeningMethod? =
            entries.firstOrNull { it.toString() == value?.lowercase(Locale.ROOT) }
    }
}
