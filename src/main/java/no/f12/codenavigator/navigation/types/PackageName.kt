/*
 * Wraps a dot-separated package string, orders it lexically, and answers hierarchy questions
 * through string prefixes.
 */
package no.f12.codenavigator.navigation.types

@JvmInline
value class PackageName(val value: String) : Comparable<PackageName> {
    val isEmpty: Boolean get() = value.isEmpty()
    val isNotEmpty: Boolean get() = value.isNotEmpty()
    fun matches(regex: Regex): Boolean = regex.containsMatchIn(value)
    fun startsWith(prefix: String): Boolean = value.startsWith(prefix)
    fun startsWith(prefix: PackageName): Boolean = value.startsWith(prefix.value)

    /**
     * The trailing dot is required, so a.bc is not a descendant of a.b, and an empty other is an
     * ancestor of nothing.
     */
    fun isDescendantOf(other: PackageName): Boolean =
        other.isNotEmpty && value.startsWith("${other.value}.")

    fun isAncestorOf(other: PackageName): Boolean =
        other.isDescendantOf(this)

    fun isNestedWith(other: PackageName): Boolean =
        this == other || isDescendantOf(other) || isAncestorOf(other)

    /**
     * Strips the root prefix when present, then keeps depth segments: a.b.c.d with root a.b and
     * depth 1 gives c, while depth 0 gives an empty name.
     */
    fun truncate(rootPrefix: PackageName, depth: Int): PackageName {
        val remaining = if (rootPrefix.isNotEmpty && value.startsWith("${rootPrefix.value}.")) {
            value.removePrefix("${rootPrefix.value}.")
        } else {
            value
        }
        return PackageName(remaining.split(".").take(depth).joinToString("."))
    }

    override fun compareTo(other: PackageName): Int = value.compareTo(other.value)
    override fun toString(): String = value
}
