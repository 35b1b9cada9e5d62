/*
 * format("oops", 12, "page.js") gives "oops (page.js:12)", and a null message prints as null.
 */
package app.log

object LogFormatter {
    fun format(message: String?, lineNumber: Int, sourceId: String?): String = "$message ($sourceId:$lineNumber)"
}
