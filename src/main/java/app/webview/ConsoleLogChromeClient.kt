/*
 * Routes WebView JavaScript console output into the app Logger under the WV_CONSOLE tag, mapping
 * each console level to a matching log level. Every message is passed through LogFormatter
 * together with its line number and source id, so logs show where in the page script it came from.
 */
package app.webview

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import app.log.LogFormatter
import app.logging.Logger

class ConsoleLogChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        when (consoleMessage.messageLevel()) {
            // TIP and LOG both map to info, since the logger has no separate level for them.
            ConsoleMessage.MessageLevel.TIP -> Logger.info(
                "WV_CONSOLE",
                LogFormatter.format(
                    consoleMessage.message(),
                    consoleMessage.lineNumber(),
                    consoleMessage.sourceId()
                )
            )

            // Console errors go to Logger.error.
            ConsoleMessage.MessageLevel.ERROR -> Logger.error(
                "WV_CONSOLE",
                LogFormatter.format(
                    consoleMessage.message(),
                    consoleMessage.lineNumber(),
                    consoleMessage.sourceId()
                )
            )

            // Console debug messages go to Logger.debug.
            ConsoleMessage.MessageLevel.DEBUG -> Logger.debug(
                "WV_CONSOLE",
                LogFormatter.format(
                    consoleMessage.message(),
                    consoleMessage.lineNumber(),
                    consoleMessage.sourceId()
                )
            )

            // Console warnings go to Logger.warn.
            ConsoleMessage.MessageLevel.WARNING -> Logger.warn(
                "WV_CONSOLE",
                LogFormatter.format(
                    consoleMessage.message(),
                    consoleMessage.lineNumber(),
                    consoleMessage.sourceId()
                )
            )

            ConsoleMessage.MessageLevel.LOG -> Logger.info(
                "WV_CONSOLE",
                LogFormatter.format(
                    consoleMessage.message(),
                    consoleMessage.lineNumber(),
                    consoleMessage.sourceId()
                )
            )

            // A null level logs nothing.
            null -> {}
        }
        // Returning false reports the message as not handled by this client.
        return false
    }
}
