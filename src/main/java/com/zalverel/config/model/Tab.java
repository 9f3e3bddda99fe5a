package com.zalverel.config.model;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.TabType;

import java.util.ArrayList;

/** One bottom navigation tab. */
public class Tab {
    @SerializedName("enabled")
    public boolean enabled = true;

    @SerializedName("type")
    public TabType type = TabType.HOMESCREEN;

    /** Pages of a HOMESCREEN, LIST or LINK tab. */
    @SerializedName("items")
    public ArrayList<Navigation> items = new ArrayList<>();

    /** Page of a LINK tab without items. */
    @SerializedName("endpoint_url")
    public String endpointUrl = "";

    @SerializedName("label")
    public String label = "";

    @SerializedName("icon_url")
    public String iconUrl = "";
}
