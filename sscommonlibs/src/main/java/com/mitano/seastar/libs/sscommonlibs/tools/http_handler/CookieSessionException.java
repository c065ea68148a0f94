/*
 * Unchecked exception the session manager throws when a value's type is outside its supported set.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.http_handler;

public class CookieSessionException extends RuntimeException {

    public static CookieSessionException newInstance(String msg) {
        return new CookieSessionException(msg);
    }

    public CookieSessionException(String message) {
        super(message);
    }
}
