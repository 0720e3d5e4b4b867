/*
 * Turns the format option's text into an OutputFormat. from matches constant names ignoring case,
 * so "Json" gives JSON, and an unknown value's error lists the lower-case names.
 */
package no.f12.codenavigator.config

enum class OutputFormat {
    TEXT, JSON, LLM, DIFF;

    companion object {
        /** Null means TEXT; any other unmatched value throws, ignoring case. */
        fun from(value: String?): OutputFormat {
            if (value == null) return TEXT
            return entries.find { it.name.equals(value, ignoreCase = true) }
                ?: throw IllegalArgumentException(
                    "Unknown format '$value'. Expected one of: " + entries.joinToString(", ") { it.name.lowercase() },
                )
        }
    }
}
