/*
 * Tests TaskRegistry and its helpers. One test checks that ALL_TASKS follows TaskDocs order and
 * that every goal the docs refer to exists. Other tests cover the refactoring subset, HelpGroup's
 * priority between help, kind and source, and DocTemplate placeholder rendering. The rest cover
 * camelCase shorthand expansion on enhanced params only, flags that are true whenever present, and
 * format selection.
 */
package no.f12.codenavigator.registry

import no.f12.codenavigator.HelpGroup
import no.f12.codenavigator.config.OutputFormat
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TaskRegistryTest {
    /**
     * first throws if no task has the goal, which fails the test.
     */
    private fun task(goal: String) = TaskRegistry.ALL_TASKS.first { it.goal == goal }

    @Test
    fun `the registry holds every documented goal in catalogue order, then the help goals`() {
        val goals = TaskRegistry.ALL_TASKS.map { it.goal }
        // Registry order is the key order of TaskDocs.byGoal, with help and agent-help appended
        // last.
        assertEquals(TaskDocs.byGoal.keys.toList() + listOf("help", "agent-help"), goals)

        // Collects the goals named in seeAlso and in placeholders in purpose, caveats and tips;
        // the set difference must be empty, so no doc names an unknown goal or alias.
        val referenced = TaskDocs.byGoal.values.flatMap { doc ->
            doc.seeAlso + (doc.purpose + doc.caveats + doc.tips).flatMap { DocTemplate.referencedGoals(it) }
        }
        assertEquals(emptySet<String>(), referenced.toSet() - goals.toSet() - TaskRegistry.ALL_TASKS.flatMap { it.aliases }.toSet())
        assertEquals(
            listOf("rename-param", "rename-method", "move-class", "move-file", "move-package", "rename-property", "change-signature", "safe-delete", "execute-plan"),
            TaskRegistry.REFACTORING_TASKS.map { it.goal },
        )
        assertTrue(TaskRegistry.REFACTORING_TASKS.all { it.intent != null })
    }

    @Test
    fun `HelpGroup puts help first, then mutations, git history, compiled and source tasks`() {
        val groups = listOf("help", "move-class", "hotspots", "changed-since", "size").map { HelpGroup.of(task(it)) }
        assertEquals(listOf(HelpGroup.HELP, HelpGroup.REFACTOR, HelpGroup.GIT, HelpGroup.BYTECODE, HelpGroup.SOURCE), groups)
        // Making hotspots a MUTATION moves it to REFACTOR, so kind outranks the git-history group;
        // agent-help stays in HELP, so help outranks kind.
        assertEquals(HelpGroup.REFACTOR, HelpGroup.of(task("hotspots").copy(kind = TaskKind.MUTATION)))
        assertEquals(HelpGroup.HELP, HelpGroup.of(task("agent-help").copy(kind = TaskKind.MUTATION)))
    }

    @Test
    fun `DocTemplate renders each placeholder and rejects a p without a name`() {
        // Traced: {cmd} gives ./gradlew, {t:dead} gives cnavDead, {p:scope=prod} gives
        // --scope=prod, {pf:preview} gives --preview, {u:rings} gives ./gradlew cnavRings; the
        // unknown {x:y} and the unclosed {cmd stay as written.
        assertEquals(
            "./gradlew cnavDead --scope=prod --preview ./gradlew cnavRings ./gradlew {x:y} {cmd",
            DocTemplate.render("{cmd} {t:dead} {p:scope=prod} {pf:preview} {u:rings} {cmd} {x:y} {cmd", BuildTool.GRADLE),
        )
        // Only the first "=" splits name from value, so the value is "a=b"; Maven renders -D
        // options and the cnav: goal prefix.
        assertEquals("-Dpattern=a=b cnav:dead", DocTemplate.render("{p:pattern=a=b} {t:dead}", BuildTool.MAVEN))
        // An empty name here, and a missing "=value" on the next line, both throw.
        assertThrows<IllegalArgumentException> { DocTemplate.render("{p:=x}", BuildTool.GRADLE) }
        assertThrows<IllegalArgumentException> { DocTemplate.render("{p:pattern}", BuildTool.GRADLE) }
    }

    @Test
    fun `the camelCase shorthand applies to enhanced params only`() {
        val options = mapOf("pattern" to "OwnCont", "kind" to "typeAlias", "scope" to "prod")
        // Only pattern is enhanced: "OwnCont" becomes "Own.*Cont" between its camelCase parts,
        // while kind and scope stay as given.
        assertEquals(mapOf("pattern" to "Own.*Cont", "kind" to "typeAlias", "scope" to "prod"), TaskRegistry.FIND_DECLARATION.enhanceProperties(options))
        assertEquals(mapOf("pattern" to "fooBar"), task("find-string-constant").enhanceProperties(mapOf("pattern" to "fooBar")))
        // A pattern that already has regex syntax is left unchanged.
        assertEquals("Service\\..*", TaskRegistry.FIND_DECLARATION.enhanceProperties(mapOf("pattern" to "Service\\..*"))["pattern"])
    }

    @Test
    fun `a flag is on when present, and an explicit format beats llm`() {
        val preview = task("move-class").params.first { it.name == "preview" }
        // Presence means on: "false" and the empty string both parse to true, and only a missing
        // key gives false.
        assertEquals(listOf(true, true, false), listOf(mapOf("preview" to "false"), mapOf("preview" to ""), emptyMap()).map { preview.parseFrom(it) })
        assertEquals(OutputFormat.LLM, ParamDef.parseFormat(mapOf("llm" to "true")))
        assertEquals(OutputFormat.TEXT, ParamDef.parseFormat(mapOf("llm" to "false")))
        // An explicit format, matched without regard to case, beats llm=true.
        assertEquals(OutputFormat.JSON, ParamDef.parseFormat(mapOf("llm" to "true", "format" to "JSON")))
        // KIND falls back to "all" when absent.
        assertEquals("all", TaskRegistry.KIND.parseFrom(emptyMap()))
    }
}
