/*
 * Wraps stored feature flag metadata as a map from flag id to that flag's JSON object text.
 * Companion.parse builds it through FeatureFlagsJsonParser.parseStoredMetadataMap, and ids and
 * jsonObjectForId read it.
 */
package com.onesignal.features;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class FeatureFlagMetadata {
    public static final Companion Companion = new Companion(null);
    private final Map<String, String> jsonObjectById;

    private FeatureFlagMetadata(Map<String, String> jsonObjectById) {
        this.jsonObjectById = jsonObjectById;
    }

    public /* synthetic */ FeatureFlagMetadata(Map jsonObjectById, DefaultConstructorMarker marker) {
        this(jsonObjectById);
    }

    public final List<String> ids() {
        // Returns a list snapshot of the keys rather than the live key set.
        return CollectionsKt.toList(this.jsonObjectById.keySet());
    }

    public final String jsonObjectForId(String id) {
        // A null id throws, and the key must match exactly because no trimming or lowercasing
        // happens here; an unknown id gives null.
        id.getClass();
        return this.jsonObjectById.get(id);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Null input, or blank input, gives null rather than empty metadata.
         */
        public final FeatureFlagMetadata parse(String json) {
            if (json != null && !StringsKt.isBlank(json)) {
                // Malformed or non-object JSON still yields an instance, just one with no ids,
                // because the parser returns an empty map on failure.
                return new FeatureFlagMetadata(FeatureFlagsJsonParser.INSTANCE.parseStoredMetadataMap(json), null);
            }
            return null;
        }
    }
}
