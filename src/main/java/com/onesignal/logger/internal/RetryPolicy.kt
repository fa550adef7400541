/*
 * Immutable retry settings: an attempt limit, a starting backoff with multiplier and jitter, and
 * caps on each delay and on total backoff.
 */
package com.onesignal.logger.internal

data class RetryPolicy(
    val maxAttempts: Int = 5,
    val initialBackoffMillis: Long = 1000L,
    val maxBackoffMillis: Long = 5000L,
    val backoffMultiplier: Double = 1.6,
    val jitterFactor: Double = 0.2,
    val maxTotalBackoffMillis: Long = 15_000L,
)
