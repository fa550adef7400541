/*
 * Chooses which upload sources to offer for a media kind and camera state, and judges whether a
 * finished capture produced a usable file; INSTANCE is its single shared object.
 */
package com.welnera.social.feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** Upload-source selection policy. */
public final class UploadOptions {
    public static final UploadOptions INSTANCE;

    private UploadOptions() {}

    /**
     * Capture sources come first, photo before video, then pickers. With Images, a usable camera
     * and neither camera-only nor capture requested the result is [TakePhoto, Gallery]; with
     * captureRequested it is [TakePhoto]; with the camera unavailable it falls back to [Gallery].
     */
    public final List<UploadSource> sources(MediaKind mediaKind, boolean cameraEnabled, boolean cameraAvailable, boolean cameraOnly, boolean captureRequested) {
        // A null mediaKind throws here.
        mediaKind.getClass();
        List<UploadSource> builder = CollectionsKt.createListBuilder();
        if(cameraEnabled && cameraAvailable) {
            if(mediaKind.getAllowsImages()) {
                builder.add(UploadSource.TakePhoto);
            }
            if(mediaKind.getAllowsVideos()) {
                builder.add(UploadSource.RecordVideo);
            }
        }
        List captureSources = CollectionsKt.build(builder);
        // Pickers are offered unless capture alone was requested and a capture source exists.
        if(!cameraOnly && !captureRequested || captureSources.isEmpty()) {
            // Only Any adds Files beside Gallery.
            Collection pickerSources = mediaKind == MediaKind.Any ? CollectionsKt.listOf(new UploadSource[]{UploadSource.Gallery, UploadSource.Files}) : CollectionsKt.listOf(UploadSource.Gallery);
            ArrayList allSources = new ArrayList(captureSources.size() + pickerSources.size());
            allSources.addAll(captureSources);
            allSources.addAll(pickerSources);
            return allSources;
        }
        return captureSources;
    }

    public final boolean isCaptureUsable(boolean success, long lengthBytes) {
        // lengthBytes must be strictly positive; 0 or below counts as unusable.
        return success && lengthBytes > 0L;
    }

    static {
        INSTANCE = new UploadOptions();
    }
}
