// Stand-in for PictureSelector 2.x (com.luck.picture.lib): LocalMedia, one picked image or video.
package com.luck.picture.lib.entity;

/**
 * A picked file: its path, its compressed copy (null unless compression ran), its MIME string
 * (pictureType, e.g. "image/jpeg") and its kind (mimeType: PictureMimeType.ofImage()/ofVideo()).
 */
public class LocalMedia {

    /**
     * Unlike the library's LocalMedia, this stub has no crop path or video duration, so cropped
     * copies and video lengths are never reported.
     */
    private String path;
    private String compressPath;
    private String pictureType;
    private int mimeType;
    private boolean compressed;
    private int width;
    private int height;

    public LocalMedia() {
    }

    public LocalMedia(String path, int mimeType, String pictureType) {
        this.path = path;
        this.mimeType = mimeType;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "LocalMedia{path=" + path + ", compressPath=" + compressPath + ", pictureType=" + pictureType + "}";
    }
}
