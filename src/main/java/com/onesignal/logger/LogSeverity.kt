package com.onesignal.logger

/**
 * The severity of a log record; EncodableRecord uses it as a type only.
 */
interface LogSeverity
