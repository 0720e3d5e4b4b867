/*
 * Defines the coarse declaration groups and parses user text into one of them.
 */
package no.f12.codenavigator.navigation.declaration

enum class DeclarationKindGroup {
    CLASS, FUNCTION, PROPERTY, TYPEALIAS;

    companion object {
        /**
         * Null or "all", in any case, yields null, meaning no group; a case-insensitive match such
         * as "Function" yields FUNCTION; anything else throws with the valid names listed.
         */
        fun parse(value: String?): DeclarationKindGroup? {
            if (value == null || value.equals("all", ignoreCase = true)) return null
            return entries.find { it.name.equals(value, ignoreCase = true) }
                ?: throw IllegalArgumentException(
                    "Unknown kind '$value'. Expected one of: all, " +
                        entries.joinToString(", ") { it.name.lowercase() },
                )
        }
    }
}
