package com.zalverel.tools;

/**
 * A failed call to the sign-in service (PianoClient). The message is the service's own, e.g.
 * "Do not permissions" when a refresh token is refused, or the network error's.
 */
public class OAuthException extends Exception {

    public OAuthException(String message) {
        super(message);
    }
}
