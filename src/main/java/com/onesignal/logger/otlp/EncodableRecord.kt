/*
 * Immutable log record holding a severity, a body, string and boolean attributes, and a timestamp
 * in Unix nanoseconds.
 */
package com.onesignal.logger.otlp

import com.onesignal.logger.LogSeverity

internal data class EncodableRecord(
    val severity: LogSeverity,
    val body: String,
    val attributes: Map<String, String>,
    val timeUnixNanos: Long,
    val boolAttributes: Map<String, Boolean> = emptyMap(),
)
