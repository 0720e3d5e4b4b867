/*
 * Gradle task that prints the help text. Its optional task option, null when not given, goes with
 * BuildTool.GRADLE to HelpText.generate, and the returned text is logged at quiet level, so it
 * still shows under --quiet.
 */
package no.f12.codenavigator.gradle

import no.f12.codenavigator.HelpText
import no.f12.codenavigator.registry.BuildTool
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction
import org.gradle.api.tasks.options.Option
import org.gradle.work.DisableCachingByDefault

@DisableCachingByDefault(because = "Produces console output only")
public abstract class HelpTask : DefaultTask() {
    @get:Internal
    @Option(option = "task", description = "One task in full: its goal, task name or alias")
    public var task: String? = null

    @TaskAction
    public fun help() {
        logger.quiet(HelpText.generate(BuildTool.GRADLE, task))
    }
}
