/*
 * Builds the catalogue of task definitions. Option definitions are made once as ParamDef values by
 * option and flag and shared across tasks, so changing one, such as SCOPE, changes every task that
 * lists it; variants come from copy. The git and mutation helpers add each family's shared
 * options, examples, category or kind. CodeNavigatorPlugin looks goals up in ALL_TASKS and uses
 * FIND_DECLARATION directly, FindDeclarationConfig parses its options through PATTERN, KIND and
 * SCOPE, and REFACTORING_TASKS is filtered from ALL_TASKS by kind.
 */
package no.f12.codenavigator.registry

/**
 * Every goal the catalogue documents, in [TaskDocs] order, then the help goals. Of these, only
 * find-declaration, help and agent-help run as tasks in this plugin.
 */
object TaskRegistry {
    /**
     * Makes a STRING option. Without a default and without optional it is required, and usageHint
     * prints it bare instead of in brackets.
     */
    private fun option(
        name: String,
        placeholder: String,
        description: String,
        default: String? = null,
        optional: Boolean = false,
        enhancePattern: Boolean = false,
    ): ParamDef<String?> = ParamDef(name, placeholder, description, false, default, enhancePattern, ParamType.STRING, optional)

    /**
     * Makes a switch that ParamType.FLAG parses, so only "true", in any case, turns it on.
     * usageHint always prints switches in brackets.
     */
    private fun flag(name: String, description: String): ParamDef<Boolean> =
        ParamDef(name, "", description, true, null, false, ParamType.FLAG)

    /**
     * Each argument is a DocTemplate string. An empty one renders as the bare command, for example
     * ./gradlew cnavRank.
     */
    private fun examples(vararg args: String): List<TaskExample> = args.map { TaskExample(it) }

    /**
     * enhanceProperties rewrites this option's value at lower-to-upper case changes, so OwnCont
     * becomes Own.*Cont. Many tasks share it, and FindDeclarationConfig reads it as well.
     */
    val PATTERN = option("pattern", "<regex>", "Name regex (camelCase-aware)", enhancePattern = true)
    /**
     * Keeps the name and the camelCase rewrite but is optional, so complexity and class-metrics
     * can run without a pattern, and usage shows it in brackets.
     */
    private val PATTERN_OPTIONAL = PATTERN.copy(optional = true)
    /**
     * The default "all" makes usageHint bracket it. FindDeclarationConfig passes the text to
     * DeclarationKindGroup.parse.
     */
    val KIND = option("kind", "all|class|function|property|typealias", "Only declarations of this kind", default = "all")
    /**
     * Its text goes to Scope.parse, which ignores case, so "Prod" gives PROD, and throws on any
     * other word.
     */
    val SCOPE = option("scope", "all|prod|test", "Source sets: all, production only or test only", default = "all")
    /**
     * The default "text" agrees with OutputFormat.from, which also gives TEXT when no value is
     * given.
     */
    private val FORMAT = option("format", "text|json|llm", "Output format", default = "text")
    /**
     * CodeNavigatorTask puts "llm" = "true" into the options map when --llm is set.
     */
    private val LLM = flag("llm", "Same as format llm")
    /**
     * Appended to every task except help and agent-help. usageHint drops format and llm by name,
     * so they never appear in usage lines.
     */
    private val OUTPUT = listOf(FORMAT, LLM)

