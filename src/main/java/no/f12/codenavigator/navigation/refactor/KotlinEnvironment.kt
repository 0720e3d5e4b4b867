@file:OptIn(org.jetbrains.kotlin.K1Deprecation::class)

package no.f12.codenavigator.navigation.refactor

import org.jetbrains.kotlin.cli.jvm.compiler.EnvironmentConfigFiles
import org.jetbrains.kotlin.cli.jvm.compiler.KotlinCoreEnvironment
import org.jetbrains.kotlin.com.intellij.openapi.Disposable
import org.jetbrains.kotlin.com.intellij.openapi.util.Disposer
import org.jetbrains.kotlin.config.CompilerConfiguration

/**
 * A compiler environment for parsing only, so it needs no configuration keys. The caller owns the
 * Disposable and must dispose it to release the environment.
 */
fun createDisposableKotlinEnvironment(name: String): Pair<Disposable, KotlinCoreEnvironment> {
    val disposable = Disposer.newDisposable(name)
    val environment = KotlinCoreEnvironment.createForProduction(
        disposable,
        CompilerConfiguration(),
        EnvironmentConfigFiles.JVM_CONFIG_FILES,
    )
    return disposable to environment
}
