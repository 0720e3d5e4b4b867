/*
 * Tests the plain help from HelpText, both the grouped listing and the full block for each task,
 * for Gradle and Maven. The listing test cuts the output at each "## " group heading and checks
 * that the task names under it match HelpRender.tasksIn for that group, in the same order. The
 * per-goal test checks that looking a task up by goal, by task name or by alias gives one block,
 * with every placeholder rendered. The Maven test checks the mvn syntax with -D options.
 */
package no.f12.codenavigator

import no.f12.codenavigator.registry.BuildTool
import no.f12.codenavigator.registry.TaskRegistry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HelpTextTest {
    /**
     * Unrendered template markers: {cmd}, {t:..}, {u:..}, {p:..} or {pf:..}.
     */
    private val placeholder = Regex("""\{(cmd|t|u|p|pf)[:}]""")

    @Test
    fun `the listing puts every goal under its group heading with its one-line usage`() {
        val listing = HelpText.generate()

        for (group in HelpGroup.entries) {
            // Keeps the text from the group's heading up to the next "## " heading; for the last
            // group substringBefore returns the rest of the listing.
            val section = listing.substringAfter("## ${group.title}\n").substringBefore("\n## ")
            // Multiline mode, so only lines that begin with cnav count as entries; the indented
            // usage lines under them are skipped.
            val names = Regex("""(?m)^(cnav\w+)""").findAll(section).map { it.groupValues[1] }.toList()
            assertEquals(HelpRender.tasksIn(group).map { it.taskName(BuildTool.GRADLE) }, names, group.title)
        }
        assertTrue("cnavWhyDepends           Class edges from one package to another\n    --from-package=<package> --to-package=<package>\n" in listing)
        assertTrue("    --pattern=<regex> [--kind=all|class|function|property|typealias] [--scope=all|prod|test]\n" in listing)
    }

    @Test
    fun `every goal renders in full by goal, task name and alias, with no placeholder left`() {
        for (task in TaskRegistry.ALL_TASKS) {
            val block = HelpText.generate(BuildTool.GRADLE, task.goal)
            assertTrue(block.startsWith("## ${task.taskName(BuildTool.GRADLE)}"), block)
            assertFalse(placeholder.containsMatchIn(block), block)
            // A task name such as cnavFindDeclaration must give the same block as its goal
            // find-declaration.
            assertEquals(block, HelpText.generate(BuildTool.GRADLE, task.taskName(BuildTool.GRADLE)))
        }
        val moveClass = HelpText.generate(BuildTool.GRADLE, "rename-class")
        // The alias rename-class resolves to the move-class block, whose heading shows the main
        // name with the alias in parentheses.
        assertTrue(moveClass.startsWith("## cnavMoveClass (alias: cnavRenameClass)"), moveClass)
        val dead = HelpText.generate(BuildTool.GRADLE, "dead")
        assertTrue("Reading the results:\n- Confidence HIGH" in dead && "Notes:\n- Use --exclude=<regex>" in dead, dead)
        assertTrue(HelpText.generate(task = "nope").startsWith("Unknown task: 'nope'. Valid goals: list-classes, find-class,"))
    }

    @Test
    fun `Maven renders mvn commands`() {
        val listing = HelpText.generate(BuildTool.MAVEN)
        val block = HelpText.generate(BuildTool.MAVEN, "cnav:find-declaration")

        assertTrue("mvn cnav:help -Dtask=<goal>" in listing, listing)
        // After Kotlin unescaping, the expected text is the pattern in quotes with a doubled
        // backslash before the dot.
        assertTrue("  mvn cnav:find-declaration -Dpattern=\"Service\\\\..*\" -Dkind=function\n" in block, block)
        assertTrue("-Dpattern=<regex>  (required)" in block, block)
        assertTrue("mvn cnav:cycles -Dscope=prod -Dfail-on-violation -Dmax-cycles=0" in HelpText.generate(BuildTool.MAVEN, "cycles"))
    }
}
