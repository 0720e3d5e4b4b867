/*
 * Tests OutputWrapper. formatAndWrap puts begin and end markers around JSON and LLM output only,
 * and emptyResult gives a JSON object with results and hints for JSON, or the message followed by
 * the hints, one per line, for other formats.
 */
package no.f12.codenavigator.formatting

import no.f12.codenavigator.config.OutputFormat
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class OutputWrapperTest {
    @Test
    fun `JSON and LLM are wrapped in markers, TEXT and DIFF are not`() {
        // The lambda returns the format's own name, so each wrapped value shows which format
        // produced it.
        val wrapped = OutputFormat.entries.associateWith { format -> OutputWrapper.formatAndWrap(format) { it.name } }

        assertEquals(
            mapOf(
                OutputFormat.TEXT to "TEXT",
                OutputFormat.JSON to "---CNAV_BEGIN---\nJSON\n---CNAV_END---",
                OutputFormat.LLM to "---CNAV_BEGIN---\nLLM\n---CNAV_END---",
                OutputFormat.DIFF to "DIFF",
            ),
            wrapped,
        )
    }

    @Test
    fun `an empty result is results and hints in JSON, the message and hints as lines otherwise`() {
        val hints = listOf("Use \"Class.member\"", "Drop --kind")

        assertEquals(
            "---CNAV_BEGIN---\n{\"results\":[],\"hints\":[\"Use \\\"Class.member\\\"\",\"Drop --kind\"]}\n---CNAV_END---",
            OutputWrapper.emptyResult(OutputFormat.JSON, "Nothing found.", hints),
        )
        assertEquals("Nothing found.\nUse \"Class.member\"\nDrop --kind", OutputWrapper.emptyResult(OutputFormat.TEXT, "Nothing found.", hints))
        // With no hints, JSON still holds an empty hints array, and the message "x" does not
        // appear in JSON at all.
        assertEquals("---CNAV_BEGIN---\n{\"results\":[],\"hints\":[]}\n---CNAV_END---", OutputWrapper.emptyResult(OutputFormat.JSON, "x", emptyList()))
    }
}
