/*
 * Pairs a class directory with its module id and source set.
 */
package no.f12.codenavigator.navigation.types

import java.io.File

data class TaggedClassDirectory(val directory: File, val moduleId: ModuleId, val sourceSet: SourceSet)
