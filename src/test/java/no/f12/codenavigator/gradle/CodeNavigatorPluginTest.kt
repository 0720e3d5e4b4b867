/*
 * Applies the plugin by its id in an empty temp project and runs cnavHelp, cnavAgentHelp and
 * cnavFindDeclaration through the `gradle` helper. This checks that the tasks are registered and
 * that each one prints its expected output.
 */
package no.f12.codenavigator.gradle

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CodeNavigatorPluginTest {
    @TempDir
    lateinit var projectDir: File

    @Test
    fun `applied by its id, the plugin registers the three tasks and cnavHelp prints the listing`() {
        val help = gradle(projectDir, "cnavHelp")
        val agentHelp = gradle(projectDir, "cnavAgentHelp", "--section=install")
        val findDeclaration = gradle(projectDir, "cnavFindDeclaration", "--pattern=X")

        assertEquals(0, help.exitCode, help.output)
        assertTrue("# code-navigator plugin" in help.output, help.output)
        assertTrue("cnavFindDeclaration      Exact source ranges of Kotlin declarations" in help.output, help.output)
        assertTrue("Gradle plugin `no.f12.code-navigator`" in agentHelp.output, agentHelp.output)
        // The project has no sources, so any pattern gives the empty-result message; startsWith
        // also shows that nothing is printed before it.
        assertTrue(findDeclaration.output.startsWith("No declarations matching 'X' found."), findDeclaration.output)
    }
}
