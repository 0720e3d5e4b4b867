package no.f12.codenavigator.navigation.types

/**
 * The frameworks whose entry points dead-code analysis protects by default. 'quarkus' bundles
 * jaxrs, cdi, microprofile, jpa, jakarta, validation and jackson.
 */
object FrameworkPresets {
    fun availablePresets(): Set<String> =
        setOf("spring", "ktor", "quarkus", "jaxrs", "cdi", "microprofile", "jpa", "jakarta", "validation", "jackson")
}
