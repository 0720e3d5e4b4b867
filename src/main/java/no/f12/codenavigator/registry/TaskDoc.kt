package no.f12.codenavigator.registry

/** Structured documentation for a task. */
data class TaskDoc(
    val details: List<String> = emptyList(),
    val whenToUse: List<String> = emptyList(),
    val interpretation: List<String> = emptyList(),
    val schema: List<String> = emptyList(),
    val caveats: List<String> = emptyList(),
    val related: List<String> = emptyList(),
) {
    companion object {
        /**
         * Shared instance with every section empty; equals TaskDoc() by data-class equality.
         */
        val NONE = TaskDoc()
    }
}
