/* Stand-in for the card-payment service's key error. */
package com.stripe.exception;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
