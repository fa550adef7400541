package com.welnera.social.feature;

import unnamed.an;
import unnamed.es0;

/** A concrete upload input the picker can surface. */
public enum UploadSource {
    TakePhoto,
    RecordVideo,
    Gallery,
    Files;

    private static final an ENTRIES;

    public static an getEntries() {
        return UploadSource.ENTRIES;
    }

    static {
        // Built once from values(), in the declaration order above.
        ENTRIES = es0.f((values()));
    }
}
