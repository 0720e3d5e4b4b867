/*
 * Runs cnavFindDeclaration end to end through the Gradle host. Before each test, one production
 * source and one test source are written into the temp project, with showOwner in main and
 * showsOwner in test, so the scope filter has a visible effect. The tests cover camelCase
 * shorthand, cnav-config.json defaults against explicit options, the empty result with hints, and
 * a bad option failing with exit code 1 and usage text.
 */
package no.f12.codenavigator.gradle

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FindDeclarationTaskTest {
    @TempDir
    lateinit var projectDir: File

    @BeforeEach
    fun writeSources() {
        projectDir.resolve("src/main/java/com/example/OwnerController.kt").apply { parentFile.mkdirs() }.writeText(
            """
            package com.example

            class OwnerController {
                fun showOwner() {}
            }
            """.trimIndent(),
        )
        projectDir.resolve("src/test/java/com/example/OwnerControllerTest.kt").apply { parentFile.mkdirs() }.writeText(
            "package com.example\n\nclass OwnerControllerTest {\n    fun showsOwner() {}\n}\n",
        )
    }

    @Test
    fun `lists the declarations whose own name matches the camelCase shorthand`() {
        // "OwnCont" relies on the camelCase shorthand; --scope=prod leaves out
        // OwnerControllerTest, which would otherwise also match.
        val run = gradle(projectDir, "cnavFindDeclaration", "--pattern=OwnCont", "--scope=prod")

        assertEquals(0, run.exitCode, run.output)
        assertTrue("class | com.example.OwnerController | 3-5   | 3     | com/example/OwnerController.kt" in run.output, run.output)
        assertTrue("1 declarations found." in run.output, run.output)
    }

    @Test
    fun `cnav-config defaults sit below explicit options`() {
        projectDir.resolve("cnav-config.json").writeText("""{"defaults": {"format": "llm", "scope": "prod"}}""")

        // "show" matches both showOwner and showsOwner, so only the configured prod scope decides
        // which one is printed.
        val configured = gradle(projectDir, "cnavFindDeclaration", "--pattern=show")
        val explicit = gradle(projectDir, "cnavFindDeclaration", "--pattern=show", "--scope=test", "--format=json")

        // The configured llm format adds the begin marker, and prod scope keeps only the
        // main-source function.
        assertTrue(configured.output.startsWith("---CNAV_BEGIN---\nfunction com.example.OwnerController.showOwner\n"), configured.output)
        assertFalse("showsOwner" in configured.output, configured.output)
        assertTrue("\"fqn\":\"com.example.OwnerControllerTest.showsOwner\"" in explicit.output, explicit.output)
        // Explicit --scope=test and --format=json override both config defaults, so only the test
        // function is listed, as JSON.
        assertFalse("\"showOwner\"" in explicit.output, explicit.output)
    }

    @Test
    fun `no match prints the empty result with its hints`() {
        val run = gradle(projectDir, "cnavFindDeclaration", "--pattern=Missing", "--kind=class", "--format=json")

        assertEquals(0, run.exitCode, run.output)
        assertTrue("---CNAV_BEGIN---\n{\"results\":[],\"hints\":[" in run.output, run.output)
        // With --kind set and no match, the hints suggest dropping --kind.
        assertTrue("\"Drop --kind to search all declaration kinds.\"" in run.output, run.output)
    }

    @Test
    fun `a bad option fails with the message, the usage hint and the examples`() {
        val run = gradle(projectDir, "cnavFindDeclaration", "--pattern=Owner", "--scope=main")

        // The invalid scope throws during parsing; runGradle prints the failure chain and returns
        // 1.
        assertEquals(1, run.exitCode)
        assertTrue("Unknown scope 'main'. Expected one of: all, prod, test" in run.output, run.output)
        assertTrue("Usage: ./gradlew cnavFindDeclaration --pattern=<regex> [--kind=" in run.output, run.output)
        assertTrue("Example: ./gradlew cnavFindDeclaration --pattern=Service.reset" in run.output, run.output)
    }
}
