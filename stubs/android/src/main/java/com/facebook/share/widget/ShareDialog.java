// Stand-in for the Facebook SDK (com.facebook login/share/graph): ShareDialog, shares a link as the test user.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * Facebook sharing is a service that is not rebuilt here: show(content) reports onSuccess with a
 * test post id ("test_post_" and a running number) on the main thread, or onError when the content
 * has no link. An activity result under the share request code routed through the CallbackManager
 * reports RESULT_OK as success and anything else as onCancel.
 */
public class ShareDialog {

    /** How the share is presented; the stand-in presents nothing. */
    public enum Mode {
        AUTOMATIC
    }

    private static final int SHARE_REQUEST_CODE = 0xface + 1;
    private static int postCount;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType != null && ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE,
                    new CallbackManagerImpl.Callback() {
                        @Override
                        public boolean onActivityResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                callback.onSuccess(new Sharer.Result(nextPostId()));
                            } else {
                                callback.onCancel();
                            }
                            return true;
                        }
                    });
        }
    }

    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(final ShareContent content, Mode mode) {
        // Reports the outcome without showing any dialog; the SDK opens a share screen first.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null || activity.isFinishing()) {
                    return;
                }
                if (content == null || content.getContentUrl() == null) {
                    callback.onError(new FacebookException("ShareDialog: nothing to share"));
                } else {
                    callback.onSuccess(new Sharer.Result(nextPostId()));
                }
            }
        });
    }

    private static synchronized String nextPostId() {
        return "test_post_" + (++postCount);
    }
}
