/*
 * Tests the agent guide from AgentHelpText in two ways: by running the cnavAgentHelp task in an
 * empty temp project through the `gradle` helper, and by calling generate directly. everyRendering
 * builds every variant for one build tool. Two tests loop over those variants, one checking that
 * no template placeholder is left and one checking that every task name in the texts is a
 * registered goal or alias. Unknown section and topic names must return a message listing the
 * valid names.
 */
package no.f12.codenavigator

import java.io.File
import no.f12.codenavigator.gradle.gradle
import no.f12.codenavigator.registry.BuildTool
import no.f12.codenavigator.registry.TaskRegistry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AgentHelpTextTest {
    /**
     * Joins the full guide, one rendering per SECTIONS entry and one per TOPICS entry, so a
     * section or topic added later is checked without editing the tests.
     */
    private fun everyRendering(tool: BuildTool): List<String> =
        listOf(AgentHelpText.generate(tool)) +
            AgentHelpText.SECTIONS.map { AgentHelpText.generate(tool, section = it) } +
            AgentHelpText.TOPICS.map { AgentHelpText.generate(tool, topic = it) }

    @Test
    fun `cnavAgentHelp prints the guide and one task`(@TempDir projectDir: File) {
        val guide = gradle(projectDir, "cnavAgentHelp")
        val task = gradle(projectDir, "cnavAgentHelp", "--task=find-declaration")

        assertEquals(0, guide.exitCode, guide.output)
        assertTrue("# code-navigator: Agent Guide" in guide.output, guide.output)
        assertTrue("  cnavFindDeclaration      Where exactly is method X.m in the source?" in guide.output, guide.output)
        assertTrue(task.output.startsWith("## cnavFindDeclaration\n"), task.output)
    }

    @Test
    fun `every section and topic renders for both tools, and unknown names list the valid ones`() {
        for (tool in BuildTool.entries) {
            for (text in everyRendering(tool)) {
                assertFalse(text.startsWith("Unknown"), text)
                // Matches a leftover template placeholder such as "{cmd}" or "{t:", which would
                // mean the text reached the user unrendered.
                assertFalse(Regex("""\{(cmd|t|u|p|pf)[:}]""").containsMatchIn(text), text)
            }
        }
        assertTrue("mvn cnav:find-declaration -Dpattern=Service.reset" in AgentHelpText.generate(BuildTool.MAVEN, section = "workflow"))
        assertEquals("Unknown section: 'x'. Valid sections: ${AgentHelpText.SECTIONS.joinToString(", ")}", AgentHelpText.generate(section = "x"))
        assertEquals("Unknown topic: 'x'. Valid topics: hexagonal, tttd, fakes, manual-di", AgentHelpText.generate(topic = "x"))
    }

    @Test
    fun `every task the texts name is a registered goal or alias`() {
        val known = TaskRegistry.ALL_TASKS.flatMap { listOf(it.goal) + it.aliases }.map { BuildTool.GRADLE.taskName(it) }.toSet()
        // Task names are any "cnav" followed by an uppercase letter; the set is compared with the
        // Gradle names built from every goal and alias.
        val named = everyRendering(BuildTool.GRADLE).flatMap { text -> Regex("""\bcnav[A-Z]\w*""").findAll(text).map { it.value } }.toSet()

        assertEquals(emptySet<String>(), named - known)
        // Keeps the subset check from passing trivially if the regex stopped matching anything.
        assertTrue(named.size > 50, named.toString())
    }
}
