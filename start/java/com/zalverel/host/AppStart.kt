/*
 * Runs an interactive session against an AppHost. main hands the class to JUnit so that the
 * Robolectric runner sets up the Android environment before run starts. run builds the host from a
 * data directory, launches the app, then reads one command per line. Each command goes to a host
 * method, and the screen is printed afterwards. The host is closed when the loop ends, whether by
 * quit or by the end of input.
 */
package com.zalverel.host

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts the app in its host: the stand-in site, then the launcher screen pointed at it. Reads
 * commands on standard input and prints each screen after them. Not a test: run by start/run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun run() {
        // The site.data system property chooses the data directory, and the relative default is
        // resolved against the working directory. Because of use, the host is closed on return, on
        // break or on an uncaught exception.
        AppHost(File(System.getProperty("site.data", "stubs/site/data"))).use { host ->
            println("Site stand-in at ${host.site.baseUrl()}")
            host.launch()
            println(host.screen())
            println(HELP)
            while (true) {
                print("> ")
                // readLine gives null at end of input, which breaks out of the loop instead of
                // waiting forever.
                val line = readLine()?.trim() ?: break
                if (line.isEmpty()) continue
                // For example, "type email a b" gives command "type" and rest "email a b", and the
                // type branch splits rest again into "email" and "a b". A line without a space
                // gives an empty rest.
                val command = line.substringBefore(' ')
                val rest = line.substringAfter(' ', "").trim()
                try {
                    // quit returns at once, while help and unknown commands continue; each of
                    // these skips the screen print below.
                    when (command) {
                        "quit", "exit" -> return
                        "show" -> Unit
                        "tap" -> host.tap(rest)
                        "type" -> host.type(rest.substringBefore(' '), rest.substringAfter(' ', ""))
                        "search" -> host.search(rest)
                        "menu" -> host.menu(rest)
                        "drawer" -> host.drawer(rest)
                        "swipe" -> host.swipe(rest)
                        "back" -> host.back()
                        "scroll" -> host.scroll()
                        "refresh" -> host.refresh()
                        "offline", "online" -> host.online(command == "online")
                        "restart" -> host.restart(demo = rest == "demo")
                        "push" -> host.push(rest)
                        "open" -> host.open(rest)
                        "link" -> host.link(rest)
                        "js" -> host.js(rest.substringBefore(' '), *arguments(rest.substringAfter(' ', "")))
                        "help" -> { println(HELP); continue }
                        else -> { println("unknown command: $command (help lists them)"); continue }
                    }
                    println(host.screen())
                } catch (e: IllegalArgumentException) {
                    // Only IllegalArgumentException is caught here. Any other exception ends run
                    // and is reported by main as a failure.
                    println(e.message)
                }
            }
        }
    }

    /** Quoted arguments keep their spaces: js handleLink "http://x/page?id=1" "About" native */
    private fun arguments(text: String): Array<String?> =
        Regex("\"([^\"]*)\"|(\\S+)").findAll(text)
            .map { m -> m.groups[1]?.value ?: m.value.takeUnless { it == "null" } }.toList().toTypedArray()

    companion object {
        private val HELP = """
            commands: show | tap <text or id> | type <id or hint> <text> | search <query>
                      menu <title or id, or "up"> | drawer <label> | swipe left|right | back
                      scroll | refresh | offline | online | restart [demo]
                      push <post id | url> | open <url> | link <url>
                      js <bridge method> [args…] (e.g. js handlePost 12, js syncCart 3) | quit
        """.trimIndent()

        @JvmStatic
        fun main(args: Array<String>) {
            // Failure traces are printed before exiting, with exit code 0 on success and 1
            // otherwise.
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
