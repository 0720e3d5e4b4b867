/*
 * Tests DeclarationScanner.scan on one Kotlin source written under the temp root. The fixture
 * holds every declaration kind: nested and companion objects, both named and unnamed, a secondary
 * constructor, constructor properties, a typealias and an extension function. The tests check the
 * order and FQNs of the results, line and column ranges, character offsets, that CRLF and a byte
 * order mark give the same results, and the default package.
 */
package no.f12.codenavigator.navigation.declaration

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DeclarationScannerTest {
    @TempDir
    lateinit var root: File

    private val source = """
        package com.example

        /** Does the work. */
        @Deprecated("old")
        class Service(val id: String, var count: Int, plain: Int) {
            constructor() : this("", 0, 0)

            fun doWork(id: String): Int = 1

            companion object {
                const val MAX = 3
            }

            class Inner {
                companion object Factory
            }
        }

        interface Port

        enum class Color { RED }

        annotation class Marker

        object Registry

        typealias Names = List<String>

        fun String.shout(): String = uppercase()
    """.trimIndent() + "\n"

    /**
     * Writes the text at a path under root that matches its package, then scans the whole root.
     */
    private fun scan(text: String, path: String = "com/example/Service.kt"): List<DeclarationInfo> {
        root.resolve(path).apply { parentFile.mkdirs() }.writeText(text)
        return DeclarationScanner.scan(listOf(root))
    }

    @Test
    fun `reports every kind with nested FQNs, constructor properties and companion names`() {
        val found = scan(source).map { "${it.kind.label} ${it.fqn} ${it.signature}" }

        // Results follow source order, with constructor properties right after their class;
        // "plain" has no val or var, so it is not a property.
        assertEquals(
            listOf(
                "class com.example.Service Service(val id: String, var count: Int, plain: Int)",
                "property com.example.Service.id val id: String",
                "property com.example.Service.count var count: Int",
                "constructor com.example.Service.<init> constructor()",
                "function com.example.Service.doWork doWork(id: String): Int",
                "companion_object com.example.Service.Companion Companion",
                "property com.example.Service.Companion.MAX val MAX",
                "class com.example.Service.Inner Inner",
                "companion_object com.example.Service.Inner.Factory Factory",
                "interface com.example.Port Port",
                "enum com.example.Color Color",
                "enum_entry com.example.Color.RED RED",
                "annotation com.example.Marker Marker",
                "object com.example.Registry Registry",
                "typealias com.example.Names typealias Names = List<String>",
                "function com.example.shout String.shout(): String",
            ),
            found,
        )
    }

    @Test
    fun `ranges cover KDoc and annotations, with the name line apart and offsets over LF content`() {
        val service = scan(source).first { it.fqn == "com.example.Service" }
        val doWork = DeclarationScanner.scan(listOf(root)).first { it.name == "doWork" }

        assertEquals(listOf(3, 1, 17, 1, 5), listOf(service.startLine, service.startColumn, service.endLine, service.endColumn, service.nameLine))
        // doWork starts at column 5 after four spaces of indent; the 31-character declaration then
        // ends at column 35, so endColumn is the last character, inclusive.
        assertEquals(listOf(8, 5, 8, 35, 8), listOf(doWork.startLine, doWork.startColumn, doWork.endLine, doWork.endColumn, doWork.nameLine))
        // Offsets index into the LF text, so the substring is exactly the declaration.
        assertEquals("fun doWork(id: String): Int = 1", source.substring(doWork.startOffset, doWork.endOffset))
        assertEquals("com/example/Service.kt", doWork.sourcePath)
    }

    @Test
    fun `CRLF input gives the same positions as LF input`() {
        val lf = scan(source)
        // Clears the root so the second scan sees only the CRLF copy written at the same path.
        root.deleteRecursively()

        // Whole records must be equal, so lines, columns and offsets from a CRLF file all match
        // the LF scan.
        assertEquals(lf, scan(source.replace("\n", "\r\n")))
    }

    @Test
    fun `a byte order mark neither hides the package nor shifts the offsets`() {
        val found = scan("\uFEFF" + source).first { it.name == "doWork" }

        assertEquals("com.example.Service.doWork", found.fqn)
        // The offsets are applied to the source without the BOM, so the BOM is not counted.
        assertEquals("fun doWork(id: String): Int = 1", source.substring(found.startOffset, found.endOffset))
    }

    @Test
    fun `the default package adds no prefix`() {
        // A file with no package statement gives the bare name "top", with no leading dot.
        assertEquals(listOf("top"), scan("fun top() {}\n", "Top.kt").map { it.fqn })
    }
}
