// Stand-in for PictureSelector 2.x (com.luck.picture.lib): PictureConfig, the request code and selection modes.
package com.luck.picture.lib.config;

/** Constants the callers pass to the picker. */
public final class PictureConfig {

    /** The request code picker results come back under by convention. */
    public static final int CHOOSE_REQUEST = 188;

    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
