package no.f12.codenavigator.navigation.types

/** A build module by its path, such as ":app". */
@JvmInline
value class ModuleId(val value: String)
