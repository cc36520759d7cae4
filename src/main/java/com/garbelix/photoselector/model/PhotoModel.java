/*
 * A plain mutable holder of a photo's file path and id. It is Serializable so a list of them can
 * travel as the "photos" extra that MixedPreviewActivity reads. Until set, the path is null and
 * the id 0.
 */
package com.garbelix.photoselector.model;

import java.io.Serializable;

/**
 * A photo on the device: its file and its id.
 */
public class PhotoModel implements Serializable {
    private String absoluteFileSystemPath;
    private long id;

    public String getAbsoluteFileSystemPath() {
        return absoluteFileSystemPath;
    }

    public void setAbsoluteFileSystemPath(String absoluteFileSystemPath) {
        this.absoluteFileSystemPath = absoluteFileSystemPath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
