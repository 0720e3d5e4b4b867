/*
 * Parses Kotlin source files into PSI and flattens their declarations into DeclarationInfo records
 * with fully qualified names, signatures and line/column positions. scan gathers the .kt files
 * under the roots and creates one disposable compiler environment. It parses each file through a
 * shared KtPsiFactory and hands the tree to scanFile, then disposes the environment and sorts the
 * results by file path and start offset. scanFile walks the top-level declarations, and collect
 * recurses into classes and objects, extending the dotted owner prefix at each level. A per-file
 * LineIndex turns PSI character offsets into 1-based positions.
 */
package no.f12.codenavigator.navigation.declaration

import java.io.File

import no.f12.codenavigator.navigation.refactor.createDisposableKotlinEnvironment

import org.jetbrains.kotlin.com.intellij.openapi.util.Disposer
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtEnumEntry
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtNamedDeclaration
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtSecondaryConstructor
import org.jetbrains.kotlin.psi.KtTypeAlias

object DeclarationScanner {

    /** Scans every `.kt` file under the given source roots, in a single shared environment. */
    fun scan(sourceRoots: List<File>): List<DeclarationInfo> {
        // Each file is paired with its root so that its relative source path can be computed
        // later.
        val files = sourceRoots.flatMap { root ->
            root.walkTopDown().filter { it.isFile && it.extension == "kt" }.map { root to it }.toList()
        }
        // Returning here skips creating a compiler environment when there is nothing to parse.
        if (files.isEmpty()) return emptyList()

        val (disposable, environment) = createDisposableKotlinEnvironment("declaration-scanner")
        return try {
            val psiFactory = KtPsiFactory(environment.project)
            files.flatMap { (root, file) ->
                // A UTF-8 byte order mark is not source text; left in, it hides the package directive.
                val content = file.readText().removePrefix("\uFEFF").replace("\r\n", "\n")
                // The same normalized text feeds both this PSI file and LineIndex in scanFile, so
                // PSI offsets land on the right lines. CRLF is folded to LF because LineIndex
                // splits only on \n.
                val ktFile = psiFactory.createFile(file.name, content)
                scanFile(
                    ktFile = ktFile,
                    content = content,
                    filePath = file.absolutePath,
                    sourcePath = file.relativeTo(root).path.replace(File.separatorChar, '/'),
                )
            }
        } finally {
            // This runs even when reading or parsing throws, so the environment is always
            // released. The sort then applies to the list returned by the try block.
            Disposer.dispose(disposable)
        }
            .sortedWith(compareBy({ it.file }, { it.startOffset }))
    }

    /** Scans a single parsed file. */
    fun scanFile(
        ktFile: KtFile,
        content: String,
        filePath: String,
        sourcePath: String,
    ): List<DeclarationInfo> {
        val lines = LineIndex(content)
        val packageName = ktFile.packageFqName.asString()
        // A file with no package directive gets an empty prefix, so top-level names don't start
        // with a dot; package a.b gives "a.b.".
        val packagePrefix = if (packageName.isEmpty()) "" else "$packageName."

        val out = mutableListOf<DeclarationInfo>()
        for (declaration in ktFile.declarations) {
            collect(declaration, packagePrefix, lines, filePath, sourcePath, out)
        }
        return out
    }

    /**
     * Classes/objects/enums nest inside their container, so FQN is a plain dotted path
     * (`Outer.Inner.member`).
     */
    private fun collect(
        declaration: KtDeclaration,
        ownerPrefix: String,
        lines: LineIndex,
        filePath: String,
        sourcePath: String,
        out: MutableList<DeclarationInfo>,
    ) {
        // Declarations of other PSI types return here, and nothing nested inside them is visited.
        val kind = kindOf(declaration) ?: return
        val name = nameOf(declaration, kind) ?: return
        // For example, the prefix a.b.Outer. and the name run give a.b.Outer.run.
        val fqn = ownerPrefix + name
        out += declaration.toInfo(kind, name, fqn, lines, filePath, sourcePath)

        // Only classes and objects, including enums, enum entries and companions, are descended
        // into; function bodies are not.
        if (declaration is KtClassOrObject) {
            val memberPrefix = "$fqn."
            // Primary-constructor `val`/`var` parameters are class properties too.
            declaration.primaryConstructorParameters
                .filter { it.hasValOrVar() }
                .forEach { param ->
                    val paramName = param.name ?: return@forEach
                    // These get the PROPERTY kind and a val/var signature from the KtParameter
                    // branch of signatureOf.
                    out += param.toInfo(
                        DeclarationKind.PROPERTY, paramName, memberPrefix + paramName,
                        lines, filePath, sourcePath,
                    )
                }
            for (member in declaration.declarations) {
                collect(member, memberPrefix, lines, filePath, sourcePath, out)
            }
        }
    }

