/*
 * Turns the task registry into help text for one build tool. Sections walk TaskRegistry.ALL_TASKS
 * either grouped through HelpGroup in enum order or in plain registry order. Each doc line is
 * passed through DocTemplate.render so that tool-specific syntax appears. No state is kept, and
 * every call reads the registry again. Each section except the single-task block is trimmed of
 * trailing whitespace.
 */
package no.f12.codenavigator

import no.f12.codenavigator.registry.BuildTool
import no.f12.codenavigator.registry.DocTemplate
import no.f12.codenavigator.registry.ParamDef
import no.f12.codenavigator.registry.TaskDef
import no.f12.codenavigator.registry.TaskRegistry

object HelpRender {
    /** Parameter names left out of the parameter listing. */
    private val FORMAT_PARAM_NAMES = setOf("format", "llm")

    /** Renders a doc template for the given build tool. */
    fun r(template: String, tool: BuildTool): String = DocTemplate.render(template, tool)

    /**
     * Filters the whole registry on each call and keeps registry order within the group. An empty
     * result lets the directory and the question index skip that group's heading.
     */
    fun tasksIn(group: HelpGroup): List<TaskDef> =
        TaskRegistry.ALL_TASKS.filter { HelpGroup.of(it) == group }

    /**
     * Picks one annotation by precedence: deprecated, then an effective default, then flag or
     * optional, then required. For example, a param whose effective default is 10 shows
     * "(optional, default: 10)" even if it is also a flag. The default is asked of the task, not
     * of the param.
     */
    fun paramLine(param: ParamDef<*>, tool: BuildTool, task: TaskDef): String {
        val effectiveDefault = task.effectiveDefault(param)
        val annotation = when {
            param.deprecated -> "(deprecated)"
            effectiveDefault != null -> "(optional, default: $effectiveDefault)"
            param.flag || param.optional -> "(optional)"
            else -> "(required)"
        }
        return "${param.render(tool)}  $annotation ${param.description}"
    }

    /** The first example, or the plain usage for the task's goal. */
    fun firstUsage(task: TaskDef, tool: BuildTool): String =
        task.examples.firstOrNull()?.render(task.goal, tool) ?: tool.usage(task.goal)

    /** Markdown block describing one task; `full` adds when-to-use, schema, interpretation and related tasks. */
    fun taskBlock(task: TaskDef, tool: BuildTool, full: Boolean): String = buildString {
        val doc = task.doc
        // Alias names go through the tool's task naming, as the heading does, so both read in the
        // tool's syntax.
        val alias = if (task.aliases.isNotEmpty())
            " (alias: ${task.aliases.joinToString(", ") { tool.taskName(it) }})" else ""
        appendLine("## ${task.taskName(tool)}$alias")
        appendLine()
        // Adds a missing final period before the compilation note. For example, "Lists callers "
        // becomes "Lists callers." and then "Lists callers. Needs compiled classes."
        val description = task.description.trimEnd().let { if (it.endsWith('.')) it else "$it." }
        appendLine(description + if (task.requiresCompilation) " Needs compiled classes." else "")
        // Purpose lines appear in both modes; the question list below appears only in full mode.
        doc.purpose.forEach { appendLine(r(it, tool)) }
        if (full && doc.questions.isNotEmpty()) {
            appendLine()
            appendLine("Use it when asking:")
            doc.questions.forEach { appendLine("- ${r(it, tool)}") }
        }
        // Format-selection and deprecated params are dropped, so the Parameters heading appears
        // only if another param remains.
        val params = task.params.filter { it.name !in FORMAT_PARAM_NAMES && !it.deprecated }
        if (params.isNotEmpty()) {
            appendLine()
            appendLine("Parameters:")
            params.forEach { appendLine("  ${paramLine(it, tool, task)}") }
        }
        if (task.examples.isNotEmpty()) {
            appendLine()
            appendLine("Examples:")
            task.examples.forEach { appendLine("  ${it.render(task.goal, tool)}") }
        }
        // Output schema, caveats and related tasks need full mode, while examples and tips show in
        // both modes.
        if (full && doc.output.isNotEmpty()) {
            appendLine()
            appendLine("JSON output (${tool.param("format", "json")}):")
            doc.output.forEach { appendLine("  ${r(it, tool)}") }
        }
        if (full && doc.caveats.isNotEmpty()) {
            appendLine()
            appendLine("Reading the results:")
            doc.caveats.forEach { appendLine("- ${r(it, tool)}") }
        }
        if (doc.tips.isNotEmpty()) {
            appendLine()
            appendLine("Notes:")
            doc.tips.forEach { appendLine("- ${r(it, tool)}") }
        }
        if (full && doc.seeAlso.isNotEmpty()) {
            appendLine()
            appendLine("Related: ${doc.seeAlso.joinToString(", ") { tool.taskName(it) }}")
        }
    }

