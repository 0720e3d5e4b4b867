/*
 * Tests that a DeclarationInfo list survives a JSON round trip, including an empty list, and that
 * parseJson from the refactor package reads nested objects and arrays and rejects malformed input.
 */
package no.f12.codenavigator.navigation.declaration

import no.f12.codenavigator.navigation.refactor.parseJson
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DeclarationInfoTest {
    @Test
    fun `the JSON list reads back as written, escapes included`() {
        val declarations = listOf(
            DeclarationInfo(
                DeclarationKind.COMPANION_OBJECT, "a.B.Companion", "Companion", "f(s: String = \"\\\\\"\n\t\u0001é)",
                "C:\\src\\B.kt", "a/B.kt", 1, 2, 3, 4, 5, 6, 7,
            ),
            DeclarationInfo(DeclarationKind.TYPEALIAS, "T", "T", "typealias T = Int", "/T.kt", "T.kt", 10, 1, 10, 17, 0, 17, 10),
        )

        assertEquals(declarations, DeclarationInfo.listFromJson(DeclarationInfo.listToJson(declarations)))
        assertEquals(emptyList<DeclarationInfo>(), DeclarationInfo.listFromJson(DeclarationInfo.listToJson(emptyList())))
    }

    @Test
    fun `nested JSON reads as maps and lists, and malformed JSON throws`() {
        // The number 3 reads back as the string "3", and JSON null reads back as Kotlin null.
        assertEquals(
            mapOf("defaults" to mapOf("format" to "llm", "depth" to "3", "off" to null), "rings" to listOf("a", "b\u00e9")),
            parseJson("""{ "defaults": {"format": "llm", "depth": 3, "off": null}, "rings": ["a", "b\u00e9"] }"""),
        )
        // An unclosed outer object here, and text after a complete value on the next line, must
        // both throw.
        assertThrows<IllegalArgumentException> { parseJson("""{"defaults": {"format": "llm"}""") }
        assertThrows<IllegalArgumentException> { parseJson("""{"a": 1} x""") }
    }
}
