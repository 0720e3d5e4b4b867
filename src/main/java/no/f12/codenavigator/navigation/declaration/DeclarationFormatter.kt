/*
 * Turns a list of DeclarationInfo into one string in the layout chosen by OutputFormat. JSON is
 * delegated to DeclarationInfo.listToJson. TEXT and DIFF share the same aligned table. LLM writes
 * a labelled block per declaration, followed by notes on how to read the ranges.
 */
package no.f12.codenavigator.navigation.declaration

import no.f12.codenavigator.config.OutputFormat

internal object DeclarationFormatter {
    fun format(declarations: List<DeclarationInfo>, format: OutputFormat): String = when (format) {
        OutputFormat.JSON -> DeclarationInfo.listToJson(declarations)
        OutputFormat.LLM -> formatLlm(declarations)
        OutputFormat.TEXT, OutputFormat.DIFF -> formatText(declarations)
    }

    private fun formatText(declarations: List<DeclarationInfo>): String {
        // This early return is required, because rows.maxOf below throws on an empty list.
        if (declarations.isEmpty()) return "No declarations found."
        val headers = listOf("Kind", "Declaration", "Lines", "Name@", "File")
        val rows = declarations.map {
            listOf(
                it.kind.label,
                it.fqn,
                "${it.startLine}-${it.endLine}",
                it.nameLine.toString(),
                it.sourcePath,
            )
        }
        // Each column is as wide as its longest cell or header; for example, header "Lines" (5)
        // with cell "12-140" (6) gives width 6.
        val widths = headers.indices.map { col ->
            maxOf(headers[col].length, rows.maxOf { it[col].length })
        }
        return buildString {
            append(headers.zip(widths).joinToString(" | ") { (h, w) -> h.padEnd(w) }).append('\n')
            // The separator row uses the same widths, so the dashes line up under the padded
            // headers.
            append(widths.joinToString(" | ") { w -> "-".repeat(w) }).append('\n')
            for (row in rows) {
                append(row.zip(widths).joinToString(" | ") { (v, w) -> v.padEnd(w) }).append('\n')
            }
            // The count line gets no trailing newline, so the string ends on it.
            append("\n${declarations.size} declarations found.")
        }
    }

    /**
     * An empty list still yields the blank line and the two note lines, never a "none found"
     * message.
     */
    private fun formatLlm(declarations: List<DeclarationInfo>): String =
        buildString {
            for (d in declarations) {
                append("${d.kind.label} ${d.fqn}").append('\n')
                append("  signature: ${d.signature}").append('\n')
                append("  file: ${d.file}").append('\n')
                append("  lines: ${d.startLine}:${d.startColumn}-${d.endLine}:${d.endColumn} ")
                    .append("(name on line ${d.nameLine}), ")
                    .append("offsets ${d.startOffset}-${d.endOffset}")
                    .append('\n')
            }
            // The notes are written once after all entries, not per declaration.
            append('\n')
            append("Ranges cover the whole declaration including KDoc and annotations, through the closing brace.")
                .append('\n')
            append("Lines/columns are 1-based; offsets are 0-based with endOffset exclusive, ")
                .append("over LF-normalised content.")
        }
}
