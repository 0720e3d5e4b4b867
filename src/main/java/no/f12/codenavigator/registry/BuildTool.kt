package no.f12.codenavigator.registry

/** How a goal, its task name and its options are spelled on each build tool's command line. */
enum class BuildTool(val command: String) {
    /** `./gradlew cnavFindDeclaration --pattern=X` */
    GRADLE("./gradlew") {
        override fun taskName(goal: String): String =
            "cnav" + goal.split('-').joinToString("") { part -> part.replaceFirstChar { it.uppercase() } }

        override fun param(name: String, value: String): String = "--$name=$value"

        override fun paramFlag(name: String): String = "--$name"
    },

    /** `mvn cnav:find-declaration -Dpattern=X` */
    MAVEN("mvn") {
        override fun taskName(goal: String): String = "cnav:$goal"

        override fun param(name: String, value: String): String = "-D$name=$value"

        override fun paramFlag(name: String): String = "-D$name"
    },
    ;

    abstract fun taskName(goal: String): String

    abstract fun param(name: String, value: String): String

    abstract fun paramFlag(name: String): String

    /** The whole command line, for example `./gradlew cnavHelp --task=<goal>`. */
    fun usage(goal: String, vararg params: String): String =
        (listOf(command, taskName(goal)) + params).joinToString(" ")
}
