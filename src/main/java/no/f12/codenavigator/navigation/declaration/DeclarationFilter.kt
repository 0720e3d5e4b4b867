package no.f12.codenavigator.navigation.declaration

/**
 * When [pattern] is qualified (it contains a `.` other than a `.*` wildcard), it is matched as a regex
 * against the declaration's package/container path — the FQN and its source
 * path — so `"usb.fs"` finds every declaration under a `usb/fs` package even
 * for a longer FQN like `com.example.usb.fs.mount`. Use `.*` for a wildcard.
 * An unqualified pattern matches the simple name.
 */
internal object DeclarationFilter {
    fun filter(
        declarations: List<DeclarationInfo>,
        pattern: String,
        kind: DeclarationKindGroup?,
    ): List<DeclarationInfo> {
        // The pattern is compiled as a case-insensitive regex, so a malformed pattern throws here.
        val regex = Regex(pattern, RegexOption.IGNORE_CASE)
        val isQualified = pattern.replace(".*", "").contains('.')
        return declarations.filter { d ->
            (kind == null || d.kind.group == kind) &&
                (if (isQualified) {
                    // The regex dot matches any character, so "usb.fs" also matches the '/' in
                    // "usb/fs" within sourcePath.
                    regex.containsMatchIn(d.fqn) || regex.containsMatchIn(d.sourcePath)
                } else {
                    regex.containsMatchIn(d.name)
                })
        }
    }
}
