/*
 * Holds where one declaration sits in a source file and converts it to and from a flat JSON
 * object. toJson writes the fields in a fixed order, escaping strings with jsonEscape and leaving
 * numbers unquoted. listFromJson reads the same keys back through parseJsonObjectArray. The kind
 * is written as its label and read back by uppercasing it for DeclarationKind.valueOf. A round
 * trip therefore works only when the uppercased label equals the enum constant's name.
 */
package no.f12.codenavigator.navigation.declaration

import no.f12.codenavigator.navigation.refactor.jsonEscape
import no.f12.codenavigator.navigation.refactor.parseJsonObjectArray

data class DeclarationInfo(
    val kind: DeclarationKind,
    val fqn: String,
    val name: String,
    val signature: String,
    val file: String,
    val sourcePath: String,
    val startLine: Int,
    val startColumn: Int,
    val endLine: Int,
    val endColumn: Int,
    /** 0-based, endOffset exclusive. */
    val startOffset: Int,
    val endOffset: Int,
    /** 1-based line of the declared name. */
    val nameLine: Int,
) {
    fun toJson(): String = buildString {
        append('{')
        // The label is inserted without jsonEscape, unlike the string fields below.
        append("\"kind\":\"${kind.label}\",")
        append("\"fqn\":\"${fqn.jsonEscape()}\",")
        append("\"name\":\"${name.jsonEscape()}\",")
        append("\"signature\":\"${signature.jsonEscape()}\",")
        append("\"file\":\"${file.jsonEscape()}\",")
        append("\"sourcePath\":\"${sourcePath.jsonEscape()}\",")
        append("\"startLine\":$startLine,")
        append("\"startColumn\":$startColumn,")
        append("\"endLine\":$endLine,")
        append("\"endColumn\":$endColumn,")
        append("\"startOffset\":$startOffset,")
        append("\"endOffset\":$endOffset,")
        // The last field has no trailing comma, so the closing brace gives a valid object.
        append("\"nameLine\":$nameLine")
        append('}')
    }

    companion object {
        /**
         * Two items give "[{...},{...}]", and an empty list gives "[]".
         */
        fun listToJson(items: List<DeclarationInfo>): String =
            items.joinToString(",", "[", "]") { it.toJson() }

        /**
         * Each value is cast to String, with numbers parsed by toInt. A missing key or a
         * non-string value makes the cast throw, and non-numeric text makes toInt throw
         * NumberFormatException.
         */
        fun listFromJson(json: String): List<DeclarationInfo> =
            parseJsonObjectArray(json).map { obj ->
                DeclarationInfo(
                    kind = DeclarationKind.valueOf((obj["kind"] as String).uppercase()),
                    fqn = obj["fqn"] as String,
                    name = obj["name"] as String,
                    signature = obj["signature"] as String,
                    file = obj["file"] as String,
                    sourcePath = obj["sourcePath"] as String,
                    startLine = (obj["startLine"] as String).toInt(),
                    startColumn = (obj["startColumn"] as String).toInt(),
                    endLine = (obj["endLine"] as String).toInt(),
                    endColumn = (obj["endColumn"] as String).toInt(),
                    startOffset = (obj["startOffset"] as String).toInt(),
                    endOffset = (obj["endOffset"] as String).toInt(),
                    nameLine = (obj["nameLine"] as String).toInt(),
                )
            }
    }
}
