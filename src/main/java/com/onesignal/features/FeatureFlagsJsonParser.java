package com.onesignal.features;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import unnamed.b80;
import unnamed.be0;
import unnamed.d60;
import unnamed.de0;
import unnamed.dh0;
import unnamed.ea0;
import unnamed.ec0;
import unnamed.ee0;
import unnamed.ex;
import unnamed.k80;
import unnamed.kw;
import unnamed.lh0;
import unnamed.ly;
import unnamed.mv;
import unnamed.mw;
import unnamed.mx;
import unnamed.n20;
import unnamed.nd;
import unnamed.nh0;
import unnamed.nl0;
import unnamed.od;
import unnamed.os;
import unnamed.p4;
import unnamed.pw;
import unnamed.q3;
import unnamed.qx;
import unnamed.s80;
import unnamed.tm;
import unnamed.um;
import unnamed.ww;
import unnamed.xc;
import unnamed.xx;
import unnamed.yc;

public final class FeatureFlagsJsonParser {
    private static final String FEATURES_PROPERTY = "features";
    public static final FeatureFlagsJsonParser INSTANCE = new FeatureFlagsJsonParser();
    private static kw format;

    // Builds the JSON instance from the default configuration and validates its serializers module.
    static {
        os configure = FeatureFlagsJsonParser$format$1.INSTANCE;
        kw defaultJson = kw.d;
        defaultJson.getClass();
        configure.getClass();
        pw builder = new pw();
        p4 defaultConfiguration = defaultJson.a;
        boolean defaultFlagE = defaultConfiguration.e;
        builder.a = defaultConfiguration.d;
        String indent = (String) defaultConfiguration.g;
        String classDiscriminator = (String) defaultConfiguration.b;
        xc defaultOption = (xc) defaultConfiguration.c;
        boolean defaultFlagF = defaultConfiguration.f;
        ea0 serializersModule = defaultJson.b;
        // Runs after the defaults are copied into the builder, so its write to builder.a replaces
        // defaultConfiguration.d.
        configure.invoke(builder);
        build:
        {
            // Format is assigned only when the default indent is exactly four spaces. Otherwise
            // q3.m is called with the message and nothing is assigned to format.
            if (indent.equals("    ")) {
                p4 configuration = new p4(builder.a, defaultFlagE, indent, classDiscriminator, defaultFlagF, defaultOption);
                ex json = new ex(configuration, Objects.requireNonNull(serializersModule));
                // For any module other than nl0.n, each registered subclass serializer is checked
                // before format is assigned. A failed check breaks out of the block without
                // assigning format.
                if (serializersModule != nl0.n) {
                    Map serializers = um.b;
                    Iterator iterator = serializers.entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        xx baseClass = (xx) entry.getKey();
                        if (entry.getValue() == null) {
                            throw new d60();
                        }
                        ec0.b();
                    } else {
                        for (Map.Entry entry : (Set<Map.Entry>) serializers.entrySet()) {
                            xx baseClass = (xx) entry.getKey();
                            for (Map.Entry subclassEntry : (Set<Map.Entry>) ((Map) entry.getValue()).entrySet()) {
                                xx subclass = (xx) subclassEntry.getKey();
                                ly serializer = (ly) subclassEntry.getValue();
                                baseClass.getClass();
                                subclass.getClass();
                                serializer.getClass();
                                be0 descriptor = serializer.b();
                                mv kind = descriptor.c();
                                // Kinds k80 and de0.i are rejected as not concrete.
                                if (!(kind instanceof k80) && !mv.b(kind, de0.i)) {
                                    // Kinds nh0.j, nh0.k, s80 and ee0 cannot carry a class
                                    // discriminator.
                                    if (!mv.b(kind, nh0.j) && !mv.b(kind, nh0.k) && !(kind instanceof s80)
                                            && !(kind instanceof ee0)) {
                                        int elementCount = descriptor.d();
                                        // A property with the same name as classDiscriminator
                                        // would clash with the type tag.
                                        for (int index = 0; index < elementCount; index++) {
                                            String elementName = descriptor.e(index);
                                            if (mv.b(elementName, classDiscriminator)) {
                                                q3.h("Polymorphic serializer for ", subclass, " has property '", elementName,
                                                        "' that conflicts with JSON class discriminator. You can either change class discriminator in JsonConfiguration, rename property with @SerialName annotation or fall back to array polymorphism");
                                                break build;
                                            }
                                        }
                                        continue;
                                    }
                                    q3.k("Serializer for ", ((yc) subclass).b(), " of kind ", kind,
                                            " cannot be serialized polymorphically with class discriminator.");
                                    break build;
                                }
                                q3.k("Serializer for ", ((yc) subclass).b(),
                                        " can't be registered as a subclass for polymorphic serialization because its kind ",
                                        kind,
                                        " is not concrete. To work with multiple hierarchies, register it as a base class.");
                                break build;
                            }
                        }
                        for (Map.Entry entry : (Set<Map.Entry>) serializers.entrySet()) {
                            xx baseClass = (xx) entry.getKey();
                            os provider = (os) entry.getValue();
                            baseClass.getClass();
                            provider.getClass();
                            nl0.d(1, provider);
                        }
                        for (Map.Entry entry : (Set<Map.Entry>) serializers.entrySet()) {
                            xx baseClass = (xx) entry.getKey();
                            os provider = (os) entry.getValue();
                            baseClass.getClass();
                            provider.getClass();
                            nl0.d(1, provider);
                        }
                        format = json;
                    }
                } else {
                    format = json;
                }
            } else {
                q3.m("Indent should not be specified when default printing mode is used");
            }
        }
    }

    private FeatureFlagsJsonParser() {
    }

    /**
     * Finds the JSON object holding one flag's metadata, or null when no key matches.
     */
    private final mx findSiblingJsonObject(mx root, String localId, String compactId) {
        // Exact keys are tried first, the trimmed id and then the canonical id. The features key
        // itself is never taken as metadata.
        for (String key : (List<String>) nd.l0(new String[]{localId, compactId})) {
            if (!mv.b(key, FEATURES_PROPERTY)) {
                ww element = (ww) root.get(key);
                if (element instanceof mx) {
                    return (mx) element;
                }
            }
        }
        // The fallback scan follows the root's entry order. The first key passing lh0.r0 against
        // the trimmed id whose value is an object wins.
        for (Map.Entry entry : (Set<Map.Entry>) root.b.entrySet()) {
            String key2 = (String) entry.getKey();
            ww value = (ww) entry.getValue();
            if (!mv.b(key2, FEATURES_PROPERTY)) {
                if (lh0.r0(key2, localId) && (value instanceof mx)) {
                    return (mx) value;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when features is missing, is not an array, or is non-empty but yields no usable
     * id. An empty array gives tm.b ids and null metadata.
     */
    private final RemoteFeatureFlagsResult parseRootStrict(mx root) {
        ww featuresElement = (ww) root.get(FEATURES_PROPERTY);
        if (featuresElement != null) {
            mw featuresArray = featuresElement instanceof mw ? (mw) featuresElement : null;
            if (featuresArray != null) {
                List elements = featuresArray.b;
                // Pairs of (trimmed id, canonical id) for every non-blank string entry.
                ArrayList idPairs = new ArrayList<>();
                for (ww element : (List<ww>) elements) {
                    qx primitive = element instanceof qx ? (qx) element : null;
                    b80 idPair = null;
                    // Entries that are not qx, fail b(), or trim to nothing are skipped without
                    // error.
                    if (primitive != null && primitive.b()) {
                        String content = primitive.a();
                        if (content != null) {
                            String trimmed = dh0.L0(content).toString();
                            if (trimmed.length() > 0) {
                                idPair = new b80(trimmed, FeatureFlagKt.canonicalizeFeatureFlagId(trimmed));
                            }
                        }
                    }
                    if (idPair != null) {
                        idPairs.add(idPair);
                    }
                }
                // Duplicates are matched by canonical id and the first occurrence wins. For
                // example, ["Beta", " beta ", "X"] keeps Beta and X, giving ids [beta, x].
                HashSet seenIds = new HashSet<>();
                ArrayList uniquePairs = new ArrayList<>();
                for (int i = 0; i < idPairs.size(); i++) {
                    Object pair = idPairs.get(i);
                    if (seenIds.add((String) ((b80) pair).getSecond())) {
                        uniquePairs.add(pair);
                    }
                }
                if (!uniquePairs.isEmpty()) {
                    ArrayList<String> ids = new ArrayList<>(od.m0(uniquePairs, 10));
                    for (int i = 0; i < uniquePairs.size(); i++) {
                        ids.add((String) ((b80) uniquePairs.get(i)).getSecond());
                    }
                    // LinkedHashMap keeps metadata in the same order as ids, keyed by canonical
                    // id.
                    Map metadataById = new LinkedHashMap<>();
                    for (int i = 0; i < uniquePairs.size(); i++) {
                        b80 pair = (b80) uniquePairs.get(i);
                        String localId = (String) pair.component1();
                        String compactId = (String) pair.component2();
                        mx sibling = INSTANCE.findSiblingJsonObject(root, localId, compactId);
                        if (sibling != null) {
                            metadataById.put(compactId, sibling);
                        }
                    }
                    mx metadataObject = new mx(metadataById);
                    // Metadata stays null when no flag has a sibling object, instead of becoming
                    // an empty object string.
                    String metadata = !metadataById.isEmpty() ? format.a(ww.Companion.serializer(), metadataObject) : null;
                    return new RemoteFeatureFlagsResult(ids, metadata);
                }
                if (elements.isEmpty()) {
                    return new RemoteFeatureFlagsResult(tm.b, null);
                }
            }
        }
        return null;
    }

    /**
     * Never returns null, because any parse failure becomes EMPTY. A null body throws
     * NullPointerException from getClass().
     */
    public final RemoteFeatureFlagsResult parse(String body) {
        body.getClass();
        RemoteFeatureFlagsResult result = parseSuccessful(body);
        return result == null ? RemoteFeatureFlagsResult.Companion.getEMPTY() : result;
    }

    /**
     * Turns stored metadata back into id to JSON-string pairs. Values that are not objects are
     * dropped, and each kept object is re-serialized on its own.
     */
    public final Map<String, String> parseStoredMetadataMap(String json) {
        if (json == null || dh0.B0(json)) {
            return um.b;
        }
        try {
            ww parsed = format.b(json);
            mx rootObject = parsed instanceof mx ? (mx) parsed : null;
            if (rootObject == null) {
                return um.b;
            }
            ArrayList arrayList = new ArrayList();
            for (Map.Entry next : (Iterable<Map.Entry>) rootObject.b.entrySet()) {
                String str = (String) next.getKey();
                ww element = (ww) next.getValue();
                mx objectValueOrNull = element instanceof mx ? (mx) element : null;
                b80 entryPair = objectValueOrNull != null ? new b80(str, format.a(ww.Companion.serializer(), objectValueOrNull)) : null;
                if (entryPair != null) {
                    arrayList.add(entryPair);
                }
            }
            return n20.Y(arrayList);
        } catch (Throwable ignored) {
            return um.b;
        }
    }

    /**
     * Returns null for a non-object root or for any Throwable raised while parsing. This lets
     * callers tell a failure apart from an empty features list.
     */
    public final RemoteFeatureFlagsResult parseSuccessful(String body) {
        body.getClass();
        try {
            ww parsed = format.b(body);
            mx rootObject = parsed instanceof mx ? (mx) parsed : null;
            if (rootObject == null) {
                return null;
            }
            return parseRootStrict(rootObject);
        } catch (Throwable unused) {
            return null;
        }
    }
}
