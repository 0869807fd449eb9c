/*
 * Plain holder that pairs a thumbnail string with a file path string; the setters store values as
 * given, and the getters return them unchecked.
 */
package com.talmetec.voxo.model.all_gallery_videos_model;

public class AllGalleryVideosModel {

    private String thumb;

    private String absolutallyPath;

    public String getAbsolutallyPath() {
        return absolutallyPath;
    }

    public void setAbsolutallyPath(String absolutallyPath) {
        this.absolutallyPath = absolutallyPath;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
