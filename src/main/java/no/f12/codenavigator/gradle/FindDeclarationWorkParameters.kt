/*
 * Carries data from the task to the worker: source root paths as strings and the JSON result file.
 */
package no.f12.codenavigator.gradle

import org.gradle.api.file.RegularFileProperty
import org.gradle.api.provider.ListProperty
import org.gradle.workers.WorkParameters

public interface FindDeclarationWorkParameters : WorkParameters {
    public val sourceRoots: ListProperty<String>
    public val resultFile: RegularFileProperty
}