    /**
     * KtEnumEntry must be tested before KtClass because an enum entry is itself a KtClass; in the
     * other order, entries would be classed as CLASS.
     */
    private fun kindOf(declaration: KtDeclaration): DeclarationKind? = when (declaration) {
        is KtEnumEntry -> DeclarationKind.ENUM_ENTRY
        is KtClass -> when {
            declaration.isInterface() -> DeclarationKind.INTERFACE
            declaration.isEnum() -> DeclarationKind.ENUM
            declaration.isAnnotation() -> DeclarationKind.ANNOTATION
            else -> DeclarationKind.CLASS
        }
        is KtObjectDeclaration ->
            if (declaration.isCompanion()) DeclarationKind.COMPANION_OBJECT else DeclarationKind.OBJECT
        is KtNamedFunction -> DeclarationKind.FUNCTION
        is KtSecondaryConstructor -> DeclarationKind.CONSTRUCTOR
        is KtProperty -> DeclarationKind.PROPERTY
        is KtTypeAlias -> DeclarationKind.TYPEALIAS
        else -> null
    }

    private fun nameOf(declaration: KtDeclaration, kind: DeclarationKind): String? = when (kind) {
        // A companion with no name of its own is named Companion, so its members read
        // Outer.Companion.member.
        DeclarationKind.COMPANION_OBJECT ->
            (declaration as KtObjectDeclaration).name ?: "Companion"
        // Every secondary constructor is named <init>, so overloads share one FQN such as
        // Outer.<init>.
        DeclarationKind.CONSTRUCTOR -> "<init>"
        else -> (declaration as? KtNamedDeclaration)?.name
    }

    /**
     * Parameter lists and types are copied as raw source text, so their formatting is kept as
     * written.
     */
    private fun signatureOf(declaration: KtDeclaration, name: String): String = when (declaration) {
        is KtNamedFunction -> buildString {
            // An extension keeps its receiver, e.g. fun String.pad(n: Int): String gives
            // String.pad(n: Int): String.
            declaration.receiverTypeReference?.let { append(it.text).append('.') }
            append(name)
            append(declaration.valueParameterList?.text ?: "()")
            declaration.typeReference?.let { append(": ").append(it.text) }
        }
        is KtSecondaryConstructor -> "constructor" + (declaration.valueParameterList?.text ?: "()")
        is KtProperty -> buildString {
            append(if (declaration.isVar) "var " else "val ")
            declaration.receiverTypeReference?.let { append(it.text).append('.') }
            append(name)
            declaration.typeReference?.let { append(": ").append(it.text) }
        }
        is KtParameter -> buildString {
            append(if (declaration.isMutable) "var " else "val ")
            append(name)
            declaration.typeReference?.let { append(": ").append(it.text) }
        }
        is KtClassOrObject -> name + (declaration.primaryConstructor?.valueParameterList?.text ?: "")
        is KtTypeAlias -> "typealias $name = " + (declaration.getTypeReference()?.text ?: "?")
        else -> name
    }

    private fun KtDeclaration.toInfo(
        kind: DeclarationKind,
        name: String,
        fqn: String,
        lines: LineIndex,
        filePath: String,
        sourcePath: String,
    ): DeclarationInfo {
        val range = textRange
        // With no name identifier, the name position falls back to the start of the declaration.
        val nameOffset = (this as? KtNamedDeclaration)?.nameIdentifier?.textRange?.startOffset
            ?: range.startOffset
        val (startLine, startColumn) = lines.position(range.startOffset)
        // endOffset is exclusive, so the last character sits at endOffset - 1; maxOf keeps an
        // empty range from reporting a position before its start. For example, the range 10..15
        // reports the position of offset 14.
        val (endLine, endColumn) = lines.position(maxOf(range.startOffset, range.endOffset - 1))
        return DeclarationInfo(
            kind = kind,
            fqn = fqn,
            name = name,
            signature = signatureOf(this, name),
            file = filePath,
            sourcePath = sourcePath,
            startLine = startLine,
            startColumn = startColumn,
            endLine = endLine,
            endColumn = endColumn,
            startOffset = range.startOffset,
            endOffset = range.endOffset,
            nameLine = lines.position(nameOffset).first,
        )
    }

    /** Maps character offsets to 1-based lines/columns by binary search over line starts. */
    private class LineIndex(content: String) {
        /**
         * There is one entry per line, the newline count plus one, so a trailing newline adds an
         * empty last line.
         */
        private val lineStarts: IntArray = IntArray(1 + content.count { it == '\n' }).also { starts ->
            var index = 0
            starts[index++] = 0
            for (i in content.indices) {
                if (content[i] == '\n') starts[index++] = i + 1
            }
        }

        /**
         * Finds the last line start that is not greater than offset.
         */
        fun position(offset: Int): Pair<Int, Int> {
            var lo = 0
            var hi = lineStarts.size - 1
            while (lo < hi) {
                // Rounding mid up ensures that lo = mid always moves forward, so the loop ends
                // once hi is lo + 1.
                val mid = (lo + hi + 1) ushr 1
                if (lineStarts[mid] <= offset) lo = mid else hi = mid - 1
            }
            return (lo + 1) to (offset - lineStarts[lo] + 1)
        }
    }
}
