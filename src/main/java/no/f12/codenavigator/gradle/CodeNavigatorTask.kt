package no.f12.codenavigator.gradle

import no.f12.codenavigator.navigation.refactor.parseJson
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.options.Option
import org.gradle.work.DisableCachingByDefault

/**
 * Base of the analysis tasks: the output-format options, and the options map their config parsers
 * read.
 */
@DisableCachingByDefault(because = "Produces console output only")
public abstract class CodeNavigatorTask : DefaultTask() {
    @get:Internal
    @Option(option = "format", description = "Output format: text (default), json, llm")
    public var format: String? = null

    @get:Internal
    @Option(option = "llm", description = "Shorthand for --format=llm")
    public var llm: Boolean = false

    /** The task's own options, as given on the command line. */
    protected abstract fun taskOptionsMap(): Map<String, String>

    /**
     * Precedence: an explicit option, then the "defaults" section of cnav-config.json in the root
     * project's directory; the task's own defaults apply later, to the keys still absent.
     */
    protected fun buildOptionsMap(): Map<String, String> =
        buildMap {
            putAll(configDefaults())
            // --llm is an explicit choice of format, so it outranks a configured one.
            if (llm) {
                remove("format")
                put("llm", "true")
            }
            format?.let { put("format", it) }
            putAll(taskOptionsMap())
        }

    private fun configDefaults(): Map<String, String> {
        val file = project.rootProject.file("cnav-config.json")
        if (!file.isFile) return emptyMap()
        val defaults = (parseJson(file.readText()) as? Map<*, *>)?.get("defaults") as? Map<*, *> ?: return emptyMap()
        return defaults.filterValues { it != null }.entries.associate { (key, value) -> key.toString() to value.toString() }
    }
}
