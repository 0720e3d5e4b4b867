/*
 * Tests DeclarationFilter.filter on six fixed declarations. find first runs the pattern through
 * find-declaration's enhanceProperties, as the task does, so shorthand expansion is part of every
 * case, and then returns the FQNs that pass. The cases show three rules: an unqualified pattern
 * matches only a declaration's own name, a dotted pattern matches the FQN or the source path, and
 * a kind group keeps only that group.
 */
package no.f12.codenavigator.navigation.declaration

import no.f12.codenavigator.registry.TaskRegistry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DeclarationFilterTest {
    /**
     * Only kind, FQN, the name after the last dot, and the path vary; the signature and position
     * fields get fixed values.
     */
    private fun declaration(kind: DeclarationKind, fqn: String, sourcePath: String) =
        DeclarationInfo(kind, fqn, fqn.substringAfterLast('.'), "", "/$sourcePath", sourcePath, 1, 1, 1, 1, 0, 1, 1)

    private val all = listOf(
        declaration(DeclarationKind.CLASS, "com.example.OrderService", "com/example/OrderService.kt"),
        declaration(DeclarationKind.FUNCTION, "com.example.OrderService.reset", "com/example/OrderService.kt"),
        declaration(DeclarationKind.PROPERTY, "com.example.OrderService.orders", "com/example/OrderService.kt"),
        declaration(DeclarationKind.CLASS, "com.example.OwnerController", "com/example/OwnerController.kt"),
        declaration(DeclarationKind.FUNCTION, "com.example.OwnerController.showOwner", "com/example/OwnerController.kt"),
        declaration(DeclarationKind.FUNCTION, "com.acme.mount", "usb/fs/Mount.kt"),
    )

    private fun find(pattern: String, kind: DeclarationKindGroup? = null): List<String> {
        val enhanced = TaskRegistry.FIND_DECLARATION.enhanceProperties(mapOf("pattern" to pattern)).getValue("pattern")
        return DeclarationFilter.filter(all, enhanced, kind).map { it.fqn }
    }

    @Test
    fun `an unqualified pattern, shorthand included, matches the own name only`() {
        // "OwnCont" matches only the class OwnerController; showOwner, inside that class, is not
        // matched because its FQN is not searched.
        assertEquals(listOf("com.example.OwnerController"), find("OwnCont"))
        assertEquals(listOf("com.example.OrderService.reset"), find("reset"))
    }

    @Test
    fun `a qualified pattern matches the dotted name or the source path`() {
        assertEquals(listOf("com.example.OrderService.reset"), find("Service.reset"))
        // "usb.fs" matches through the path usb/fs/Mount.kt, since the FQN com.acme.mount does not
        // contain it.
        assertEquals(listOf("com.acme.mount"), find("usb.fs"))
    }

    @Test
    fun `the kind keeps one group`() {
        assertEquals(listOf("com.example.OrderService.reset"), find("OrderService\\..*", DeclarationKindGroup.FUNCTION))
        // "O" also occurs in other names, such as showOwner, but the CLASS group keeps only the
        // two classes.
        assertEquals(listOf("com.example.OrderService", "com.example.OwnerController"), find("O", DeclarationKindGroup.CLASS))
    }
}
