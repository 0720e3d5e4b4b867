package no.f12.codenavigator.gradle

import java.io.File
import no.f12.codenavigator.navigation.types.SourceSet
import org.gradle.api.Project
import org.gradle.api.tasks.SourceSetContainer

/**
 * The project's existing source directories (Java, Kotlin and any other language a plugin adds,
 * but not resources), each with its source set. A project without source sets has none.
 */
internal fun taggedSourceDirectories(project: Project): List<Pair<File, SourceSet>> =
    project.extensions.findByType(SourceSetContainer::class.java).orEmpty().flatMap { sourceSet ->
        (sourceSet.allSource.srcDirs - sourceSet.resources.srcDirs)
            .filter { it.isDirectory }
            .map { it to SourceSet.fromName(sourceSet.name) }
    }
