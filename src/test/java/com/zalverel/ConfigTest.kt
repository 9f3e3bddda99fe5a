/*
 * Checks how Config reads the site's config.json. Fields that are removed, null or hold an unknown
 * value must fall back to defaults without stopping launch. Text that isn't a JSON object makes
 * fromJson return null. rating_prompt_show decides whether the rate dialog appears.
 */
package com.zalverel

import com.google.gson.JsonNull
import com.zalverel.config.Config
import com.zalverel.config.PostSettings
import com.zalverel.config.type.CommentsSystem
import com.zalverel.config.type.ListType
import com.zalverel.config.type.LoginType
import com.zalverel.ui.homepage.HomepageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigTest : AppTest() {

    @Test
    fun absentNullAndUnknownValuesFallBackAsTheAppLoadsThem() {
        val host = host {
            remove("login_settings")
            add("welcome_screen_url", JsonNull.INSTANCE)
            add("horizontal_navigation", JsonNull.INSTANCE)
            part("post_settings").addProperty("type", "carousel")
            part("comments_settings").add("system", JsonNull.INSTANCE)
            part("app_settings").add("copyright_string", JsonNull.INSTANCE)
        }
        host.launch()
        // Reaching the home list shows that launch accepted the broken config.
        assertTrue(host.screen(), host.screen().contains("row: Malai Kofta"))
        val config = Config.instance()
        assertEquals("", config.welcomeScreenUrl)
        assertEquals(LoginType.DISABLED, config.loginSettings.type)
        assertEquals("#FFFFFF", config.loginSettings.backgroundColor)
        assertTrue(config.horizontalNavigation.isEmpty())
        assertEquals(ListType.NATIVE, PostSettings.instance().type)
        assertEquals(CommentsSystem.DISABLED, config.commentsSettings.system)
        assertEquals("", config.appSettings.copyrightString)
    }

    @Test
    fun unreadableConfigIsRefused() {
        // Null, empty text, a JSON array, HTML and cut-off JSON must each give null, while a small
        // object holding only login_settings is still read.
        for (text in listOf(null, "", "[]", "<html>", """{"rating_prompt_show":tru"""))
            assertNull(text, Config.fromJson(text))
        assertEquals(LoginType.OAUTH, Config.fromJson("""{"login_settings":{"type":"oauth"}}""")!!.loginSettings.type)
    }

    @Test
    fun ratePromptAsksOnTheThirdArticleWhenTheConfigTurnsItOn() {
        val host = host { addProperty("rating_prompt_show", true) }
        host.launch()
        // The first two article opens must show no dialog, and the third one must show it.
        repeat(2) {
            host.tap("Malai Kofta")
            assertNull(host.dialog)
            host.back()
        }
        host.tap("Malai Kofta")
        assertTrue(host.screen(), host.screen().contains("dialog: Enjoying the app?"))
    }
}
