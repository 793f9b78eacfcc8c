// Stand-in for PictureSelector 2.x (com.luck.picture.lib): PictureMimeType, the kinds of media to pick.
package com.luck.picture.lib.config;

/** The kind of media a gallery offers; LocalMedia.getMimeType() uses the same values. */
public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
