// Stand-in for the Facebook SDK (com.facebook login/share/graph): Sharer, and the Result of a share.
package com.facebook.share;

/** Something that shares content; Result is what a successful share reports. */
public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