    /**
     * Used by list-classes, find-class and class-detail.
     */
    private val JAR = option("jar", "<path-or-artifact>", "Look inside a dependency JAR instead of the project", optional = true)
    /**
     * Has a default, so usageHint brackets it even though it is not marked optional.
     */
    private val MAXDEPTH = option("maxdepth", "<n>", "How many levels to walk", default = "3")
    private val PROJECT_ONLY = option("project-only", "true", "Hide JDK and library calls", optional = true)
    private val MAX_IMPLEMENTORS = option("max-implementors", "<n>", "Most implementors an interface call expands to", optional = true)
    private val PACKAGE = option("package", "<regex>", "Only packages matching this regex", optional = true)
    private val REVERSE = option("reverse", "true", "Show who depends on each package instead", optional = true)
    /**
     * Neither package option has a default or is optional, so both show bare in why-depends'
     * usage. TO_PACKAGE is also shared by simulate-move and move-file.
     */
    private val FROM_PACKAGE = option("from-package", "<package>", "The depending package")
    private val TO_PACKAGE = option("to-package", "<package>", "The target package")
    private val INCLUDE_EXTERNAL = option("include-external", "true", "Include JDK and library packages", optional = true)
    private val DSM_DEPTH = option("dsm-depth", "<n>", "Collapse packages to this depth", optional = true)
    private val CYCLES = option("cycles", "true", "Show only the pairwise cycles", optional = true)
    private val PLAN_FILE = option("plan-file", "<file>", "Simulate the moves in this plan file first", optional = true)
    /**
     * One switch shared by cycles, rings, test-coupling, test-alignment and ambient; cycles pairs
     * it with MAX_CYCLES and the other four with MAX_VIOLATIONS.
     */
    private val FAIL_ON_VIOLATION = flag("fail-on-violation", "Fail the build when over the maximum")
    private val MAX_CYCLES = option("max-cycles", "<n>", "Cycles allowed before failing", optional = true)
    private val MAX_VIOLATIONS = option("max-violations", "<n>", "Violations allowed before failing", optional = true)
    /**
     * Required here. find-usages takes optional copies of it and of METHOD, while rename-param,
     * rename-method and change-signature keep METHOD required.
     */
    private val TYPE = option("type", "<type>", "Type name or FQN")
    private val OWNER_CLASS = option("owner-class", "<class>", "Class that owns the method or field", optional = true)
    private val METHOD = option("method", "<name>", "Method name")
    private val FIELD = option("field", "<name>", "Field or property name", optional = true)
    private val INCLUDE_IMPLS = flag("include-impls", "Also search usages of each implementor")
    private val GROUP_BY = option("group-by", "file", "One summary line per file", optional = true)
    private val RAW = flag("raw", "Bytecode-level detail, not collapsed")
    private val EXCLUDE = option("exclude", "<regex>", "Leave out classes matching this regex", optional = true)
    private val EXCLUDE_ANNOTATED = option("exclude-annotated", "<a>,<b>", "Treat classes with these annotations as used", optional = true)
    private val TREAT_AS_DEAD = option("treat-as-dead", "<preset>", "Drop a framework preset's protection (ALL for every one)", optional = true)
    private val BASELINE = option("baseline", "<file>", "Compare with an earlier JSON result", optional = true)
    /**
     * Has the same option name as PATTERN but no enhancePattern, so enhanceProperties passes this
     * regex through unchanged.
     */
    private val STRING_PATTERN = option("pattern", "<regex>", "String constant regex, matched as written")
    private val TARGET = option("target", "class,method,field", "Which annotated elements to report", default = "class,method,field")
    private val MIN_METHODS = option("min-methods", "<n>", "Skip classes with fewer methods", optional = true)
    private val REF = option("ref", "<git-ref>", "Git ref to compare against")
    private val MIN_EDGES = option("min-edges", "<n>", "Skip packages with fewer dependency edges", optional = true)
    private val BOOTSTRAP_CONFIG = flag("bootstrap-config", "Print a starting cnav-config.json rings section")
    private val OVER = option("over", "<lines>", "Hide files with fewer lines", optional = true)
    private val MIN_TOKENS = option("min-tokens", "<n>", "Smallest duplicate block, in tokens", optional = true)
    private val PORTS = option("ports", "<regex>", "The port types, such as \".*Repository|.*Client\"", optional = true)
    private val DETAIL = option("detail", "true", "Show the port methods called", optional = true)
    /**
     * As with KIND, SCOPE, FORMAT and MODE, the first choice in the placeholder is also the
     * default.
     */
    private val SUBJECT = option("subject", "tests|adapters", "Whose calls to check", default = "tests")
    private val MODE = option("mode", "intersect|risk", "Which analysis to run", default = "intersect")
    /**
     * Optional, with no default value; the one-year fallback appears only in the description text.
     */
    private val AFTER = option("after", "YYYY-MM-DD", "Only history after this date (default: 1 year ago)", optional = true)
    /**
     * Required by rename-param, rename-method, rename-property, change-signature and safe-delete.
     */
    private val TARGET_CLASS = option("target-class", "<class>", "Fully qualified class name")
    private val PARAM = option("param", "<name>", "Parameter to rename")
    private val PROPERTY = option("property", "<name>", "Property to rename")
    private val NEW_NAME = option("new-name", "<name>", "The new name")
    /**
     * FROM and TO serve move-class and move-package; FROM_FILE serves only move-class.
     */
    private val FROM = option("from", "<fqn>", "What to move: class or package")
    private val TO = option("to", "<fqn>", "Where to: the new fully qualified name")
    private val FROM_FILE = option("from-file", "<path>", "Source file, when it declares several classes", optional = true)
    private val FILE = option("file", "<path>", "Kotlin source file to move")
    private val PARAMS = option("params", "<parameters>", "The new parameter list, such as \"id: String, limit: Int = 10\"")
    /**
     * mutation appends this to every refactoring task and uses it in the first example of each.
     */
    private val PREVIEW = flag("preview", "Show the diff without writing")
    private val TASK = option("task", "<goal>", "One task in full", optional = true)
    private val SECTION = option("section", "<name>", "One section of the guide", optional = true)
    private val TOPIC = option("topic", "<name>", "One philosophy guide", optional = true)

