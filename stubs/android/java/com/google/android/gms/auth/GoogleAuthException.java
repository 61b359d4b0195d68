/*
 * Stand-in for Play services' GoogleAuthException (play-services-auth-base, not served here): the
 * failure GoogleAuthUtil.getToken reports, which GoogleAccountCredential wraps in an IOException.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
