package no.f12.codenavigator.navigation.types

/** Production or test code; any source set whose name contains "test" (testFixtures, integrationTest) is TEST. */
enum class SourceSet {
    MAIN, TEST;

    companion object {
        fun fromName(name: String): SourceSet = if (name.contains("test", ignoreCase = true)) TEST else MAIN
    }
}
