/*
 * Bundles limits for persisted crash records (by default three days' age, 50 records, 2 MiB in
 * total and 512 KiB per record) plus the owned file suffix.
 */
package com.onesignal.logger.crash

/**
 * Retention policy for persisted OTLP crash documents.
 */
internal data class CrashRetentionPolicy(
    val maxReadAgeMillis: Long = 3 * 24 * 60 * 60 * 1000L,
    val maxRecordCount: Int = 50,
    val maxTotalBytes: Long = 2 * 1024 * 1024L,
    val maxRecordBytes: Long = 512 * 1024L,
    val ownedSuffix: String = ".otlp",
) {
    /**
     * Appends ".tmp" to whatever ownedSuffix is set, so the default gives ".otlp.tmp"; it is
     * recomputed on each read.
     */
    val ownedTempSuffix: String
        get() = "$ownedSuffix.tmp"
}
