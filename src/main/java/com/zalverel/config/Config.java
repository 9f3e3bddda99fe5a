package com.zalverel.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.model.Navigation;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The site's config (SettingsUtils.getConfigUrl()), filled by Gson. Every field keeps its
 * initializer when its key is absent; a null or unknown value gets the type's default (see
 * {@link NullDefaults}). instance() never returns null: before any config is loaded it is an empty
 * default. The last loaded JSON is kept in AppPreferences under {@link #PREFERENCE_KEY}, so a later
 * start without a connection still has it.
 */
public class Config {
    public static final String PREFERENCE_KEY = "config_json";

    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new NullDefaults()).create();

    private static Config instance;
    private static boolean loaded;

    @SerializedName("welcome_screen_url")
    public String welcomeScreenUrl = "";

    @SerializedName("rating_prompt_show")
    public boolean ratingPromptShow = false;

    @SerializedName("rtl_enabled")
    public boolean rtlEnabled = false;

    @SerializedName("dark_mode_enabled")
    public boolean darkModeEnabled = false;

    @SerializedName("hamburger_navigation_enabled")
    public boolean hamburgerNavigationEnabled = false;

    @SerializedName("hamburger_navigation")
    public ArrayList<Navigation> hamburgerNavigation = new ArrayList<>();

    @SerializedName("horizontal_navigation_enabled")
    public boolean horizontalNavigationEnabled = false;

    @SerializedName("horizontal_navigation")
    public ArrayList<Navigation> horizontalNavigation = new ArrayList<>();

    @SerializedName("tabbed_navigation_enabled")
    public boolean tabbedNavigationEnabled = false;

    @SerializedName("bottom_navigation")
    public BottomNavigation bottomNavigation = new BottomNavigation();

    @SerializedName("interface_settings")
    public InterfaceSettings interfaceSettings = new InterfaceSettings();

    @SerializedName("app_settings")
    public AppSettings appSettings = new AppSettings();

    @SerializedName("login_settings")
    public LoginSettings loginSettings = new LoginSettings();

    @SerializedName("subscription_settings")
    public SubscriptionSettings subscriptionSettings = new SubscriptionSettings();

    @SerializedName("post_settings")
    public PostSettings postSettings = new PostSettings();

    @SerializedName("ad_settings")
    public AdSettings adSettings = new AdSettings();

    @SerializedName("comments_settings")
    public CommentsSettings commentsSettings = new CommentsSettings();

    @SerializedName("dark_theme_settings")
    public DarkThemeSettings darkThemeSettings = new DarkThemeSettings();

    /** The light theme reads the sections above, so it has no key of its own. */
    public transient LightThemeSettings lightThemeSettings = new LightThemeSettings();

    /** The loaded config, else the kept one, else an empty default. */
    public static synchronized Config instance() {
        if (!loaded) {
            Config kept = fromJson(AppPreferences.getValue(PREFERENCE_KEY, ""));
            if (kept != null) {
                setInstance(kept);
            }
        }
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /** True once a config was loaded from the site, now or on an earlier start. */
    public static synchronized boolean isLoaded() {
        instance();
        return loaded;
    }

    /** Makes a parsed config the current one. */
    public static synchronized void setInstance(Config config) {
        instance = config;
        loaded = true;
    }

    /** Parses a config, or returns null when the text is empty or not a config object. */
    public static Config fromJson(String json) {
        if (json == null || !json.trim().startsWith("{")) {
            return null;
        }
        try {
            return GSON.fromJson(json, Config.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Gives a JSON null (or an unknown enum name) the type's default instead of null: "" for a
     * String, the first constant for an enum, an empty list, or a default object for the config
     * classes.
     */
    private static final class NullDefaults implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            boolean handled = raw == String.class || raw.isEnum() || raw == ArrayList.class
                    || raw.getName().startsWith("com.zalverel.config.");
            if (!handled) {
                return null;
            }
            TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    T value;
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        value = null;
                    } else {
                        value = delegate.read(in);
                    }
                    return value != null ? value : fallback();
                }

                @SuppressWarnings("unchecked")
                private T fallback() throws IOException {
                    if (raw == String.class) {
                        return (T) "";
                    }
                    if (raw.isEnum()) {
                        return (T) raw.getEnumConstants()[0];
                    }
                    if (raw == ArrayList.class) {
                        return (T) new ArrayList<>();
                    }
                    return delegate.fromJson("{}");
                }
            };
        }
    }
}
