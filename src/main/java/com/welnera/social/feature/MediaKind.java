/*
 * Classifies a list of accepted MIME types into one of four media kinds and answers whether each
 * kind permits images or videos; the static of forwards to the companion, which does the
 * classification.
 */
package com.welnera.social.feature;

import java.util.Iterator;
import java.util.List;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public enum MediaKind {
    Images,
    Videos,
    ImagesAndVideos,
    Any;

    private static final EnumEntries<MediaKind> ENTRIES;
    public static final Companion Companion;

    public static EnumEntries<MediaKind> getEntries() {
        return ENTRIES;
    }

    /**
     * True for Images, ImagesAndVideos and Any; only Videos excludes images.
     */
    public final boolean getAllowsImages() {
        return this != Videos;
    }

    /**
     * True for Videos, ImagesAndVideos and Any; only Images excludes videos.
     */
    public final boolean getAllowsVideos() {
        return this != Images;
    }

    static {
        ENTRIES = EnumEntriesKt.enumEntries((values()));
        Companion = new Companion(null);
    }

    /** What Kotlin's MediaKind.of calls: the companion's of, as @JvmStatic would give it. */
    public static MediaKind of(List<String> acceptedMimeTypes) {
        return Companion.of(acceptedMimeTypes);
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final MediaKind of(List<String> acceptedMimeTypes) {
            // Throws NullPointerException for a null list before any scan.
            acceptedMimeTypes.getClass();
            if(acceptedMimeTypes.isEmpty()) {
                return MediaKind.Any;
            }
            boolean allImagesOrVideos = true;
            if(!acceptedMimeTypes.isEmpty()) {
                for(String mimeType: acceptedMimeTypes) {
                    if(Intrinsics.areEqual(mimeType, "*/*")) {
                        return MediaKind.Any;
                    }
                }
            }
            boolean allImages;
            if(!acceptedMimeTypes.isEmpty()) {
                Iterator<String> imageIterator = acceptedMimeTypes.iterator();
                while(true) {
                    if(!imageIterator.hasNext()) {
                        allImages = true;
                        break;
                    }
                    // The false argument makes the prefix check case-sensitive, so IMAGE/PNG is
                    // not counted as an image.
                    if((StringsKt.startsWith(imageIterator.next(), "image/", false))) {
                        continue;
                    }
                    allImages = false;
                    break;
                }
            }
            else {
                allImages = true;
            }
            boolean allVideos;
            if(!acceptedMimeTypes.isEmpty()) {
                Iterator<String> videoIterator = acceptedMimeTypes.iterator();
                while(true) {
                    if(!videoIterator.hasNext()) {
                        allVideos = true;
                        break;
                    }
                    if((StringsKt.startsWith(videoIterator.next(), "video/", false))) {
                        continue;
                    }
                    allVideos = false;
                    break;
                }
            }
            else {
                allVideos = true;
            }
            if(!acceptedMimeTypes.isEmpty()) {
                Iterator<String> mediaIterator = acceptedMimeTypes.iterator();
                while(true) {
                    if(!mediaIterator.hasNext()) {
                        allImagesOrVideos = true;
                        break;
                    }
                    String mimeType = mediaIterator.next();
                    if((StringsKt.startsWith(mimeType, "image/", false))) {
                        continue;
                    }
                    // String.startsWith is likewise case-sensitive, matching the Kotlin call used
                    // for the other prefixes.
                    if((mimeType.startsWith("video/"))) {
                        continue;
                    }
                    allImagesOrVideos = false;
                    break;
                }
            }
            // A list of only image types, such as [image/jpeg, image/png], stops here as Images
            // before the mixed check is reached.
            if(allImages) {
                return MediaKind.Images;
            }
            if(allVideos) {
                return MediaKind.Videos;
            }
            return allImagesOrVideos ? MediaKind.ImagesAndVideos : MediaKind.Any;
        }
    }

}
