/*
 * Holds find-declaration's parsed options. parse reads each option through TaskRegistry's shared
 * definitions (PATTERN, KIND, SCOPE) and through ParamDef.parseFormat, so the names it reads match
 * the ones the registry documents. kind is nullable and takes whatever DeclarationKindGroup.parse
 * returns for the kind text.
 */
package no.f12.codenavigator.navigation.declaration

import no.f12.codenavigator.config.OutputFormat
import no.f12.codenavigator.config.Scope
import no.f12.codenavigator.registry.ParamDef
import no.f12.codenavigator.registry.TaskRegistry

data class FindDeclarationConfig(
    val pattern: String,
    val kind: DeclarationKindGroup?,
    val scope: Scope,
    val format: OutputFormat,
) {
    companion object {
        /** A missing pattern or an unknown kind, scope or format throws IllegalArgumentException. */
        fun parse(properties: Map<String, String>): FindDeclarationConfig = FindDeclarationConfig(
            pattern = TaskRegistry.PATTERN.parseRequiredFrom(properties),
            kind = DeclarationKindGroup.parse(TaskRegistry.KIND.parseFrom(properties)),
            scope = Scope.parse(TaskRegistry.SCOPE.parseFrom(properties)),
            format = ParamDef.parseFormat(properties),
        )
    }
}
