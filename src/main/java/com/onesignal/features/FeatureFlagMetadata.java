package com.onesignal.features;

import java.util.List;
import java.util.Map;

import unnamed.dh0;
import unnamed.md;
import unnamed.th;

/**
 * Holds each flag's metadata as a JSON object string, keyed by id.
 */
public final class FeatureFlagMetadata {
    public static final Companion Companion = new Companion(null);
    private final Map<String, String> jsonObjectById;

    private FeatureFlagMetadata(Map<String, String> map) {
        this.jsonObjectById = map;
    }

    public /* synthetic */ FeatureFlagMetadata(Map map, th marker) {
        this(map);
    }

    /**
     * Order follows the backing map's key set.
     */
    public final List<String> ids() {
        return md.D0(this.jsonObjectById.keySet());
    }

    /**
     * Exact-match lookup, so case must match the stored key. A null id throws
     * NullPointerException.
     */
    public final String jsonObjectForId(String str) {
        str.getClass();
        return this.jsonObjectById.get(str);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(th marker) {
            this();
        }

        /**
         * Null input, or input for which dh0.B0 holds, gives null rather than empty metadata.
         */
        public final FeatureFlagMetadata parse(String str) {
            if (str != null && !dh0.B0(str)) {
                return new FeatureFlagMetadata(FeatureFlagsJsonParser.INSTANCE.parseStoredMetadataMap(str), null);
            }
            return null;
        }
    }
}
