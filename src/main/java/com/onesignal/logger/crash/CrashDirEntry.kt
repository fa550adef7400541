/*
 * Holds one file's name, nullable last-modified time in milliseconds, and size in bytes.
 */
package com.onesignal.logger.crash

internal data class CrashDirEntry(
    val name: String,
    val lastModifiedMs: Long?,
    val lengthBytes: Long,
)
