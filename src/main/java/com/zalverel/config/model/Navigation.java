package com.zalverel.config.model;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.OpeningMethod;

/** One entry of a navigation list (drawer, horizontal tabs, a tab's pages, settings links). */
public class Navigation {
    @SerializedName("type")
    public NavigationType type = NavigationType.LINK;

    /** Post or page id for POST and PAGE entries. */
    @SerializedName("id")
    public String id = "";

    @SerializedName("label")
    public String label = "";

    /** Address of a LINK entry. */
    @SerializedName("link")
    public String link = "";

    @SerializedName("opening_method")
    public OpeningMethod openingMethod = OpeningMethod.NATIVE;

    /** List address of a CATEGORY entry. */
    @SerializedName("endpoint_url")
    public String endpointUrl = "";
}
