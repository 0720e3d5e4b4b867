/*
 * Tests FindDeclarationConfig.parse on raw option maps: the required pattern, error messages that
 * list the allowed values, default values, and values that ignore case.
 */
package no.f12.codenavigator.navigation.declaration

import no.f12.codenavigator.config.OutputFormat
import no.f12.codenavigator.config.Scope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class FindDeclarationConfigTest {
    /**
     * Returns the message of the IllegalArgumentException that parse must throw; assertThrows
     * fails the test if nothing is thrown.
     */
    private fun error(vararg options: Pair<String, String>): String? =
        assertThrows<IllegalArgumentException> { FindDeclarationConfig.parse(mapOf(*options)) }.message

    @Test
    fun `a missing pattern or an unknown kind, scope or format is an IllegalArgumentException`() {
        assertEquals("Missing required property 'pattern'", error("kind" to "class"))
        // The kind option accepts only the listed groups, so "enum" is rejected even though it is
        // a declaration kind label.
        assertEquals("Unknown kind 'enum'. Expected one of: all, class, function, property, typealias", error("pattern" to "X", "kind" to "enum"))
        assertEquals("Unknown scope 'main'. Expected one of: all, prod, test", error("pattern" to "X", "scope" to "main"))
        assertEquals("Unknown format 'xml'. Expected one of: text, json, llm, diff", error("pattern" to "X", "format" to "xml"))
    }

    @Test
    fun `absent options take the task's defaults, and values ignore case`() {
        // Defaults when only pattern is given: kind null (no kind filter), scope ALL, format TEXT.
        assertEquals(FindDeclarationConfig("X", null, Scope.ALL, OutputFormat.TEXT), FindDeclarationConfig.parse(mapOf("pattern" to "X")))
        assertEquals(
            FindDeclarationConfig("X", DeclarationKindGroup.TYPEALIAS, Scope.TEST, OutputFormat.LLM),
            FindDeclarationConfig.parse(mapOf("pattern" to "X", "kind" to "TypeAlias", "scope" to "TEST", "llm" to "true")),
        )
    }
}
