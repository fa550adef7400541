package com.welnera.social.feature;

import java.util.Iterator;
import java.util.List;

import unnamed.an;
import unnamed.es0;
import unnamed.lh0;
import unnamed.mv;
import unnamed.th;

public enum MediaKind {
    Images,
    Videos,
    ImagesAndVideos,
    Any;

    private static final an ENTRIES;
    public static final Companion Companion;

    public static an getEntries() {
        return ENTRIES;
    }

    /**
     * Only Videos excludes images; Any and ImagesAndVideos allow both.
     */
    public final boolean getAllowsImages() {
        return this != Videos;
    }

    /**
     * Only Images excludes videos.
     */
    public final boolean getAllowsVideos() {
        return this != Images;
    }

    static {
        ENTRIES = es0.f((values()));
        Companion = new Companion(null);
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(th marker) {
            this();
        }

        public final MediaKind of(List<String> acceptedMimeTypes) {
            // Throws NullPointerException for a null list.
            acceptedMimeTypes.getClass();
            if(acceptedMimeTypes.isEmpty()) {
                return MediaKind.Any;
            }
            boolean allImagesOrVideos = true;
            if(!acceptedMimeTypes.isEmpty()) {
                for(String mimeType: acceptedMimeTypes) {
                    if(mv.b(mimeType, "*/*")) {
                        return MediaKind.Any;
                    }
                }
            }
            boolean allImages;
            if(!acceptedMimeTypes.isEmpty()) {
                Iterator imageIterator = acceptedMimeTypes.iterator();
                while(true) {
                    if(!imageIterator.hasNext()) {
                        allImages = true;
                        break;
                    }
                    if((lh0.t0(((String)imageIterator.next()), "image/"))) {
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
                Iterator videoIterator = acceptedMimeTypes.iterator();
                while(true) {
                    if(!videoIterator.hasNext()) {
                        allVideos = true;
                        break;
                    }
                    if((lh0.t0(((String)videoIterator.next()), "video/"))) {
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
                Iterator mediaIterator = acceptedMimeTypes.iterator();
                while(true) {
                    if(!mediaIterator.hasNext()) {
                        allImagesOrVideos = true;
                        break;
                    }
                    String mimeType = (String)mediaIterator.next();
                    if((lh0.t0(mimeType, "image/"))) {
                        continue;
                    }
                    if((mimeType.startsWith("video/"))) {
                        continue;
                    }
                    allImagesOrVideos = false;
                    break;
                }
            }
            // Images is tested before Videos, so it decides when both flags hold.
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
