package no.f12.codenavigator.registry

/**
 * Renders docs templates against a [BuildTool]'s abstractions.
 *
 * Placeholders: `{cmd}`, `{t:canonical}`, `{u:canonical}`,
 * `{p:name=value}`, `{pf:asFlag}`. Unknown text is left as is.
 */
object DocTemplate {

    /**
     * The argument is optional, so `{cmd}` matches with an empty argument. An argument ends at the
     * first `}`, so it cannot contain one.
     */
    private val PLACEHOLDER = Regex("""\{(cmd|t|u|p|pf)(?::([^}]*))?}""")

    fun render(template: String, tool: BuildTool): String =
        PLACEHOLDER.replace(template) { renderPlaceholder(it, tool) }

    fun render(lines: List<String>, tool: BuildTool): List<String> = lines.map { render(it, tool) }

    /** The canonical goal names a template references through `{t:}` or `{u:}`. */
    fun referencedGoals(template: String): Set<String> =
        PLACEHOLDER.findAll(template)
            .filter { it.groupValues[1] == "t" || it.groupValues[1] == "u" }
            .map { it.groupValues[2] }
            .toSet()

    private fun renderPlaceholder(m: MatchResult, tool: BuildTool): CharSequence {
        val arg = m.groupValues[2]
        return when (m.groupValues[1]) {
            "cmd" -> tool.command
            "t" -> tool.taskName(arg)
            "u" -> tool.usage(arg)
            "pf" -> tool.paramFlag(arg)
            "p" -> {
                val eq = arg.indexOf('=')
                // The name must be non-empty, so `{p:=x}` and `{p:name}` throw. The value is
                // everything after the first '=', so `{p:a=b=c}` gives name "a" and value "b=c".
                require(eq > 0) { "Bad {p:} placeholder, expected name=value: ${m.value}" }
                tool.param(arg.substring(0, eq), arg.substring(eq + 1))
            }
            else -> m.value
        }
    }
}
