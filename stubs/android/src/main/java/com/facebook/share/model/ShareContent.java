// Stand-in for the Facebook SDK (com.facebook login/share/graph): ShareContent, the base of shareable content.
package com.facebook.share.model;

import android.net.Uri;

/** Content to share, with the link it points at. */
public abstract class ShareContent {

    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
