package no.f12.codenavigator.config

import no.f12.codenavigator.navigation.types.SourceSet

/** Which source sets a task looks at: all, prod (production only) or test (test only). */
enum class Scope {
    ALL, PROD, TEST;

    fun matchesSourceSet(sourceSet: SourceSet): Boolean = when (this) {
        ALL -> true
        PROD -> sourceSet == SourceSet.MAIN
        TEST -> sourceSet == SourceSet.TEST
    }

    companion object {
        /** Null means ALL; any other unmatched value throws, ignoring case. */
        fun parse(value: String?): Scope {
            if (value == null) return ALL
            return entries.find { it.name.equals(value, ignoreCase = true) }
                ?: throw IllegalArgumentException(
                    "Unknown scope '$value'. Expected one of: " + entries.joinToString(", ") { it.name.lowercase() },
                )
        }
    }
}
