/*
 * Assigns every registered task to one help section, whose heading is the constant's title.
 */
package no.f12.codenavigator

import no.f12.codenavigator.registry.TaskCategory
import no.f12.codenavigator.registry.TaskDef
import no.f12.codenavigator.registry.TaskKind

enum class HelpGroup(val title: String) {
    BYTECODE("Bytecode analysis (needs compiled classes)"),
    GIT("Git history (no compilation needed)"),
    SOURCE("Source files (no compilation needed)"),
    REFACTOR("Refactoring (rewrites source files)"),
    HELP("Help");

    companion object {
        /** Deterministic and exhaustive: every task maps to exactly one group. */
        fun of(task: TaskDef): HelpGroup = when {
            // Checks run top to bottom and the first match wins, so a mutating help task stays in
            // HELP, and a git-history task needing compilation lands in GIT, not BYTECODE.
            task.category == TaskCategory.HELP -> HELP
            task.kind == TaskKind.MUTATION -> REFACTOR
            task.category == TaskCategory.GIT_HISTORY -> GIT
            task.requiresCompilation -> BYTECODE
            else -> SOURCE
        }
    }
}
