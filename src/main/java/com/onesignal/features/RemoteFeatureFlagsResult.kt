/*
 * Holds one parse outcome; EMPTY, with no ids and null metadata, is what parse returns for broken
 * bodies.
 */
package com.onesignal.features

/**
 * What FeatureFlagsJsonParser reads from a feature-flags body: the canonical ids, and their
 * metadata as one JSON object keyed by id, or null when no id has any.
 */
data class RemoteFeatureFlagsResult(
    val ids: List<String>,
    val metadata: String?,
) {
    companion object {
        val EMPTY = RemoteFeatureFlagsResult(emptyList(), null)
    }
}
