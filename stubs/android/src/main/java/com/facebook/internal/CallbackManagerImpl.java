// Stand-in for the Facebook SDK (com.facebook login/share/graph): CallbackManagerImpl, the CallbackManager behind Factory.create().
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/** Keeps one callback per request code and hands it the activity results under that code. */
public final class CallbackManagerImpl implements CallbackManager {

    /** What a login or share does with an activity result under its request code. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
