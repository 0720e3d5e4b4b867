// Stand-in for Gradle's command line, not part of the plugin: what `gradle <task> <options>` does
// in a project directory whose build script applies the plugin, run on Gradle's in-process
// ProjectBuilder since no Gradle distribution can be had here.
package gradlehost

import java.io.File
import java.net.URL
import kotlin.system.exitProcess
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.internal.tasks.options.OptionReader
import org.gradle.execution.commandline.CommandLineTaskConfigurer
import org.gradle.initialization.FlatClassLoaderRegistry
import org.gradle.internal.operations.BuildOperationContext
import org.gradle.internal.operations.BuildOperationDescriptor
import org.gradle.internal.operations.BuildOperationRunner
import org.gradle.internal.operations.RunnableBuildOperation
import org.gradle.testfixtures.ProjectBuilder

const val PLUGIN_ID = "no.f12.code-navigator"

/** Usage: GradleHost <project dir> <task> [options] */
fun main(args: Array<String>) {
    exitProcess(runGradle(File(args[0]), args.drop(1)))
}

/** Runs one task with its command-line options; returns the exit code, 1 after printing the failure. */
fun runGradle(projectDir: File, args: List<String>): Int {
    // The build script's `plugins { id(...) }`: the plugin comes from the class path entry that holds its id.
    val descriptor = "META-INF/gradle-plugins/$PLUGIN_ID.properties"
    val root = ClassLoader.getSystemResource(descriptor).toString().removeSuffix(descriptor)
    FlatClassLoaderRegistry.pluginClasspath = listOf(URL(root.removePrefix("jar:").removeSuffix("!/")))

    val project = ProjectBuilder.builder()
        .withProjectDir(projectDir.absoluteFile)
        .withGradleUserHomeDir(File(System.getProperty("user.home"), ".gradle"))
        .build()
    project.pluginManager.apply("java")
    project.repositories.mavenLocal()
    project.repositories.mavenCentral()
    project.pluginManager.apply(PLUGIN_ID)

    return try {
        val task = project.tasks.getByName(args.first())
        CommandLineTaskConfigurer(OptionReader()).configureTasks(listOf(task), args.drop(1))
        (project as ProjectInternal).services.get(BuildOperationRunner::class.java).run(
            object : RunnableBuildOperation {
                override fun run(context: BuildOperationContext) = task.actions.forEach { it.execute(task) }

                override fun description() = BuildOperationDescriptor.displayName("Task ${task.path}")
            },
        )
        0
    } catch (e: Exception) {
        System.err.println("FAILURE: Build failed with an exception.")
        generateSequence<Throwable>(e) { it.cause }.forEach { System.err.println("> ${it.message}") }
        1
    }
}
