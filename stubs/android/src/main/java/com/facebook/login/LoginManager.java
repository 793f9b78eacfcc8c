// Stand-in for the Facebook SDK (com.facebook login/share/graph): LoginManager, signs in a test user.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Facebook sign-in is a service that is not rebuilt here: logInWithReadPermissions signs in a
 * fixed test user (id 100000000000001, token "TEST_TOKEN_" + id, nothing secret) with the asked
 * permissions, and the registered callback hears onSuccess on the main thread. An activity result
 * under the login request code routed through the CallbackManager also ends a login: RESULT_OK as
 * that success, anything else as onCancel. logOut forgets the token.
 */
public class LoginManager {

    public static final String TEST_USER_ID = "100000000000001";

    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static LoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;
    private AccessToken currentToken;
    private Set<String> lastPermissions = Collections.singleton("public_profile");

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                    new CallbackManagerImpl.Callback() {
                        @Override
                        public boolean onActivityResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                callback.onSuccess(signIn(lastPermissions));
                            } else {
                                callback.onCancel();
                            }
                            return true;
                        }
                    });
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Set<String> asked = new LinkedHashSet<>();
        if (permissions != null) {
            asked.addAll(permissions);
        }
        if (asked.isEmpty()) {
            asked.add("public_profile");
        }
        lastPermissions = asked;
        // Signs in at once without starting any activity; the SDK opens its login screen and
        // reports through the activity result.
        final LoginResult result = signIn(asked);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }

    private LoginResult signIn(Set<String> permissions) {
        currentToken = new AccessToken("TEST_TOKEN_" + TEST_USER_ID, TEST_USER_ID, permissions);
        return new LoginResult(currentToken);
    }
}