    /**
     * With withQuestion, the first rendered question replaces the description, falling back to the
     * description when there is none. Names are padded to 24 columns so the text lines up unless a
     * name is longer.
     */
    fun directory(tool: BuildTool, withQuestion: Boolean): String = buildString {
        for (group in HelpGroup.entries) {
            val tasks = tasksIn(group)
            if (tasks.isEmpty()) continue
            appendLine("${group.title}:")
            for (task in tasks) {
                val hint = if (withQuestion) task.doc.questions.firstOrNull()?.let { r(it, tool) }
                else null
                val text = hint ?: task.description
                appendLine("  ${task.taskName(tool).padEnd(24)} $text")
            }
            // A blank line separates groups, and the final trimEnd removes the one after the last
            // group.
            appendLine()
        }
    }.trimEnd()

    /**
     * Lists only tasks that have questions. Each quoted question is followed by a single arrow
     * line showing the task's first example, or its plain usage when it has no examples.
     */
    fun questionIndex(tool: BuildTool): String = buildString {
        for (group in HelpGroup.entries) {
            val tasks = tasksIn(group).filter { it.doc.questions.isNotEmpty() }
            if (tasks.isEmpty()) continue
            appendLine("## ${group.title}")
            appendLine()
            for (task in tasks) {
                task.doc.questions.forEach { appendLine("\"${r(it, tool)}\"") }
                appendLine("  → ${firstUsage(task, tool)}")
            }
            appendLine()
        }
    }.trimEnd()

    /**
     * Ungrouped and in registry order; tasks without output lines are left out.
     */
    fun schemas(tool: BuildTool): String = buildString {
        TaskRegistry.ALL_TASKS.filter { it.doc.output.isNotEmpty() }.forEach { task ->
            appendLine("${task.taskName(tool)}:")
            task.doc.output.forEach { appendLine("  ${r(it, tool)}") }
            appendLine()
        }
    }.trimEnd()

    fun interpretation(tool: BuildTool): String = buildString {
        TaskRegistry.ALL_TASKS.filter { it.doc.caveats.isNotEmpty() }.forEach { task ->
            appendLine("## ${task.taskName(tool)}")
            appendLine()
            task.doc.caveats.forEach { appendLine("- ${r(it, tool)}") }
            appendLine()
        }
    }.trimEnd()

    fun patternMatching(tool: BuildTool): String = buildString {
        // Gathers the non-deprecated enhanced-pattern param names across all tasks. Duplicates are
        // dropped in first-seen order, so the "Applied to" line follows the registry.
        val enhanced = TaskRegistry.ALL_TASKS.flatMap { it.params }
            .filter { it.enhancePattern && !it.deprecated }.map { it.name }.distinct()
        appendLine("All patterns are Java regex, case-insensitive and substring-matched: 'Owner' matches 'org.example.owner.Owner',")
        appendLine("and 'owner\\.Owner' matches the qualified name.")
        appendLine("CamelCase shorthand: at camelCase boundaries '.*' is inserted, so OwnCont matches OwnerController.")
        // The list of params matched as written is fixed text and is not derived from the
        // registry.
        appendLine("Applied to: ${enhanced.joinToString(", ")}. Other regex params (method, field, filter, exclude, " +
                "${tool.taskName("find-string-constant")}'s pattern) are matched as written.")
    }.trimEnd()

    /**
     * Needs no build tool because its text is fixed.
     */
    fun feedback(): String = buildString {
        appendLine("To give feedback, ask your agent: \"Review the usage of code-navigator. What was good? What was bad? What could be improved?\"")
        appendLine("Email: feedback@mail.example    Issues: https://tracker.example/project/issues")
    }.trimEnd()
}
