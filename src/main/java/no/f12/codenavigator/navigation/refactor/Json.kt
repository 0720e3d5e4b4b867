/*
 * Small JSON toolkit. jsonEscape writes the inside of a string literal, and parseJson reads a
 * whole document through a recursive-descent JsonReader that moves one cursor, pos, over the text.
 * value dispatches on the first non-blank character to obj, array, string or literal, and each of
 * these leaves pos just past what it consumed. parseJson then requires that only whitespace
 * remains. Objects keep their key order, and bare words such as numbers and booleans come back as
 * text, with null as null.
 */
package no.f12.codenavigator.navigation.refactor

/** Escapes the text for use inside a JSON string literal (without the quotes). */
fun String.jsonEscape(): String = buildString {
    for (c in this@jsonEscape) {
        when (c) {
            '"' -> append("\\\"")
            '\\' -> append("\\\\")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\t' -> append("\\t")
            else -> if (c < ' ') append("\\u%04x".format(c.code)) else append(c)
        }
    }
}

/** Reads a JSON array of objects. Numbers and booleans come back as their text, so 12 is "12". */
@Suppress("UNCHECKED_CAST")
fun parseJsonObjectArray(json: String): List<Map<String, Any?>> =
    (parseJson(json) as List<Any?>).map { it as Map<String, Any?> }

/**
 * Reads any JSON value: an object is a Map, an array a List, a string, number or boolean its text,
 * null is null. A malformed document throws IllegalArgumentException.
 */
fun parseJson(json: String): Any? {
    val reader = JsonReader(json)
    val value = reader.value()
    // Rejects trailing content: for "1 2", literal stops at pos 1, and this call then fails with
    // Unexpected '2' at offset 2.
    reader.expectEnd()
    return value
}

private class JsonReader(private val text: String) {
    private var pos = 0

    fun value(): Any? {
        skipWhitespace()
        // Input that ends where a value is due fails here. For example, in "[1," the cursor
        // reaches the end just after the comma.
        require(pos < text.length) { "Unexpected end of JSON" }
        return when (text[pos]) {
            '{' -> obj()
            '[' -> array()
            '"' -> string()
            else -> literal()
        }
    }

    fun expectEnd() {
        skipWhitespace()
        require(pos == text.length) { "Unexpected '${text[pos]}' at offset $pos" }
    }

    private fun obj(): Map<String, Any?> {
        val result = LinkedHashMap<String, Any?>()
        // Steps past the '{' that value saw. peek skips whitespace, so "{ }" also returns an empty
        // map, with pos after the '}'.
        pos++
        if (peek() == '}') return result.also { pos++ }
        do {
            skipWhitespace()
            require(pos < text.length && text[pos] == '"') { "Expected a key at offset $pos" }
            val key = string()
            expect(':')
            // A repeated key keeps the later value but stays in the first key's position, as
            // LinkedHashMap keeps insertion order.
            result[key] = value()
        } while (next(',', '}'))
        return result
    }

    private fun array(): List<Any?> {
        val result = mutableListOf<Any?>()
        // Steps past '['. The empty check that follows accepts "[]" and "[ ]" alike.
        pos++
        if (peek() == ']') return result.also { pos++ }
        do {
            // value skips the whitespace after a comma itself.
            result += value()
        } while (next(',', ']'))
        return result
    }

    private fun string(): String = buildString {
        pos++
        while (true) {
            require(pos < text.length) { "Unterminated string" }
            // pos already points past c, so after the closing quote it sits on the next character.
            val c = text[pos++]
            when (c) {
                '"' -> return@buildString
                '\\' -> {
                    require(pos < text.length) { "Unterminated string" }
                    // Escapes without a case here, such as \" \\ and \/, append the escaped
                    // character itself.
                    when (val e = text[pos++]) {
                        'n' -> append('\n')
                        'r' -> append('\r')
                        't' -> append('\t')
                        'b' -> append('\b')
                        'f' -> append('\u000C')
                        'u' -> {
                            require(pos + 4 <= text.length) { "Bad unicode escape" }
                            append(text.substring(pos, pos + 4).toInt(16).toChar())
                            pos += 4
                        }
                        else -> append(e)
                    }
                }
                else -> append(c)
            }
        }
    }

    private fun literal(): String? {
        val start = pos
        // A bare word ends at a comma, a closing bracket or whitespace, so "12}" yields "12" and
        // leaves pos on '}'.
        while (pos < text.length && text[pos] !in ",}] \t\r\n") pos++
        val word = text.substring(start, pos)
        // An empty word means the value began at a delimiter. For example, "[,]" fails with
        // Unexpected ',' at offset 1.
        require(word.isNotEmpty()) { "Unexpected '${text[start]}' at offset $start" }
        return if (word == "null") null else word
    }

    /** Consumes the separator (true, more follows) or the closing bracket (false). */
    private fun next(separator: Char, close: Char): Boolean {
        skipWhitespace()
        require(pos < text.length) { "Unexpected end of JSON" }
        val c = text[pos++]
        // Reports pos - 1 because pos has already moved past the character that was read.
        require(c == separator || c == close) { "Expected '$separator' or '$close' at offset ${pos - 1}" }
        return c == separator
    }

    private fun expect(c: Char) {
        skipWhitespace()
        require(pos < text.length && text[pos] == c) { "Expected '$c' at offset $pos" }
        pos++
    }

    private fun peek(): Char? {
        skipWhitespace()
        // getOrNull returns null at the end, so the callers' comparisons with '}' or ']' simply
        // fail there instead of throwing.
        return text.getOrNull(pos)
    }

    private fun skipWhitespace() {
        while (pos < text.length && text[pos].isWhitespace()) pos++
    }
}
