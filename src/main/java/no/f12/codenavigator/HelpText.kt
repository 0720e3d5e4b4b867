/*
 * Builds the plugin's help text from the task registry. It produces either a full block for one
 * task or a listing of every task, grouped by help group. generate picks the path by whether a
 * task string is given. Each piece of tool-specific wording (parameter syntax, usage lines, task
 * names) comes from the BuildTool methods, so one registry serves every build tool.
 */
package no.f12.codenavigator

import no.f12.codenavigator.registry.BuildTool
import no.f12.codenavigator.registry.TaskRegistry

/**
 * Renders `help` from [TaskRegistry]. Accepts either a task *goal* (`get-metrics`)
 * or a *gradle task name* in either convention (`getMetrics` / `get-metrics`).
 */
object HelpText {

    fun generate(tool: BuildTool = BuildTool.GRADLE, task: String? = null): String =
        if (task != null) generateTask(tool, task) else generateListing(tool)

    private fun generateTask(tool: BuildTool, goal: String): String {
        // The first registry match wins. The goal and alias checks are case-sensitive, but the
        // tool task name is compared ignoring case, so "getmetrics" still finds a task whose tool
        // name is getMetrics.
        val def = TaskRegistry.ALL_TASKS.firstOrNull {
            it.goal == goal ||
                it.taskName(tool).equals(goal, ignoreCase = true) ||
                goal in it.aliases
        } ?: return "Unknown task: '$goal'. Valid goals: " +
            TaskRegistry.ALL_TASKS.joinToString(", ") { it.goal }

        // trimEnd drops the trailing blank lines the block ends with.
        return HelpRender.taskBlock(def, tool, full = true).trimEnd()
    }

    private fun generateListing(tool: BuildTool): String = buildString {
        val p: (String, String) -> String = { name, value -> tool.param(name, value) }
        appendLine("# code-navigator plugin")
        appendLine()
        appendLine("One task in full (parameters, examples, JSON schema, how to read results): " + tool.usage("help", p("task", "<goal>")))
        appendLine("All tasks accept ${p("format", "json")} and ${p("format", "llm")}. AI coding agents should run ${tool.usage("agent-help")} instead.")
        appendLine("Optional options are in [brackets]. Patterns are case-insensitive regex with camelCase shorthand (OwnCont matches OwnerController).")
        appendLine()

        for (group in HelpGroup.entries) {
            val tasks = HelpRender.tasksIn(group)
            // Groups with no tasks are skipped, so no empty heading is printed.
            if (tasks.isEmpty()) continue
            appendLine("## ${group.title}")
            appendLine()

            for (task in tasks) {
                val alias = if (task.aliases.isNotEmpty())
                    " (alias: ${task.aliases.joinToString(", ") { tool.taskName(it) }})" else ""
                // padEnd(24) lines up the descriptions in one column; a longer name is not cut,
                // and only the single space follows it.
                appendLine("${task.taskName(tool).padEnd(24)} ${task.description}${alias}")

                // One-line usage: required options bare, optional in brackets.
                val usageParams = task.params.filterNot { it.name == "format" || it.name == "llm" || it.deprecated }
                // The format, llm and deprecated params are left out because the header already
                // covers the output formats.
                val options = usageParams.joinToString(" ") { param ->
                    val rendered = param.render(tool)
                    // An option is shown bare only when it has no effective default and is neither
                    // optional nor a flag; otherwise it goes in brackets.
                    if (task.effectiveDefault(param) == null && !param.optional && !param.flag) rendered else "[$rendered]"
                }
                // A task with no remaining options gets no usage line.
                if (options.isNotEmpty()) appendLine("    $options")
            }
            appendLine()
        }

        appendLine("## Feedback")
        appendLine()
        appendLine(HelpRender.feedback())
        appendLine()
        appendLine("Made by Jane Doe / https://www.maker.example")
    }
}
