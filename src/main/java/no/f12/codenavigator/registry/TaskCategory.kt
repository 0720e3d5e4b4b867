/*
 * Kinds of task in the registry; TaskDef defaults to ANALYSIS.
 */
package no.f12.codenavigator.registry

enum class TaskCategory { ANALYSIS, GIT_HISTORY, HELP }
