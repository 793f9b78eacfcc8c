// Stand-in for the Facebook SDK (com.facebook login/share/graph): FacebookException, a failed Facebook call.
package com.facebook;

/** Thrown or reported when a Facebook call fails. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
