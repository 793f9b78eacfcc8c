// Stand-in for the Facebook SDK (com.facebook login/share/graph): FacebookCallback, the outcome of a login or share.
package com.facebook;

/** Hears exactly one of success, cancel or error. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
