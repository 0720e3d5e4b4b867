/*
 * Lists the declaration kinds the scanner reports, each mapped to a coarser DeclarationKindGroup;
 * seven of the kinds share the CLASS group.
 */
package no.f12.codenavigator.navigation.declaration

enum class DeclarationKind(val group: DeclarationKindGroup) {
    CLASS(DeclarationKindGroup.CLASS),
    INTERFACE(DeclarationKindGroup.CLASS),
    OBJECT(DeclarationKindGroup.CLASS),
    COMPANION_OBJECT(DeclarationKindGroup.CLASS),
    ENUM(DeclarationKindGroup.CLASS),
    ENUM_ENTRY(DeclarationKindGroup.CLASS),
    ANNOTATION(DeclarationKindGroup.CLASS),
    FUNCTION(DeclarationKindGroup.FUNCTION),
    CONSTRUCTOR(DeclarationKindGroup.FUNCTION),
    PROPERTY(DeclarationKindGroup.PROPERTY),
    TYPEALIAS(DeclarationKindGroup.TYPEALIAS),
    ;

    /**
     * The lowercased constant name, so COMPANION_OBJECT gives companion_object.
     */
    val label: String get() = name.lowercase()
}
