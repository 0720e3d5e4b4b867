/*
 * Runs a Gradle task that searches the project's Kotlin declarations by name pattern. Options are
 * parsed into a config, and source directories matching the scope go to a worker whose class
 * loader is built from psiClasspath. The worker scans them and writes every declaration as JSON to
 * a temporary file. The task waits for the worker, reads that file back, filters by pattern and
 * kind, and logs either the formatted matches or a no-results message with hints.
 */
package no.f12.codenavigator.gradle

import javax.inject.Inject
import no.f12.codenavigator.formatting.OutputWrapper
import no.f12.codenavigator.navigation.declaration.DeclarationFilter
import no.f12.codenavigator.navigation.declaration.DeclarationFormatter
import no.f12.codenavigator.navigation.declaration.DeclarationInfo
import no.f12.codenavigator.navigation.declaration.FindDeclarationConfig
import no.f12.codenavigator.registry.BuildTool
import no.f12.codenavigator.registry.TaskRegistry
import org.gradle.api.GradleException
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.tasks.Classpath
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction
import org.gradle.api.tasks.options.Option
import org.gradle.work.DisableCachingByDefault
import org.gradle.workers.WorkerExecutor

@DisableCachingByDefault(because = "Produces console output only")
public abstract class FindDeclarationTask
    @Inject
    constructor(
        private val workerExecutor: WorkerExecutor,
    ) : CodeNavigatorTask() {
        // Internal, so these command-line options are not tracked as task inputs; each stays null
        // unless passed on the command line.
        @get:Internal
        @Option(
            option = "pattern",
            description =
                "Declaration name regex (camelCase-aware). Qualified patterns " +
                    "(containing '.') match the full dotted name or source path",
        )
        public var pattern: String? = null

        @get:Internal
        @Option(
            option = "kind",
            description = "Restrict to a declaration kind: all (default), class, function, property, typealias",
        )
        public var kind: String? = null

        @get:Internal
        @Option(
            option = "scope",
            description = "Filter by source set: all (default), prod (production only), test (test only)",
        )
        public var scope: String? = null

        // Becomes the worker's isolated class loader, so the scanner's parsing classes load from
        // here rather than from the build's own class path.
        @get:Classpath
        public abstract val psiClasspath: ConfigurableFileCollection

        // Only options actually given are put in the map, so an omitted option leaves its key
        // absent instead of mapping it to null.
        override fun taskOptionsMap(): Map<String, String> =
            buildMap {
                pattern?.let { put("pattern", it) }
                kind?.let { put("kind", it) }
                scope?.let { put("scope", it) }
            }

        @TaskAction
        public fun findDeclaration() {
            val config =
                try {
                    FindDeclarationConfig.parse(TaskRegistry.FIND_DECLARATION.enhanceProperties(buildOptionsMap()))
                } catch (e: IllegalArgumentException) {
                    throw GradleException(
                        "${e.message}\n" +
                            "${TaskRegistry.FIND_DECLARATION.usageHint(BuildTool.GRADLE)}\n" +
                            TaskRegistry.FIND_DECLARATION.renderExamples(BuildTool.GRADLE).joinToString("\n"),
                    )
                }

            // Source sets the scope rejects are dropped here, so the worker never scans them;
            // paths go as strings to match the ListProperty parameter.
            val sourceRoots =
                taggedSourceDirectories(project)
                    .filter { (_, sourceSet) -> config.scope.matchesSourceSet(sourceSet) }
                    .map { (dir, _) -> dir.absolutePath }

            // Lives in the task's own temporary directory, so each run writes the result file
            // again at the same path.
            val resultFileLocation = temporaryDir.resolve("find-declaration-result.json")

            val workQueue =
                workerExecutor.classLoaderIsolation {
                    classpath.from(psiClasspath)
                }
            workQueue.submit(FindDeclarationWorkAction::class.java) {
                this.sourceRoots.set(sourceRoots)
                this.resultFile.set(resultFileLocation)
            }
            // Blocks until the worker has written the result file; reading it before this returns
            // could see a missing or partial file.
            workQueue.await()

            val all = DeclarationInfo.listFromJson(resultFileLocation.readText())
            // Pattern and kind filtering happens here, on the full list the worker returned.
            val matches = DeclarationFilter.filter(all, config.pattern, config.kind)

            if (matches.isEmpty()) {
                logger.quiet(
                    OutputWrapper.emptyResult(
                        config.format,
                        "No declarations matching '${config.pattern}' found.",
                        noResultsHints(config),
                    ),
                )
                return
            }
            logger.quiet(OutputWrapper.formatAndWrap(config.format) { DeclarationFormatter.format(matches, it) })
        }

        private fun noResultsHints(config: FindDeclarationConfig): List<String> =
            buildList {
                add(
                    "Unqualified patterns match the declaration's own name; " +
                        "use Class.member or a package prefix to match the full dotted name.",
                )
                // The kind hint appears only when a kind was given, since otherwise there is
                // nothing to drop.
                if (config.kind != null) {
                    add("Drop --kind to search all declaration kinds.")
                }
                add("Only Kotlin (.kt) sources are scanned.")
            }
    }
