/*
 * Splits tasks into exactly two kinds: queries and mutations.
 */
package no.f12.codenavigator.registry

enum class TaskKind { QUERY, MUTATION }
