// Stand-in for the Facebook SDK (com.facebook login/share/graph): CallbackManager, routes activity results to Facebook callbacks.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * The activity passes its results here; a result under a request code a login or share registered
 * reaches that callback. The sign-in stand-ins answer directly, so results rarely come this way.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
