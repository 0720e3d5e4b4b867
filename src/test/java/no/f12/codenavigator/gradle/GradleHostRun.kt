package no.f12.codenavigator.gradle

import gradlehost.runGradle
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream

/** What a run of the host printed, standard output and error together, and its exit code. */
data class HostRun(val exitCode: Int, val output: String)

/**
 * Gradle keeps the standard streams it finds when it first starts in a JVM, so they are replaced
 * once, by streams that each run points at its own buffer.
 */
private object Console : OutputStream() {
    val original: PrintStream = System.out
    var target: OutputStream = original

    override fun write(b: Int) = target.write(b)

    override fun write(b: ByteArray, off: Int, len: Int) = target.write(b, off, len)

    init {
        System.setOut(PrintStream(this, true))
        System.setErr(PrintStream(this, true))
    }
}

/** Runs `gradle <args>` in [projectDir] through the Gradle host in stubs/. */
@Synchronized
fun gradle(projectDir: File, vararg args: String): HostRun {
    val buffer = ByteArrayOutputStream()
    Console.target = buffer
    val exitCode = try {
        runGradle(projectDir, args.toList())
    } finally {
        Console.target = Console.original
    }
    return HostRun(exitCode, buffer.toString())
}
