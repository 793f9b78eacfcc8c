// Stand-in for the Facebook SDK (com.facebook login/share/graph): ShareLinkContent, a link to share.
package com.facebook.share.model;

import android.net.Uri;

/** A link; built with Builder().setContentUrl(uri).build(). */
public final class ShareLinkContent extends ShareContent {

    private ShareLinkContent(Builder builder) {
        super(builder.contentUrl);
    }

    public static final class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