    /**
     * Template for git-history tasks: each takes AFTER plus the output options, has one bare
     * example and one with an after value, sits in GIT_HISTORY and sets requiresCompilation to
     * false.
     */
    private fun git(goal: String, description: String) = TaskDef(
        goal, description, listOf(AFTER) + OUTPUT, examples("", "{p:after=2025-01-01}"),
        category = TaskCategory.GIT_HISTORY, requiresCompilation = false,
    )

    /**
     * Template for refactoring tasks. PREVIEW and the output options are appended to the params.
     * The first example is the given one plus the preview switch, and the second is the given one
     * alone. kind becomes MUTATION, which places the task in REFACTORING_TASKS.
     */
    private fun mutation(goal: String, description: String, intent: String, params: List<ParamDef<*>>, example: String) =
        TaskDef(goal, description, params + PREVIEW + OUTPUT, examples("$example {pf:preview}", example), kind = TaskKind.MUTATION, intent = intent)

    /**
     * Kept as its own property so that CodeNavigatorPlugin and ALL_TASKS use the same instance.
     * Its requiresCompilation is false, as it is for the git, size, duplicates and help entries.
     */
    val FIND_DECLARATION = TaskDef(
        "find-declaration", "Exact source ranges of Kotlin declarations",
        listOf(PATTERN, KIND, SCOPE) + OUTPUT,
        examples("{p:pattern=Service.reset}", "{p:pattern=\"Service\\\\..*\"} {p:kind=function}"),
        requiresCompilation = false,
    )

