/*
 * Gradle task that prints the agent guide. Its three command-line options, section, topic and
 * task, stay null when not given. The action passes them as they stand, with BuildTool.GRADLE, to
 * AgentHelpText.generate and logs the returned text.
 */
package no.f12.codenavigator.gradle

import no.f12.codenavigator.AgentHelpText
import no.f12.codenavigator.registry.BuildTool
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction
import org.gradle.api.tasks.options.Option
import org.gradle.work.DisableCachingByDefault

@DisableCachingByDefault(because = "Produces console output only")
public abstract class AgentHelpTask : DefaultTask() {
    @get:Internal
    @Option(option = "section", description = "One section of the guide")
    public var section: String? = null

    @get:Internal
    @Option(option = "topic", description = "One philosophy guide")
    public var topic: String? = null

    @get:Internal
    @Option(option = "task", description = "One task in full: its goal, task name or alias")
    public var task: String? = null

    @TaskAction
    public fun agentHelp() {
        // Quiet-level messages still print when Gradle runs with --quiet.
        logger.quiet(AgentHelpText.generate(BuildTool.GRADLE, section, topic, task))
    }
}
