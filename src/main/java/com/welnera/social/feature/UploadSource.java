/*
 * Names the four upload inputs, two camera captures and two pickers, and keeps a cached
 * EnumEntries view created once from values().
 */
package com.welnera.social.feature;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** A concrete upload input the picker can surface. */
public enum UploadSource {
    TakePhoto,
    RecordVideo,
    Gallery,
    Files;

    private static final EnumEntries<UploadSource> ENTRIES;

    public static EnumEntries<UploadSource> getEntries() {
        return UploadSource.ENTRIES;
    }

    static {
        ENTRIES = EnumEntriesKt.enumEntries((values()));
    }
}
