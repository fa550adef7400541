/*
 * Pins down how the shared FeatureFlagsJsonParser turns a feature-flags body into canonical ids
 * and metadata, and how parse and parseSuccessful differ on bad input. It also checks how stored
 * metadata reads back, both as a map and through FeatureFlagMetadata.
 */
package com.onesignal.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FeatureFlagsJsonParserTest {
    private final FeatureFlagsJsonParser parser = FeatureFlagsJsonParser.INSTANCE;

    @Test
    public void idsAreTrimmedLowerCasedAndDeduplicatedWithTheirMetadata() {
        // The number 3 and the blank entry are dropped, " beta " collapses onto "Beta", and
        // "unknown" is not an id, so its value is ignored.
        String body = "{\"features\":[\"Beta\",\" beta \",\"X\",\"Dark_Mode\",3,\"  \",\"Features\"],"
                + "\"beta\":{\"on\":true},\"X\":{\"n\":1},\"DARK_MODE\":{\"v\":\"2\"},\"unknown\":[1]}";
        RemoteFeatureFlagsResult result = parser.parse(body);
        assertEquals(Arrays.asList("beta", "x", "dark_mode", "features"), result.getIds());
        // by canonical key, exact key, and a key equal ignoring case; "features" is never metadata
        assertEquals("{\"beta\":{\"on\":true},\"x\":{\"n\":1},\"dark_mode\":{\"v\":\"2\"}}", result.getMetadata());
        assertEquals(result, parser.parseSuccessful(body));
        // A non-object value is not kept as metadata, so with no object left the metadata is null.
        assertEquals(new RemoteFeatureFlagsResult(List.of("a"), null), parser.parse("{\"features\":[\"a\"],\"a\":1}"));
    }

    @Test
    public void emptyMissingAndBrokenBodies() {
        // An empty array is a valid answer; an array whose entries are all dropped counts as
        // broken.
        assertEquals(new RemoteFeatureFlagsResult(List.of(), null), parser.parseSuccessful("{\"features\":[]}"));
        for (String body : List.of("{\"features\":\"a\"}", "{}", "[1]", "not json", "{\"features\":[1,\" \"]}")) {
            assertEquals(body, RemoteFeatureFlagsResult.Companion.getEMPTY(), parser.parse(body));
            assertNull(body, parser.parseSuccessful(body));
        }
    }

    @Test
    public void storedMetadataReadsBackPerId() {
        String stored = parser.parse("{\"features\":[\"A\",\"b\"],\"a\":{\"x\":[1,2]},\"B\":{\"y\":null}}").getMetadata();
        assertEquals(Map.of("a", "{\"x\":[1,2]}", "b", "{\"y\":null}"), parser.parseStoredMetadataMap(stored));
        // Only object values survive, while numbers and strings are skipped.
        assertEquals(Map.of("a", "{}"), parser.parseStoredMetadataMap("{\"a\":{},\"n\":5,\"s\":\"t\"}"));
        for (String blank : Arrays.asList(null, " ", "{", "[]")) {
            assertEquals(Collections.emptyMap(), parser.parseStoredMetadataMap(blank));
        }

        FeatureFlagMetadata metadata = FeatureFlagMetadata.Companion.parse(stored);
        assertEquals(List.of("a", "b"), metadata.ids());
        assertEquals("{\"y\":null}", metadata.jsonObjectForId("b"));
        // Lookups match the stored key exactly, so the upper-case form finds nothing.
        assertNull(metadata.jsonObjectForId("B"));
        assertNull(FeatureFlagMetadata.Companion.parse(" "));
    }
}
