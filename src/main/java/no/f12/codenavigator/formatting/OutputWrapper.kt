package no.f12.codenavigator.formatting

import no.f12.codenavigator.config.OutputFormat
import no.f12.codenavigator.navigation.refactor.jsonEscape

/**
 * JSON and LLM output is wrapped in markers so it can be told apart from the build tool's own
 * output. TEXT and DIFF are printed as they are.
 */
object OutputWrapper {
    const val BEGIN = "---CNAV_BEGIN---"
    const val END = "---CNAV_END---"

    fun formatAndWrap(format: OutputFormat, render: (OutputFormat) -> String): String =
        wrap(format, render(format))

    /** JSON gives {"results":[],"hints":[...]}; the other formats give the message with the hints as plain lines. */
    fun emptyResult(format: OutputFormat, message: String, hints: List<String>): String =
        if (format == OutputFormat.JSON) {
            wrap(format, hints.joinToString(",", "{\"results\":[],\"hints\":[", "]}") { "\"${it.jsonEscape()}\"" })
        } else {
            wrap(format, (listOf(message) + hints).joinToString("\n"))
        }

    private fun wrap(format: OutputFormat, text: String): String = when (format) {
        OutputFormat.JSON, OutputFormat.LLM -> "$BEGIN\n$text\n$END"
        OutputFormat.TEXT, OutputFormat.DIFF -> text
    }
}
