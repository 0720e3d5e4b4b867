package no.f12.codenavigator.registry

/** Turns an option's text, or its default when the option is absent, into a value. */
sealed class ParamType<T> {
    abstract fun parse(value: String?, default: String?): T

    /** The text as given; null when both the value and the default are absent. */
    object STRING : ParamType<String?>() {
        override fun parse(value: String?, default: String?): String? = value ?: default
    }

    /** An on/off switch, off unless the value (or default) is "true". */
    object FLAG : ParamType<Boolean>() {
        override fun parse(value: String?, default: String?): Boolean = (value ?: default).toBoolean()
    }
}
