/*
 * Describes one named task parameter and turns a map of string properties into its typed value,
 * leaving conversion and defaults to ParamType and the command-line spelling to BuildTool.
 */
package no.f12.codenavigator.registry

import no.f12.codenavigator.config.OutputFormat

data class ParamDef<T>(
    val name: String,
    val valuePlaceholder: String,
    val description: String,
    val flag: Boolean,
    val defaultValue: String?,
    val enhancePattern: Boolean,
    val type: ParamType<T>,
    val optional: Boolean = false,
    val deprecated: Boolean = false,
    val deprecatedMessage: String? = null,
) {
    fun render(tool: BuildTool): String = if (flag) tool.paramFlag(name) else tool.param(name, valuePlaceholder)

    fun parse(value: String?): T = type.parse(value, defaultValue)

    /**
     * A FLAG is true whenever its key is present, even if the key maps to "false", because its
     * value is never read.
     */
    fun parseFrom(properties: Map<String, String>): T = if (type is ParamType.FLAG) {
        (name in properties) as T
    } else {
        parse(properties[name])
    }

    fun parseRequiredFrom(properties: Map<String, String>): T & Any =
        requireNotNull(parseFrom(properties)) { "Missing required property '$name'" }

    companion object {
        fun parseFormat(properties: Map<String, String>): OutputFormat {
            // An explicit format wins; otherwise llm=true (any letter case) picks "llm", and
            // anything else passes null to OutputFormat.from.
            val value = properties["format"] ?: if (properties["llm"]?.toBoolean() == true) "llm" else null
            return OutputFormat.from(value)
        }
    }
}
