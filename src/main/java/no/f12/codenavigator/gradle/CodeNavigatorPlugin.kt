package no.f12.codenavigator.gradle

import java.util.Properties
import no.f12.codenavigator.registry.BuildTool
import no.f12.codenavigator.registry.TaskDef
import no.f12.codenavigator.registry.TaskRegistry
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task

/**
 * Plugin id `no.f12.code-navigator`. Registers the goals that run as tasks here: find-declaration,
 * help and agent-help.
 */
public class CodeNavigatorPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        // The Kotlin parser is resolved from the build's own repositories and handed only to the
        // isolated worker.
        val psi = project.configurations.create("codeNavigatorPsi") {
            isCanBeConsumed = false
            description = "The Kotlin compiler that find-declaration parses sources with"
        }
        project.dependencies.add(psi.name, "org.jetbrains.kotlin:kotlin-compiler-embeddable:${kotlinVersion()}")

        register(project, TaskRegistry.FIND_DECLARATION, FindDeclarationTask::class.java) { psiClasspath.from(psi) }
        register(project, goal("help"), HelpTask::class.java) {}
        register(project, goal("agent-help"), AgentHelpTask::class.java) {}
    }

    private fun goal(goal: String): TaskDef = TaskRegistry.ALL_TASKS.first { it.goal == goal }

    private fun <T : Task> register(project: Project, def: TaskDef, type: Class<T>, configure: T.() -> Unit) {
        project.tasks.register(def.taskName(BuildTool.GRADLE), type) {
            group = "code-navigator"
            description = def.description
            configure()
        }
    }

    /** The Kotlin version this plugin is built with, written into the resource by the build. */
    private fun kotlinVersion(): String =
        Properties().apply {
            CodeNavigatorPlugin::class.java.getResourceAsStream("code-navigator.properties")!!.use { load(it) }
        }.getProperty("kotlinVersion")
}
