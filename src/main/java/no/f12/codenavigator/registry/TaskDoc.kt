package no.f12.codenavigator.registry

/**
 * Structured documentation for a task: purpose (details), questions (when to use), output (the
 * JSON schema), caveats (how to read the results), tips (notes) and seeAlso (related tasks).
 */
data class TaskDoc(
    val purpose: List<String> = emptyList(),
    val questions: List<String> = emptyList(),
    val caveats: List<String> = emptyList(),
    val output: List<String> = emptyList(),
    val tips: List<String> = emptyList(),
    val seeAlso: List<String> = emptyList(),
) {
    companion object {
        /**
         * Shared instance with every section empty; equals TaskDoc() by data-class equality.
         */
        val NONE = TaskDoc()
    }
}