    /**
     * An object's properties initialize top to bottom, so this list has to follow every option and
     * FIND_DECLARATION that it names. The plugin takes the first entry whose goal matches, so a
     * repeated goal would be hidden by the earlier entry. move-class also gets the alias
     * rename-class, and execute-plan turns PLAN_FILE into a required copy with its own
     * description.
     */
    val ALL_TASKS: List<TaskDef> = listOf(
        TaskDef("list-classes", "All classes and their source files", listOf(JAR, SCOPE) + OUTPUT, examples("", "{p:jar=com.example:http-client}")),
        TaskDef("find-class", "Classes matching a pattern", listOf(PATTERN, JAR) + OUTPUT, examples("{p:pattern=Service}", "{p:pattern=Client} {p:jar=com.example:http-client}")),
        TaskDef("find-symbol", "Methods and fields matching a pattern", listOf(PATTERN) + OUTPUT, examples("{p:pattern=reset}")),
        FIND_DECLARATION,
        TaskDef("class-detail", "Signature of a class: fields, methods, supertypes, annotations", listOf(PATTERN, JAR) + OUTPUT, examples("{p:pattern=ResetPasswordService}")),
        TaskDef("find-callers", "Call hierarchy above a method", listOf(PATTERN, MAXDEPTH, PROJECT_ONLY) + OUTPUT, examples("{p:pattern=Class.method}", "{p:pattern=resetPassword} {p:maxdepth=3} {p:project-only=true}")),
        TaskDef("find-callees", "Call hierarchy below a method", listOf(PATTERN, MAXDEPTH, PROJECT_ONLY, MAX_IMPLEMENTORS) + OUTPUT, examples("{p:pattern=Class.method}", "{p:pattern=handleRequest} {p:maxdepth=3} {p:project-only=false}")),
        TaskDef("find-interfaces", "Implementors of an interface", listOf(PATTERN, SCOPE) + OUTPUT, examples("{p:pattern=Repository}", "{p:pattern=Repository} {p:scope=test}")),
        TaskDef("type-hierarchy", "Supertypes and implementors of a class", listOf(PATTERN) + OUTPUT, examples("{p:pattern=Service}")),
        TaskDef("package-deps", "Package dependencies", listOf(PACKAGE, REVERSE) + OUTPUT, examples("", "{p:package=domain} {p:reverse=true}")),
        TaskDef("why-depends", "Class edges from one package to another", listOf(FROM_PACKAGE, TO_PACKAGE) + OUTPUT, examples("{p:from-package=A} {p:to-package=B}")),
        TaskDef("dsm", "Dependency structure matrix", listOf(INCLUDE_EXTERNAL, DSM_DEPTH, CYCLES, PLAN_FILE) + OUTPUT, examples("", "{p:dsm-depth=2}")),
        TaskDef("cycles", "Package dependency cycles", listOf(SCOPE, PLAN_FILE, FAIL_ON_VIOLATION, MAX_CYCLES) + OUTPUT, examples("", "{p:scope=prod} {pf:fail-on-violation} {p:max-cycles=0}")),
        TaskDef("simulate-move", "Cycle impact of moving a class", listOf(TYPE, TO_PACKAGE) + OUTPUT, examples("{p:type=com.example.api.Dto} {p:to-package=com.example.domain}")),
        TaskDef("find-usages", "References to a type, method or field", listOf(TYPE.copy(optional = true), OWNER_CLASS, METHOD.copy(optional = true), FIELD, INCLUDE_IMPLS, GROUP_BY, RAW) + OUTPUT, examples("{p:type=X}", "{p:owner-class=com.example.Config} {p:field=timeout}")),
        TaskDef("rank", "Types ranked by structural importance", OUTPUT, examples("")),
        TaskDef("dead", "Potential dead code", listOf(SCOPE, EXCLUDE, EXCLUDE_ANNOTATED, TREAT_AS_DEAD, BASELINE) + OUTPUT, examples("", "{p:scope=prod}")),
        TaskDef("find-string-constant", "String constants matching a regex", listOf(STRING_PATTERN) + OUTPUT, examples("{p:pattern=localhost}")),
        TaskDef("annotations", "Classes, methods and fields with matching annotations", listOf(PATTERN, TARGET) + OUTPUT, examples("{p:pattern=\"Inject|Autowired|Component\"}")),
        TaskDef("complexity", "Fan-in and fan-out per class", listOf(PATTERN_OPTIONAL) + OUTPUT, examples("", "{p:pattern=Service}")),
        TaskDef("class-metrics", "Cohesion and complexity per class", listOf(PATTERN_OPTIONAL, MIN_METHODS) + OUTPUT, examples("", "{p:min-methods=3}")),
        TaskDef("metrics", "Project health snapshot", listOf(PLAN_FILE) + OUTPUT, examples("")),
        TaskDef("changed-since", "Blast radius of the changes since a git ref", listOf(REF) + OUTPUT, examples("{p:ref=main}", "{p:ref=HEAD~5}")),
        TaskDef("context", "Everything about a class in one call", listOf(PATTERN) + OUTPUT, examples("{p:pattern=ResetPasswordService}")),
        TaskDef("distance", "Structural distance between coupled packages", OUTPUT, examples("")),
        TaskDef("strength", "Integration strength of package dependencies", OUTPUT, examples("")),
        TaskDef("cohesion", "Package cohesion", listOf(MIN_EDGES) + OUTPUT, examples("", "{p:min-edges=10}")),
        TaskDef("move-suggest", "Classes that sit in the wrong package", listOf(PLAN_FILE) + OUTPUT, examples("")),
        TaskDef("suggest-structure", "Packages absorbing classes from elsewhere", OUTPUT, examples("")),
        TaskDef("balance", "Balanced-coupling verdict per package pair", listOf(PLAN_FILE) + OUTPUT, examples("")),
        TaskDef("rings", "Hexagonal rings and their violations", listOf(SCOPE, BOOTSTRAP_CONFIG, PLAN_FILE, FAIL_ON_VIOLATION, MAX_VIOLATIONS) + OUTPUT, examples("", "{p:scope=prod} {pf:fail-on-violation} {p:max-violations=0}")),
        TaskDef("type-affinity", "Who owns the types of a package", listOf(PACKAGE) + OUTPUT, examples("")),
        TaskDef("size", "Source files by line count", listOf(OVER) + OUTPUT, examples("", "{p:over=100}"), requiresCompilation = false),
        TaskDef("duplicates", "Duplicated code blocks", listOf(MIN_TOKENS, SCOPE) + OUTPUT, examples("", "{p:min-tokens=100}"), requiresCompilation = false),
        TaskDef("test-coupling", "Callers that bypass the domain through ports", listOf(PORTS, SUBJECT, EXCLUDE, DETAIL, FAIL_ON_VIOLATION, MAX_VIOLATIONS) + OUTPUT, examples("{p:ports=\".*Repository\"}")),
        TaskDef("test-alignment", "Tests placed or named apart from their subject", listOf(EXCLUDE, FAIL_ON_VIOLATION, MAX_VIOLATIONS) + OUTPUT, examples("")),
        TaskDef("ambient", "Domain classes reading the clock, randomness or environment", listOf(FAIL_ON_VIOLATION, MAX_VIOLATIONS) + OUTPUT, examples("")),
        TaskDef("report", "Consolidated health report", OUTPUT, examples("")),
        TaskDef("converge", "Where structural problems and change effort meet", listOf(MODE, SCOPE, EXCLUDE) + OUTPUT, examples("", "{p:mode=risk}")),
        git("hotspots", "Files by change frequency"),
        git("churn", "Lines added and deleted per file"),
        git("code-age", "Months since each file changed"),
        git("authors", "Contributors per file"),
        git("coupling", "Files that change together"),
        git("volatility", "Change frequency per package"),
        mutation("rename-param", "Renames a method parameter", "Rename a method parameter", listOf(TARGET_CLASS, METHOD, PARAM, NEW_NAME), "{p:target-class=com.example.Service} {p:method=find} {p:param=limit} {p:new-name=maxResults}"),
        mutation("rename-method", "Renames a method and its call sites", "Rename a method", listOf(TARGET_CLASS, METHOD, NEW_NAME), "{p:target-class=com.example.Service} {p:method=find} {p:new-name=search}"),
        mutation("move-class", "Moves or renames a class", "Move or rename a class", listOf(FROM, TO, FROM_FILE), "{p:from=com.example.services.UserService} {p:to=com.example.domain.AccountService}")
            .copy(aliases = listOf("rename-class")),
        mutation("move-file", "Moves a Kotlin file to another package", "Move a file to another package", listOf(FILE, TO_PACKAGE), "{p:file=src/main/kotlin/com/example/Util.kt} {p:to-package=com.example.shared}"),
        mutation("move-package", "Moves every class of a package", "Move or rename a package", listOf(FROM, TO), "{p:from=com.example.services} {p:to=com.example.domain}"),
        mutation("rename-property", "Renames a property and its access sites", "Rename a property", listOf(TARGET_CLASS, PROPERTY, NEW_NAME), "{p:target-class=com.example.UserProfile} {p:property=fullName} {p:new-name=displayName}"),
        mutation("change-signature", "Adds, removes or reorders method parameters", "Add, remove or reorder parameters", listOf(TARGET_CLASS, METHOD, PARAMS), "{p:target-class=com.example.Service} {p:method=find} {p:params=\"id: String, limit: Int = 10\"}"),
        mutation("safe-delete", "Deletes a class or method that nothing uses", "Delete a class or method nothing uses", listOf(TARGET_CLASS, METHOD.copy(optional = true)), "{p:target-class=com.example.X}"),
        mutation("execute-plan", "Applies a refactoring plan file", "Apply a plan of several moves", listOf(PLAN_FILE.copy(optional = false, description = "The plan file to apply")), "{p:plan-file=plan.json}"),
        TaskDef("help", "Lists every task, or one in full", listOf(TASK), examples("", "{p:task=find-declaration}"), category = TaskCategory.HELP, requiresCompilation = false),
        TaskDef("agent-help", "The guide for AI coding agents", listOf(SECTION, TOPIC, TASK), examples("", "{p:section=workflow}"), category = TaskCategory.HELP, requiresCompilation = false),
    )

    /**
     * Holds the nine entries built by mutation, in ALL_TASKS order, since no other entry sets kind
     * to MUTATION.
     */
    val REFACTORING_TASKS: List<TaskDef> = ALL_TASKS.filter { it.kind == TaskKind.MUTATION }
}
