/*
 * Parses feature flag JSON in two shapes: a response body whose features array lists flag ids with
 * optional sibling metadata objects, and a stored metadata string that maps ids to JSON objects.
 * parseSuccessful parses the root and hands it to parseRootStrict, which trims, lowercases and
 * deduplicates the ids. It then uses findSiblingJsonObject to gather each id's object into one
 * re-encoded metadata string, and parseStoredMetadataMap reads that shape back into id-to-text
 * pairs. Both directions share one static Json instance. Failures return null or an empty map
 * instead of throwing, except for a null body.
 */
package com.onesignal.features;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public final class FeatureFlagsJsonParser {
    /**
     * Reserved root key that holds the id array; it is never treated as a flag's metadata object.
     */
    private static final String FEATURES_PROPERTY = "features";
    public static final FeatureFlagsJsonParser INSTANCE = new FeatureFlagsJsonParser();
    /**
     * Used for both parsing and encoding, and set once in the static initializer below before any
     * method can run.
     */
    private static Json format;

    // Builds the JSON instance from the default configuration.
    static {
        format = JsonKt.Json(Json.Default, FeatureFlagsJsonBuilderAction.INSTANCE);
    }

    private FeatureFlagsJsonParser() {
    }

    /**
     * Exact keys are tried first, the trimmed id before the canonical id, and a non-object value
     * under a key moves on to the next candidate. Example: id "Dark_Mode" with root key
     * "DARK_MODE" misses both exact lookups and is matched by the case-insensitive scan.
     */
    private final JsonObject findSiblingJsonObject(JsonObject root, String localId, String compactId) {
        for (String key : CollectionsKt.listOf(new String[]{localId, compactId})) {
            if (!Intrinsics.areEqual(key, FEATURES_PROPERTY)) {
                JsonElement element = root.get(key);
                if (element instanceof JsonObject) {
                    return (JsonObject) element;
                }
            }
        }
        // The fallback scan follows the root's entry order. The first key equal to the trimmed id,
        // ignoring case, whose value is an object wins.
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if (!Intrinsics.areEqual(key, FEATURES_PROPERTY)) {
                if (StringsKt.equals(key, localId, true) && (value instanceof JsonObject)) {
                    return (JsonObject) value;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when features is missing, is not an array, or is non-empty but yields no usable
     * id. An empty array gives no ids and null metadata.
     */
    private final RemoteFeatureFlagsResult parseRootStrict(JsonObject root) {
        JsonElement featuresElement = root.get(FEATURES_PROPERTY);
        if (featuresElement != null) {
            JsonArray featuresArray = featuresElement instanceof JsonArray ? (JsonArray) featuresElement : null;
            if (featuresArray != null) {
                // Pairs of (trimmed id, canonical id) for every non-blank string entry.
                ArrayList<Pair<String, String>> idPairs = new ArrayList<>();
                for (JsonElement element : featuresArray) {
                    JsonPrimitive primitive = element instanceof JsonPrimitive ? (JsonPrimitive) element : null;
                    Pair<String, String> idPair = null;
                    // Entries that are not string primitives, or trim to nothing, are skipped
                    // without error.
                    if (primitive != null && primitive.isString()) {
                        String content = primitive.getContent();
                        if (content != null) {
                            String trimmed = StringsKt.trim(content).toString();
                            if (trimmed.length() > 0) {
                                idPair = new Pair<>(trimmed, FeatureFlagKt.canonicalizeFeatureFlagId(trimmed));
                            }
                        }
                    }
                    if (idPair != null) {
                        idPairs.add(idPair);
                    }
                }
                HashSet<String> seenIds = new HashSet<>();
                ArrayList<Pair<String, String>> uniquePairs = new ArrayList<>();
                for (int i = 0; i < idPairs.size(); i++) {
                    Pair<String, String> pair = idPairs.get(i);
                    // Deduplication is by canonical id and the first occurrence wins, keeping its
                    // trimmed spelling for the sibling lookup. Example: [" Beta ", "beta", 3]
                    // gives the pair (Beta, beta) twice, 3 is skipped, and only the first (Beta,
                    // beta) survives.
                    if (seenIds.add(pair.getSecond())) {
                        uniquePairs.add(pair);
                    }
                }
                if (!uniquePairs.isEmpty()) {
                    ArrayList<String> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(uniquePairs, 10));
                    for (int i = 0; i < uniquePairs.size(); i++) {
                        // The returned ids are canonical and in first-seen order.
                        ids.add(uniquePairs.get(i).getSecond());
                    }
                    Map<String, JsonElement> metadataById = new LinkedHashMap<>();
                    for (int i = 0; i < uniquePairs.size(); i++) {
                        Pair<String, String> pair = uniquePairs.get(i);
                        String localId = pair.component1();
                        String compactId = pair.component2();
                        // An id with no sibling object is still returned but gets no metadata
                        // entry.
                        JsonObject sibling = INSTANCE.findSiblingJsonObject(root, localId, compactId);
                        if (sibling != null) {
                            metadataById.put(compactId, sibling);
                        }
                    }
                    JsonObject metadataObject = new JsonObject(metadataById);
                    // Metadata is one object keyed by canonical id, the shape
                    // parseStoredMetadataMap reads back; it is null when no id had a sibling,
                    // never an empty object.
                    String metadata = !metadataById.isEmpty() ? format.encodeToString(JsonElement.Companion.serializer(), metadataObject) : null;
                    return new RemoteFeatureFlagsResult(ids, metadata);
                }
                if (featuresArray.isEmpty()) {
                    return new RemoteFeatureFlagsResult(CollectionsKt.emptyList(), null);
                }
            }
        }
        return null;
    }

    /**
     * A null body throws, and any parse failure collapses into the EMPTY result, so a caller that
     * must tell failure apart should use parseSuccessful.
     */
    public final RemoteFeatureFlagsResult parse(String body) {
        body.getClass();
        RemoteFeatureFlagsResult result = parseSuccessful(body);
        return result == null ? RemoteFeatureFlagsResult.Companion.getEMPTY() : result;
    }

    /**
     * Only entries whose value is a JSON object are kept, each re-encoded to text; scalar and
     * array values are dropped. Blank input, a non-object root or any thrown error gives an empty
     * map.
     */
    public final Map<String, String> parseStoredMetadataMap(String json) {
        if (json == null || StringsKt.isBlank(json)) {
            return MapsKt.emptyMap();
        }
        try {
            JsonElement parsed = format.parseToJsonElement(json);
            JsonObject rootObject = parsed instanceof JsonObject ? (JsonObject) parsed : null;
            if (rootObject == null) {
                return MapsKt.emptyMap();
            }
            ArrayList<Pair<String, String>> entryPairs = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : rootObject.entrySet()) {
                String key = entry.getKey();
                JsonElement element = entry.getValue();
                JsonObject objectValueOrNull = element instanceof JsonObject ? (JsonObject) element : null;
                Pair<String, String> entryPair = objectValueOrNull != null ? new Pair<>(key, format.encodeToString(JsonElement.Companion.serializer(), objectValueOrNull)) : null;
                if (entryPair != null) {
                    entryPairs.add(entryPair);
                }
            }
            // Keys come from one JsonObject, so none can collide in the resulting map.
            return MapsKt.toMap(entryPairs);
        } catch (Throwable ignored) {
            return MapsKt.emptyMap();
        }
    }

    /**
     * Returns null for malformed JSON, a non-object root such as an array, or any case
     * parseRootStrict rejects; an empty features array still gives a non-null result.
     */
    public final RemoteFeatureFlagsResult parseSuccessful(String body) {
        body.getClass();
        try {
            JsonElement parsed = format.parseToJsonElement(body);
            JsonObject rootObject = parsed instanceof JsonObject ? (JsonObject) parsed : null;
            if (rootObject == null) {
                return null;
            }
            return parseRootStrict(rootObject);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
