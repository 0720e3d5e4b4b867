package no.f12.codenavigator.registry

/** One example invocation; [args] is a [DocTemplate] of its options, such as `{p:pattern=X} {pf:preview}`. */
data class TaskExample(val args: String) {
    fun render(goal: String, tool: BuildTool): String =
        if (args.isEmpty()) tool.usage(goal) else tool.usage(goal, DocTemplate.render(args, tool))
}

data class TaskDef(
    val goal: String,
    val description: String,
    val params: List<ParamDef<*>> = emptyList(),
    val examples: List<TaskExample> = emptyList(),
    val aliases: List<String> = emptyList(),
    val category: TaskCategory = TaskCategory.ANALYSIS,
    val kind: TaskKind = TaskKind.QUERY,
    val requiresCompilation: Boolean = true,
    /** The "I want to..." line of a MUTATION task. */
    val intent: String? = null,
    val doc: TaskDoc = TaskDocs.of(goal),
) {
    fun taskName(tool: BuildTool): String = tool.taskName(goal)

    fun effectiveDefault(param: ParamDef<*>): String? = param.defaultValue

    /**
     * Applies the camelCase shorthand to the values of the params that take it: `.*` is inserted
     * where a lower-case letter meets an upper-case one, so OwnCont matches OwnerController.
     */
    fun enhanceProperties(properties: Map<String, String>): Map<String, String> {
        val enhanced = params.filter { it.enhancePattern }.map { it.name }.toSet()
        return properties.mapValues { (name, value) ->
            if (name in enhanced) value.replace(CAMEL_CASE_BOUNDARY, ".*") else value
        }
    }

    /** One line: required options bare, the rest in brackets, output-format and deprecated ones left out. */
    fun usageHint(tool: BuildTool): String {
        val options = params.filterNot { it.name == "format" || it.name == "llm" || it.deprecated }.map { param ->
            val rendered = param.render(tool)
            if (effectiveDefault(param) == null && !param.optional && !param.flag) rendered else "[$rendered]"
        }
        return "Usage: " + tool.usage(goal, *options.toTypedArray())
    }

    fun renderExamples(tool: BuildTool): List<String> = examples.map { "Example: " + it.render(goal, tool) }

    private companion object {
        val CAMEL_CASE_BOUNDARY = Regex("(?<=[a-z])(?=[A-Z])")
    }
}
