/*
 * Worker side of the search: scans the given source roots and writes every declaration found,
 * unfiltered, as JSON to the result file the task reads.
 */
package no.f12.codenavigator.gradle

import java.io.File
import no.f12.codenavigator.navigation.declaration.DeclarationInfo
import no.f12.codenavigator.navigation.declaration.DeclarationScanner
import org.gradle.workers.WorkAction

public abstract class FindDeclarationWorkAction : WorkAction<FindDeclarationWorkParameters> {
    override fun execute() {
        val declarations = DeclarationScanner.scan(parameters.sourceRoots.get().map { File(it) })
        parameters.resultFile.get().asFile.writeText(DeclarationInfo.listToJson(declarations))
    }
}
